package com.htc.viveport.internal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.htc.viveport.Api;
import com.htc.viveport.StoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreHost.Recorder recorder = new StoreHost.Recorder();

    @Test
    public void isReadySendsTheIdentityAndPurchaseIsUnpaid() {
        StoreHost.install(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Api.init(activity, (Api.StatusCallback) null, "app-id");
        IAPManager.isReady(activity, recorder.status, "sdk-key");
        IAPManager.purchase(activity, recorder.status, "item-1");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("0:{\"app_id\":\"app-id\",\"app_key\":\"sdk-key\",\"app_pkg\":\"" + activity.getPackageName()
                        + "\",\"app_activity\":\"android.app.Activity\"}", "2:Unpaid: this store takes no payment"),
                recorder.results);
    }

    @Test
    public void requestBuildersFollowTheirRules() {
        final List<String> sent = new ArrayList<>();
        // This binder never replies, so the recorder stays empty and only the sent messages are
        // checked.
        StoreHost.bindStore(app, new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                sent.add(msg.what + " " + msg.getData().getString("content"));
            }
        }).getBinder());
        // Set directly, with no init, because the requests read the identity from here.
        Identity.getInstance().setAppId("app-id");
        Identity.getInstance().setAppKey("app-key");
        IAPManager.request(app, recorder.status, "9.99");
        // The arguments map to the JSON in order: price, the free-trial time type and value, the
        // charge period's type and value, the number of periods, then the plan id, which comes out
        // before the periods in the JSON.
        IAPManager.requestSubscription(app, recorder.status, "1.99", "day", 7, "month", 1, 12, "plan-1");
        IAPManager.query(app, recorder.status);
        // The overlay message carries only its message text and no identity.
        IAPManager.testOverlayMessage(app, recorder.status, "done");
        ShadowLooper.idleMainLooper();
        String identity = "{\"app_id\":\"app-id\",\"app_key\":\"app-key\",";
        assertEquals(List.of("100002 " + identity + "\"price\":\"9.99\"}",
                "100032 " + identity + "\"price\":\"1.99\",\"plan_id\":\"plan-1\",\"free_trial_period\":{\"time_type\":\"day\",\"value\":7},"
                        + "\"charge_period\":{\"time_type\":\"month\",\"value\":1},\"number_of_charge_period\":12}",
                "100038 " + identity + "\"status\":\"success\",\"start\":\"0\",\"size\":\"-1\"}",
                "100504 {\"message\":\"done\"}"), sent);
    }
}
