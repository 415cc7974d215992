/*
 * Stand-in for the store's licence client, which can't be had here. It is a licence-server
 * stand-in: it refuses every request, and no setting, key or call makes it grant a licence.
 */
package com.htc.store.licensing;

import android.content.Context;

import com.htc.viveport.Api;

public class ViveportSDK_DRM_Adapter {

    public static final int ERROR_LICENSE_REFUSED = 1;

    public static void getLicense(Context context, Api.LicenseChecker checker, String appId, String appKey) {
        checker.onFailure(ERROR_LICENSE_REFUSED, "License refused for " + appId);
    }

    /** Holds nothing, so there is nothing to release. */
    public static void shutdown() {
    }
}
