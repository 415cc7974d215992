package com.htc.viveport;

import android.content.Context;

import com.htc.viveport.internal.DeeplinkManager;

/**
 * Thin static facade over DeeplinkManager. Each call first binds a content service, so the
 * StatusCallback2 result arrives after the method has returned.
 */
public class Deeplink {

    /**
     *This function goes to your app,if users have installed the app.
     *
     * @param context Android context. It can be an Activity or anything else.
     * @param callback Once this function returns, callback which implemented by app will be called with the result.
     * @param viveport_id The Viveport Id of your app
     * @param prodData Your app product data
     */
    public static void GoToApp(Context context, Api.StatusCallback2 callback, String viveport_id, String prodData){
        DeeplinkManager.GoToApp(context,callback,viveport_id,prodData);
    }

    /**
     *This function goes to the page of your app in the Viveport store.
     *
     * @param context Android context. It can be an Activity or anything else.
     * @param callback Once this function returns, callback which implemented by app will be called with the result.
     * @param viveport_id The Viveport Id of your app
     */
    public static void GoToStore(Context context, Api.StatusCallback2 callback, String viveport_id){
        // No product data is needed here. The store page is found from viveport_id alone.
        DeeplinkManager.GoToStore(context,callback,viveport_id);
    }

    /**
     *This function goes to your app if app is exist,otherwise go to store
     *
     * @param context Android context. It can be an Activity or anything else.
     * @param callback Once this function returns, callback which implemented by app will be called with the result.
     * @param viveport_id Viveport Id
     * @param prodData App product data
     */
    public static void GoToAppOrGoToStore(Context context, Api.StatusCallback2 callback, String viveport_id, String prodData){
        DeeplinkManager.GoToAppOrGoToStore(context,callback,viveport_id,prodData);
    }

    /**
     * This function is to get the launch data passed to this app
     * @param context
     *        Android context.
     * @return app launch data, or "" if there is none
     *
     */
    public static String GetAppLaunchData(Context context){
        // Reads the "LaunchData" extra. This is the key under which StartApp passes prodData when
        // it launches another app.
        return DeeplinkManager.GetAppLaunchData(context);
    }

}
