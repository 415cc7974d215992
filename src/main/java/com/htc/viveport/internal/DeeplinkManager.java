/*
 * Each of the three Go* entry points builds its own ServiceConnection and binds. Once connected,
 * it sends one content-detail request carrying the id, and a reply handler pulls the product id
 * and package name out of the reply bundle. From there it starts the app with the caller's launch
 * data, opens the store page, or reports an error code to the callback, and then unbinds. A failed
 * bind is reported before the call returns; results after a successful bind come later from the
 * reply handler. GetAppLaunchData is the receiving side, reading the launch data back from the
 * started app's intent.
 */
package com.htc.viveport.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.htc.viveport.Api;

import java.util.List;

/**
 * Binds to a content service in one of two packages and asks it for the details of one id. It then
 * launches the matching app or the store page. Connection, messenger, reply bundle and package
 * choice are all static, so every call shares them; each reply unbinds its own connection.
 */
public class DeeplinkManager{
    private static final String TAG = "DeeplinkManager";
    /**
     * Messenger over the bound service's binder. onServiceConnected writes it, disconnect nulls
     * it, and _goToAppOrStore sends the request through it.
     */
    private static Messenger mService;
    /**
     * Serves both as the request's what and as the reply's what; the reply handler acts only on
     * messages carrying this value.
     */
    static final int MSG_GET_CONTENT_DETAIL_BY_APPID = 0x202; //Get Content Detail info by App id (viveport id)
    static final String VIVEPORT_PACKAGE = "com.htc.mobilevr.launcher";
    static final String VIVEPORT_OXM_PACKAGE = "com.htc.viveport.store";
    private static final String VIVEPORT_CONTENT_SERVICE = "com.htc.store.viveport.ContentService";
    /**
     * Only the latest connection is held. Each Go* call replaces it, and the reply handler unbinds
     * the connection that its own call made.
     */
    private static ServiceConnection mServiceConnection;
    /**
     * Picks the route StartStore uses to open the store. It starts true and only bindServiceStart
     * clears it, when the first package fails to bind; being static, it stays cleared for later
     * calls.
     */
    private static boolean isOxm = true;
    private static List<String> mProdList;
    /**
     * Data bundle of the latest successful reply. It maps each requested id to a nested bundle of
     * details.
     */
    private static Bundle mBundle;
    /**
     * Reply arg1 must equal this for the reply bundle to be read. Any other value becomes
     * ERROR_VIVEPORTID_UNKNOWN, and arg1 and arg2 are logged.
     */
    private static int S_OK = 0;
    /**
     * Sent only by StartApp, when the package is missing and store fallback is off.
     */
    public static final int ERROR_APP_NOT_INSTALL  = 60300;
    public static final int ERROR_VIVEPORTID_UNKNOWN = 60310;
    public static final int ERROR_UNKNOWN = 99999;

