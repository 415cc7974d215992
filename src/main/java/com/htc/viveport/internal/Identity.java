package com.htc.viveport.internal;

/**
 * The app's identity, shared by every call: the app id that Api.init stores and the app key that
 * IAPManager.isReady stores. Api.shutdown drops it.
 */
public class Identity {
    private static Identity sInstance;
    private String mAppId;
    private String mAppKey;

    public static synchronized Identity getInstance() {
        if (sInstance == null)
            sInstance = new Identity();
        return sInstance;
    }

    public static synchronized void clearInstance() {
        sInstance = null;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
