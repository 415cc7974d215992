package com.htc.viveport.example;

import android.content.Intent;

import com.htc.viveport.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The host's part for the example: Robolectric stands in for the device, with the store stand-in
 * and Unreal Engine's native stand-in (built into target/ by the README's command).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        System.load(new File("target/libUnrealEngineNative.so").getAbsolutePath());
        StoreHost.install(RuntimeEnvironment.getApplication());
        ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("LaunchData", "level=1")).setup();
        ShadowLooper.idleMainLooper();
        example.destroy();
    }
}
