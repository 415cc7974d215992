/*
 * Sets up, under Robolectric, the store package, a binder for its content service and the apps
 * that the catalogue points to. It also gives tests one Recorder whose several callback forms all
 * append to one list. install is the usual entry point, while bindStore and installPackage let a
 * test change the binder or the installed apps on their own.
 */
package com.htc.viveport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.htc.store.viveport.ContentService;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: the store app, its content service and the apps on the device.
 */
public class StoreHost {
    public static final String STORE_PACKAGE = "com.htc.viveport.store";
    public static final String INSTALLED_APP = "com.example.installed";
    /**
     * Robolectric matches a bind against this intent, so the library reaches the binder only when
     * it binds with this component and package.
     */
    public static final Intent SERVICE = new Intent()
            .setClassName(STORE_PACKAGE, "com.htc.store.viveport.ContentService").setPackage(STORE_PACKAGE);

    /** Installs the store, with its content service and a catalogue of three apps, one installed. */
    public static void install(Application app) {
        installPackage(app, STORE_PACKAGE, 0);
        // Only the binder of a directly built ContentService is used; the service's lifecycle
        // never runs.
        bindStore(app, new ContentService().onBind(SERVICE));
        // The catalogue is a static map, so these entries, and any a test adds, stay until they
        // are overwritten.
        ContentService.add("installed-id", "prod-1", INSTALLED_APP);
        ContentService.add("absent-id", "prod-2", "com.example.absent");
        ContentService.add("system-id", "prod-3", "com.example.system");
        // The MAIN/LAUNCHER filter gives the installed app a launcher activity, which GoToApp
        // needs in order to start it.
        ComponentName launcher = new ComponentName(INSTALLED_APP, INSTALLED_APP + ".Main");
        installPackage(app, INSTALLED_APP, 0);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The system flag makes isInstall report 60300 even though the package is present.
        installPackage(app, "com.example.system", ApplicationInfo.FLAG_SYSTEM);
    }

    /** Makes binder the one that binding the store's content service connects to. */
    public static void bindStore(Application app, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(SERVICE, SERVICE.getComponent(), binder);
    }

    static void installPackage(Application app, String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Records every result that reaches it, in order, as text. */
    public static class Recorder implements Api.StatusCallback2, Api.LicenseChecker {
        /**
         * Every callback form shares this list, so results from mixed calls land in the order they
         * arrive.
         */
        public final List<String> results = new ArrayList<>();
        public final Api.StatusCallback status = (code, msg) -> results.add(code + ":" + msg);
        public final Api.GetLicenseCallback license = (id, license) -> results.add(id + ":" + license);

        public void onSuccess() { results.add("success"); }

        public void onFailure(int code, String msg) { results.add(code + ":" + msg); }

        public void onSuccess(long start, long end, int type, boolean trial) { results.add("licensed"); }
    }
}
