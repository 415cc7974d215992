/*
 * Stand-in for the store app's content service, which can't be had here. It answers the content
 * lookup (0x202) from a catalogue that its host fills, echoes the content of in-app requests, and,
 * as a billing stand-in, answers every request that buys something as unpaid.
 */
package com.htc.store.viveport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentService extends android.app.Service {

    static final int MSG_GET_CONTENT_DETAIL_BY_APPID = 0x202;
    static final int ERROR_UNKNOWN_ID = 1;
    static final int ERROR_UNPAID = 2;
    /** The in-app requests that buy something. */
    static final List<Integer> PURCHASES = Arrays.asList(100002, 100005, 100032, 100035, 100036);

    private static final Map<String, Bundle> sCatalogue = new ConcurrentHashMap<>();

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message reply = Message.obtain(null, msg.what);
            Bundle request = msg.getData();
            if (msg.what == MSG_GET_CONTENT_DETAIL_BY_APPID) {
                for (String id : request.getStringArray("appids")) {
                    Bundle detail = sCatalogue.get(id);
                    if (detail == null)
                        reply.arg1 = ERROR_UNKNOWN_ID;
                    else
                        reply.getData().putBundle(id, detail);
                }
            } else if (PURCHASES.contains(msg.what)) {
                reply.arg1 = ERROR_UNPAID;
                reply.getData().putString("content", "Unpaid: this store takes no payment");
            } else {
                reply.getData().putString("content", request.getString("content"));
            }
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    /** Puts an app in the catalogue that the lookup answers from; a null packageName is left out. */
    public static void add(String viveportId, String productId, String packageName) {
        Bundle detail = new Bundle();
        detail.putString("productid", productId);
        if (packageName != null)
            detail.putString("package_name", packageName);
        sCatalogue.put(viveportId, detail);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
