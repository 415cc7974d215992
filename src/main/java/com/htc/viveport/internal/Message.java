package com.htc.viveport.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import com.htc.viveport.Api;

/**
 * One request to the store's content service: its id, its content under "content", and the
 * callback that gets the reply's status (arg1) and text ("content").
 */
public class Message {

    interface ReplyHandler {
        void onReply(android.os.Message reply);
    }

    private int mId;
    private final Bundle mData = new Bundle();
    private Api.StatusCallback mCallback;

    public static Message create() {
        return new Message();
    }

    public Message setId(int id) {
        mId = id;
        return this;
    }

    public Message setContent(String content) {
        mData.putString("content", content);
        return this;
    }

    public Message setStatusCallback(Api.StatusCallback callback) {
        mCallback = callback;
        return this;
    }

    public void enqueue(Context context) {
        send(context, mId, mData, reply -> mCallback.onResult(reply.arg1, reply.getData().getString("content")));
    }

    /**
     * Binds the content service as DeeplinkManager does, sends one message once connected, hands
     * the reply to the handler on the main thread and unbinds.
     */
    static void send(final Context context, final int what, final Bundle data, final ReplyHandler handler) {
        DeeplinkManager.bindServiceStart(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection connection = this;
                android.os.Message msg = android.os.Message.obtain(null, what);
                msg.setData(data);
                msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message reply) {
                        handler.onReply(reply);
                        context.unbindService(connection);
                    }
                });
                try {
                    new Messenger(service).send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }
}
