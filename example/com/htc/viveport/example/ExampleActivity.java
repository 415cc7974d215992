/*
 * Calls each public entry point once from onCreate, prints every result through print, and shuts
 * the library down in onDestroy. Calls that answer at once print during onCreate. Calls that bind
 * the store's content service print only after the main looper runs their replies.
 */
package com.htc.viveport.example;

import android.app.Activity;
import android.os.Bundle;

import com.htc.viveport.Api;
import com.htc.viveport.Deeplink;
import com.htc.viveport.impl.UnrealEngine;
import com.htc.viveport.internal.IAPManager;

/**
 * Uses the library as an app does, printing each result as it arrives.
 */
public class ExampleActivity extends Activity {
    private static final String APP_ID = "example-app-id";
    private static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores APP_ID as the shared identity that IAPManager.isReady later sends.
        Api.init(this, (code, msg) -> print("Api.init", code + " " + msg), APP_ID);
        Api.getLicense(this, new Api.LicenseChecker() {
            @Override
            public void onSuccess(long startTime, long endTime, int licenseType, boolean isTrial) {
                print("Api.getLicense(LicenseChecker)", "licensed " + startTime + ".." + endTime);
            }

            @Override
            public void onFailure(int error_code, String msg) {
                print("Api.getLicense(LicenseChecker)", error_code + " " + msg);
            }
        }, APP_ID, APP_KEY);
        // Gets the licence as one JSON text, or as an empty string after a refusal.
        Api.getLicense(this, (appId, license) -> print("Api.getLicense(GetLicenseCallback)", appId + " '" + license + "'"),
                APP_ID, APP_KEY);
        // In the StoreHost catalogue, installed-id names an installed, non-system package, so this
        // prints 0.
        Api.isInstall(this, (code, msg) -> print("Api.isInstall", code + " " + msg), "installed-id");
        Deeplink.GoToAppOrGoToStore(this, new Api.StatusCallback2() {
            @Override
            public void onSuccess() {
                print("Deeplink.GoToAppOrGoToStore", "success");
            }

            @Override
            public void onFailure(int error_code, String msg) {
                print("Deeplink.GoToAppOrGoToStore", error_code + " " + msg);
            }
        }, "installed-id", "level=2");
        // Reads the "LaunchData" extra of the intent that started this activity, or "" when there
        // is none; RunExample starts it with "level=1".
        print("Deeplink.GetAppLaunchData", Deeplink.GetAppLaunchData(this));
        IAPManager.isReady(this, (code, msg) -> print("IAPManager.isReady", code + " " + msg), APP_KEY);
        IAPManager.purchase(this, (code, msg) -> print("IAPManager.purchase", code + " " + msg), "item-1");

        UnrealEngine engine = new UnrealEngine();
        // Each number comes back as the first argument of the adapter's native callback; absent-id
        // is in the catalogue but its package is not installed, so this callback gets 60300.
        Api.isInstall(this, engine.new UE4StatusCallback(0x1001), "absent-id");
        Api.getLicense(this, engine.new UE4GetLicenseCallback(0x1002), APP_ID, APP_KEY);
        // A refusal goes to the second of the two numbers, as ApiTest shows.
        Api.getLicense(this, engine.new UE4LicenseChecker(0x1003, 0x1004), APP_ID, APP_KEY);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; shutdown drops the shared app id and key.
        Api.shutdown((code, msg) -> print("Api.shutdown", code + " " + msg));
        super.onDestroy();
    }

    private static void print(String call, String result) {
        System.out.println(call + " -> " + result);
    }
}