    /**
     * Launch-only variant: flags false,false mean a missing install ends in ERROR_APP_NOT_INSTALL
     * rather than the store. prodData reaches the launched app as its LaunchData extra.
     */
    public static void GoToApp(final Context context, final Api.StatusCallback2 callback, final String viveport_id, final String prodData){
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = new Messenger(service);
                Log.d(TAG, "service connected");
                // Passing this rather than the static field lets the reply handler unbind this
                // call's own connection, even after a later Go* call has replaced
                // mServiceConnection.
                _goToAppOrStore(context,callback,viveport_id,prodData,false,false,this);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                Log.d(TAG, "service disconnected");
            }
        };
        // The only error reported before the method returns; a successful bind means the outcome
        // arrives later through onServiceConnected.
        if (!bindServiceStart(context, mServiceConnection))
            callback.onFailure(ERROR_UNKNOWN, "Store service not found");
    }
    /**
     * Store-only variant: isGoToStore true skips the package lookup, so the reply needs only
     * productid, and no launch data is passed.
     */
    public static void GoToStore(final Context context, final Api.StatusCallback2 callback, final String viveport_id){
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = new Messenger(service);
                Log.d(TAG, "service connected");
                _goToAppOrStore(context, callback, viveport_id, "",true,false,this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                Log.d(TAG, "service disconnected");
            }
        };
        if (!bindServiceStart(context, mServiceConnection))
            callback.onFailure(ERROR_UNKNOWN, "Store service not found");
    }
    /**
     * Fallback variant: isGoToApporStore true makes StartApp open the store page when the package
     * is not installed, instead of failing.
     */
    public static void GoToAppOrGoToStore(final Context context, final Api.StatusCallback2 callback, final String viveport_id, final String prodData){
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = new Messenger(service);
                Log.d(TAG, "service connected");
                _goToAppOrStore(context,callback,viveport_id,prodData,false,true,this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                Log.d(TAG, "service disconnected");
            }
        };
        if (!bindServiceStart(context, mServiceConnection))
            callback.onFailure(ERROR_UNKNOWN, "Store service not found");
    }

    public static String GetAppLaunchData(Context context) {
        Activity clsActivity = Utils.getActivity(context);
        // Contexts that wrap no Activity carry no launch data
        if(clsActivity == null)
            return "";
        Intent it = clsActivity.getIntent();
        String data = it.getStringExtra("LaunchData");
        if(data != null)
            return data;
        else
            return "";
    }
    private static void _goToAppOrStore(final Context context, final Api.StatusCallback2 callback, final String viveport_id, final String prodData, Boolean isGoToStore, Boolean isGoToApporStore, final ServiceConnection connection) {
        // The request carries the id as a one-element "appids" array, and the reply is read by
        // looking up that same id string as a key.
        android.os.Message send_msg = android.os.Message.obtain(null, MSG_GET_CONTENT_DETAIL_BY_APPID);
        send_msg.setData(new Bundle());
        send_msg.getData().putStringArray("appids", new String[]{viveport_id});
        // Handler() with no looper uses the calling thread's looper; since this runs from
        // onServiceConnected, replies are handled on the main thread.
        send_msg.replyTo = new Messenger(new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {

                switch (msg.what) {
                    case MSG_GET_CONTENT_DETAIL_BY_APPID:
                        mProdList = null;
                        Log.d(TAG, "MSG_GET_CONTENT_DETAIL_BY_APPID start");
                        if (msg.arg1 != S_OK) {
                            callback.onFailure(ERROR_VIVEPORTID_UNKNOWN, "ViveportId doesn't exist or The internet was diconnected ");
                            Log.d(TAG, "GET content via app-id " + "Failed, err : " + msg.arg1 + " : " + msg.arg2);
                        } else {
                            mBundle = msg.getData();
                            if (mBundle != null) {
                                // Example: for id "A", a reply holding {"A": {productid "P",
                                // package_name "x.y"}} yields prodid "P". A reply without key "A"
                                // gives ERROR_VIVEPORTID_UNKNOWN.
                                Bundle b = mBundle.getBundle(viveport_id);
                                if (b != null) {
                                    String prodid = b.getString("productid");
                                    Log.d(TAG, "productid:\t :" + prodid);
                                    // The store path is checked before package_name, so GoToStore
                                    // works for ids whose details have no package name.
                                    if (isGoToStore) {
                                        StartStore(context, callback, prodid);
                                    }
                                    else if(b.containsKey("package_name")){
                                        Log.d(TAG, "package_name:\t :" + b.getString("package_name"));
                                        StartApp(context, callback, b.getString("package_name"), prodData, isGoToApporStore, prodid);
                                    }
                                    else
                                        callback.onFailure(ERROR_UNKNOWN, "No package name for " + viveport_id);
                                }
                                else
                                    callback.onFailure(ERROR_VIVEPORTID_UNKNOWN, "ViveportId doesn't exist or The internet was diconnected ");
                            }
                        }
                        // Runs after every outcome of a matching reply, error or success, so each
                        // request unbinds its connection exactly here.
                        context.unbindService(connection);
                        break;
                }
            }
        });
        try {
            mService.send(send_msg);
            Log.d(TAG, "MSG Sent");
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onFailure(ERROR_UNKNOWN, e.toString());
            // The send failed, so no reply will come; the connection is released here instead of
            // in the handler.
            context.unbindService(connection);
        }

    }

    private static void StartApp(final Context context, final Api.StatusCallback2 callback, String appPackage, String prodData, Boolean gotoStore, String prodid){
        final PackageManager pm = context.getPackageManager();

        // Checking installation first lets a missing package lead to the store fallback or
        // ERROR_APP_NOT_INSTALL. A null launch intent below then means an installed package with
        // no launcher entry.
        if (isInstalled(context, appPackage)) {
            Intent launchIntent = pm.getLaunchIntentForPackage(appPackage);
            if (launchIntent == null) {
                callback.onFailure(ERROR_UNKNOWN, "No launcher activity in " + appPackage);
                return;
            }
            // Read back in the started app by GetAppLaunchData, which returns "" when the extra is
            // absent.
            launchIntent.putExtra("LaunchData", prodData);
            context.startActivity(launchIntent);
            Log.d(TAG, "Start:"+appPackage);
            callback.onSuccess();
        }
        else
        {
            // gotoStore is the isGoToApporStore flag, which is false only for GoToApp and
            // GoToStore; GoToStore never reaches here.
            if(!gotoStore) {
                Log.d(TAG, "package isn't exist");
                callback.onFailure(ERROR_APP_NOT_INSTALL, "Content  not installed");
            }
            else
            {
                StartStore(context, callback, prodid);
                Log.d(TAG, "GoToStore");
            }
        }
    }

    static boolean isInstalled(Context context, String appPackage) {
        // Flags 0 asks for basic PackageInfo of every installed package. The loop is a linear scan
        // that stops at the first name match.
        List<PackageInfo> allpkgs = context.getPackageManager().getInstalledPackages(0);

        boolean isfind = false;
        for (int i = 0; i < allpkgs.size(); i++) {
            PackageInfo pi = allpkgs.get(i);

            // Packages with FLAG_SYSTEM set are skipped, so a system app with the requested name
            // counts as not installed.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }

            if (appPackage.equals(pi.packageName)) {
                isfind = true;
                break;
            }
        }
        return isfind;
    }

    private static void StartStore(final Context context, final Api.StatusCallback2 callback, String productid){


        try{
            // Both routes put the same DEEPLINK extra: a fixed prefix followed by productid. For
            // "P1" the string ends in product_id=P1, and a null productid is appended as the text
            // "null".
            if(isOxm) {
                Intent intent = new Intent();
                // Explicit activity in the store package, used while isOxm is still true.
                intent.setClassName(VIVEPORT_OXM_PACKAGE, "com.htc.vr.unity.WVRUnityVRActivity");
                intent.putExtra("DEEPLINK", "viveport://store/contents?product_id=" + productid);
                context.startActivity(intent);
                callback.onSuccess();
            }
            else{
                // Home-category intent, used once the first package has failed to bind. It goes to
                // whichever activity handles the home intent.
                Intent startMain = new Intent();
                startMain.setAction(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.putExtra("DEEPLINK", "viveport://store/contents?product_id=" + productid);
                context.startActivity(startMain);
                callback.onSuccess();
            }
        }catch(Exception ex){
            callback.onFailure(ERROR_UNKNOWN, ex.toString());
        }
    }

    static boolean bindServiceStart(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent();
        intent.setClassName(VIVEPORT_OXM_PACKAGE, VIVEPORT_CONTENT_SERVICE);
        intent.setPackage(VIVEPORT_OXM_PACKAGE);
        // bindService returns false when the service cannot be found or bound. In that case the
        // same service class is tried in the second package. False when neither binds.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared before the second attempt, so the flag records the switch even when the
            // second bind also fails.
            isOxm = false;
            intent = new Intent();
            intent.setClassName(VIVEPORT_PACKAGE, VIVEPORT_CONTENT_SERVICE);
            intent.setPackage(VIVEPORT_PACKAGE);
            return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return true;
    }
}
