package com.htc.viveport;

import android.content.Context;
import android.util.Log;

import com.htc.store.licensing.ViveportSDK_DRM_Adapter;
import com.htc.viveport.internal.Identity;
import com.htc.viveport.internal.LicenseManager;
import com.htc.viveport.internal.Service;

/**
 * Static entry points only; app state sits in Identity and in the DRM adapter, and no instance is
 * ever created.
 */
public class Api {

    private static final String VIVEPORT_API_VERSION = "1.2.50";

    public interface StatusCallback{
        /**
         * @param status_code
         * @param msg
         */
        void onResult(int status_code,String msg);
    };

    public interface StatusCallback2 {
        void onSuccess();
        void onFailure(int error_code, String msg);
    }

    /**
     * Maps the single-result StatusCallback onto StatusCallback2. Status 0 calls onSuccess; any
     * other code calls onFailure with the same code and message.
     */
    static class  CallbackHandler implements StatusCallback{
        StatusCallback2 listener;
        CallbackHandler(StatusCallback2 l) {
            this.listener = l;
        }

        public void onResult(int status_code, String msg) {
            if(status_code == 0) {
                this.listener.onSuccess();
            } else {
                this.listener.onFailure(status_code, msg);
            }
        }
    };

    public interface GetLicenseCallback{
        void onGetLicense(String prodId,String license);
    };

    public interface LicenseChecker{
        void onSuccess(long startTime, long endTime, int licenseType, boolean isTrial);
        void onFailure(int error_code, String msg);
    }

    /**
     * A null callback is handed on as null, so this overload returns 0 for it, as the other does.
     */
    public static int init(Context context, StatusCallback2 callback, String appId) {
        return init(context, callback == null ? null : new CallbackHandler(callback), appId);
    }


    /**
     * This function lets you initialize sdk.
     * The callback gets 0 if the device is compatible, otherwise 1.
     * @param context Context
     * @param callback StatusCallback
     * @param appId App ID
     * @return int, 1 if the callback was called, 0 if callback is null
     */
    public static int init(Context context,StatusCallback callback,String appId){
        // The app id is stored before the null-callback check, so it is set even when init returns
        // 0.
        Identity.getInstance().setAppId(appId);
        if(callback == null)
            return 0;
        // The compatibility check runs synchronously, so the callback fires on the calling thread
        // before init returns.
        if (Service.Checker.checkCompatibility(context) == Service.Compatibility.COMPATIBLE) {
            callback.onResult(0,"");
        }
        else {
            callback.onResult(1,"");
        }
        return 1;
    }

    /**
     * This function is to get the license of the app.
     * @param context
     *      Android context. It can be an Activity or anything else.
     * @param callback
     *      Once this function returns, callback which implemented by app will be called with the result
     * @param appId
     *     App id
     * @param appKey
     *      App key
    */
    public static void getLicense(Context context,GetLicenseCallback callback, String appId, String appKey){
        LicenseManager.getLicense(context,callback,appId,appKey);
    }

    /**
     * This function is to check whether user has the privilege to use app.
     * @param context
     *      Android context. It can be an Activity or anything else.
     * @param callback
     *      Once this function returns, callback which implemented by app will be called with the result
     * @param appId
     *     App id
     * @param appKey
     *      App key
     */
    public static void getLicense(Context context, LicenseChecker callback, String appId, String appKey){
        Log.d("viveport.Api", "getLicense:" + appId + " : " + " : " + context);
        // A null callback gets only a log line. Nothing is sent to the adapter.
        if (callback == null) {
            Log.w("viveport.Api", "getLicense with null callback. ignore...");
        } else if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            // A null or empty app id or key fails at once with code 60000 and never reaches the
            // DRM adapter.
            Log.w("viveport.Api", "getLicense with empty input...");
            callback.onFailure(60000, "Lost App Id or App Key");
        } else {
            ViveportSDK_DRM_Adapter.getLicense(context, callback, appId, appKey);
        }
    }

    /**
     * This function is to check app has installed.
     * @param context  Android context. It can be an Activity or anything else.
     * @param callback Once this function returns, callback which implemented by app will be called with the result.
     * @param appId
     *               App id
     */
    public static void isInstall(Context context,StatusCallback callback, String appId){
        LicenseManager.isInstall(context,callback,appId);
    }

    /**
     * As with init, a null callback is handed on as null, so this overload returns 0 for it.
     */
    public static int shutdown(StatusCallback2 callback) {
        return shutdown(callback == null ? null : new CallbackHandler(callback));
    }

    public static int shutdown(StatusCallback callback) {
        // Identity and the adapter are torn down even when the callback is null. Only the return
        // value and the callback depend on it.
        Identity.clearInstance();
        ViveportSDK_DRM_Adapter.shutdown();
        if(callback == null)
            return 0;
        callback.onResult(0,"");
        return 1;
    }

    public static String version(){
        return VIVEPORT_API_VERSION;
    }
}
