/*
 * Runs the calls that go through the store's content service against StoreHost's catalogue, idling
 * the main looper so that the service's replies and the results arrive. Each test starts with the
 * store installed and a set-up Activity, whose started intents show what a deeplink opened.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.htc.store.viveport.ContentService;
import com.htc.viveport.internal.DeeplinkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreHost.Recorder recorder = new StoreHost.Recorder();
    private Activity activity;

    @Before
    public void setUp() {
        StoreHost.install(app);
        // The calls start their intents from this activity, and shadowOf(activity) reads those
        // intents back.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void goToAppLaunchesOnlyAnInstalledApp() {
        Deeplink.GoToApp(activity, recorder, "installed-id", "level=2");
        // The bind and the reply complete only when the main looper runs.
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreHost.INSTALLED_APP, launch.getComponent().getPackageName());
        assertEquals("level=2", launch.getStringExtra("LaunchData"));

        // A null package name leaves package_name out of the catalogue detail.
        ContentService.add("no-package-id", "prod-4", null);
        ContentService.add("no-launcher-id", "prod-5", "com.example.nolauncher");
        // This package is installed but has no launcher activity, unlike INSTALLED_APP.
        StoreHost.installPackage(app, "com.example.nolauncher", 0);
        // All four requests are sent before one idle, and the results still come in call order:
        // absent-id gives 60300, unknown-id gives 60310, and each of the other two gives 99999
        // with its reason.
        for (String id : new String[]{"absent-id", "unknown-id", "no-package-id", "no-launcher-id"})
            Deeplink.GoToApp(activity, recorder, id, "level=2");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success", "60300:Content  not installed",
                "60310:ViveportId doesn't exist or The internet was diconnected ",
                "99999:No package name for no-package-id", "99999:No launcher activity in com.example.nolauncher"),
                recorder.results);
        // Each connection is unbound once its reply is handled, so none are left.
        assertEquals(List.of(), shadowOf(app).getBoundServiceConnections());
    }

    @Test
    public void callsWithoutTheStoreFail() throws ReflectiveOperationException {
        // With both store components unbindable, every bind fails.
        shadowOf(app).declareComponentUnbindable(StoreHost.SERVICE.getComponent());
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.htc.mobilevr.launcher", StoreHost.SERVICE.getComponent().getClassName()));
        // Both binds failing turns isOxm off for good; the sandbox's later tests need it back on.
        Field isOxm = DeeplinkManager.class.getDeclaredField("isOxm");
        isOxm.setAccessible(true);
        try {
            // GoToStore reports 99999 with "Store service not found", and isInstall turns the
            // failed bind's non-zero status into 60310.
            Deeplink.GoToStore(activity, recorder, "installed-id");
            Api.isInstall(activity, recorder.status, "installed-id");
            ShadowLooper.idleMainLooper();
            assertEquals(List.of("99999:Store service not found", "60310:ViveportId doesn't exist"), recorder.results);
        } finally {
            // Restores the flag even when an assertion fails.
            isOxm.set(null, true);
        }
    }

    @Test
    public void goToStoreOpensTheProductPage() {
        Deeplink.GoToStore(activity, recorder, "installed-id");
        ShadowLooper.idleMainLooper();
        assertStorePage("prod-1");
        // absent-id is not installed, so the call falls back to the store page of its product,
        // prod-2.
        Deeplink.GoToAppOrGoToStore(activity, recorder, "absent-id", "level=2");
        ShadowLooper.idleMainLooper();
        assertStorePage("prod-2");
        assertEquals(List.of("success", "success"), recorder.results);
    }

    private void assertStorePage(String productId) {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreHost.STORE_PACKAGE, store.getComponent().getPackageName());
        // The product id comes from the catalogue's productid entry.
        assertEquals("viveport://store/contents?product_id=" + productId, store.getStringExtra("DEEPLINK"));
    }

    @Test
    public void getAppLaunchDataReadsTheStartingIntent() {
        // get() without setup is enough, since only the starting intent is read.
        Activity launched = Robolectric.buildActivity(Activity.class, new Intent().putExtra("LaunchData", "level=2")).get();
        assertEquals("level=2", Deeplink.GetAppLaunchData(launched));
        assertEquals("", Deeplink.GetAppLaunchData(activity));
        // An application context also yields "".
        assertEquals("", Deeplink.GetAppLaunchData(app));
    }

    @Test
    public void isInstallCountsOnlyInstalledNonSystemApps() {
        for (String id : new String[]{"installed-id", "absent-id", "system-id", "unknown-id"}) {
            // Idling after each call keeps the replies in call order; system-id is present but
            // flagged as a system package, so it counts as not installed.
            Api.isInstall(activity, recorder.status, id);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("0:", "60300:Content not installed", "60300:Content not installed",
                "60310:ViveportId doesn't exist"), recorder.results);
    }
}
