/*
 * Checks the calls that answer without the content service: what init reports for each store
 * state, licence refusals in each callback form, shutdown clearing the identity, and how the
 * Unreal Engine adapters pass on their number with the result. All results are asserted with no
 * looper idling.
 */
package com.htc.viveport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.htc.viveport.impl.UnrealEngine;
import com.htc.viveport.internal.Identity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreHost.Recorder recorder = new StoreHost.Recorder();

    @Test
    public void initAnswersWhetherTheStoreIsInstalled() {
        // No store package is installed yet, so init reports 1 to the callback; both calls with a
        // callback return 1, while a null callback returns 0 below.
        assertEquals(1, Api.init(app, recorder, "app-id"));
        // Installing one of the two store packages that Service.Checker tries turns the next
        // result into 0.
        StoreHost.installPackage(app, "com.htc.mobilevr.launcher", 0);
        assertEquals(1, Api.init(app, recorder.status, "app-id"));
        assertEquals(List.of("1:", "0:"), recorder.results);
    }

    @Test
    public void initWithoutCallbackKeepsTheAppId() {
        assertEquals(0, Api.init(app, (Api.StatusCallback) null, "kept-id"));
        assertEquals("kept-id", Identity.getInstance().getAppId());
    }

    @Test
    public void getLicenseIsRefused() {
        Api.getLicense(app, recorder, "app-id", "");
        Api.getLicense(app, recorder, "app-id", "app-key");
        Api.getLicense(app, recorder.license, "app-id", "app-key");
        assertEquals(List.of("60000:Lost App Id or App Key", "1:License refused for app-id", "app-id:"),
                recorder.results);
    }

    @Test
    public void shutdownDropsTheAppId() {
        Api.init(app, (Api.StatusCallback) null, "app-id");
        assertEquals(1, Api.shutdown(recorder));
        assertEquals(List.of("success"), recorder.results);
        // getInstance builds a fresh Identity after clearInstance, so the id reads null.
        assertNull(Identity.getInstance().getAppId());
    }

    @Test
    public void unrealEngineAdaptersHandOnPointerAndResult() {
        final List<String> calls = new ArrayList<>();
        UnrealEngine engine = new UnrealEngine();
        // The overrides record what each adapter hands on: its number first, then the result.
        Api.init(app, engine.new UE4StatusCallback(11) {
            @Override
            public void NativeResultCallback(long ptr, int status, String msg) { calls.add(ptr + " " + status + " " + msg); }
        }, "app-id");
        Api.getLicense(app, engine.new UE4GetLicenseCallback(12) {
            @Override
            public void NativeGetLicenseCallback(long ptr, String appId, String license) { calls.add(ptr + " " + appId + " " + license); }
        }, "app-id", "app-key");
        Api.getLicense(app, engine.new UE4LicenseChecker(13, 14) {
            @Override
            public void NativeFailureCallback(long ptr, int code, String msg) { calls.add(ptr + " " + code + " " + msg); }
        }, "app-id", "app-key");
        // The checker's refusal arrives with 14, its second number; 13 is not used on this path.
        assertEquals(List.of("11 1 ", "12 app-id ", "14 1 License refused for app-id"), calls);
    }
}
