package com.htc.viveport.internal;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this device has the store app whose content service the library talks to.
 */
public class Service {

    public enum Compatibility {
        COMPATIBLE,
        INCOMPATIBLE
    }

    public static class Checker {
        /**
         * COMPATIBLE when either store package that DeeplinkManager binds to is installed.
         */
        public static Compatibility checkCompatibility(Context context) {
            PackageManager pm = context.getPackageManager();
            for (String pkg : new String[]{DeeplinkManager.VIVEPORT_OXM_PACKAGE, DeeplinkManager.VIVEPORT_PACKAGE}) {
                try {
                    pm.getPackageInfo(pkg, 0);
                    return Compatibility.COMPATIBLE;
                } catch (PackageManager.NameNotFoundException e) {
                    // try the other package
                }
            }
            return Compatibility.INCOMPATIBLE;
        }
    }
}
