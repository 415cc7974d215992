package com.htc.viveport.internal;

import android.content.Context;
import android.os.Bundle;

import com.htc.viveport.Api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence as one JSON text for Api.GetLicenseCallback, and whether an app of the store is
 * installed.
 */
public class LicenseManager {

    /**
     * Goes through Api.getLicense with a LicenseChecker. A failure gives an empty license; a
     * success gives start_time, end_time, license_type and is_trial as JSON.
     */
    public static void getLicense(Context context, final Api.GetLicenseCallback callback, final String appId, String appKey) {
        Api.getLicense(context, new Api.LicenseChecker() {
            @Override
            public void onSuccess(long startTime, long endTime, int licenseType, boolean isTrial) {
                JSONObject license = new JSONObject();
                try {
                    license.put("start_time", startTime);
                    license.put("end_time", endTime);
                    license.put("license_type", licenseType);
                    license.put("is_trial", isTrial);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onGetLicense(appId, license.toString());
            }

            @Override
            public void onFailure(int error_code, String msg) {
                callback.onGetLicense(appId, "");
            }
        }, appId, appKey);
    }

    /**
     * Looks appId up in the store's content service. 0 when the package it names is installed and
     * not a system package, 60300 when it is not, 60310 when the store does not know appId.
     */
    public static void isInstall(final Context context, final Api.StatusCallback callback, final String appId) {
        Bundle data = new Bundle();
        data.putStringArray("appids", new String[]{appId});
        Message.send(context, DeeplinkManager.MSG_GET_CONTENT_DETAIL_BY_APPID, data, reply -> {
            Bundle b = reply.getData().getBundle(appId);
            if (reply.arg1 != 0 || b == null) {
                callback.onResult(DeeplinkManager.ERROR_VIVEPORTID_UNKNOWN, "ViveportId doesn't exist");
            } else if (DeeplinkManager.isInstalled(context, b.getString("package_name"))) {
                callback.onResult(0, "");
            } else {
                callback.onResult(DeeplinkManager.ERROR_APP_NOT_INSTALL, "Content not installed");
            }
        });
    }
}
