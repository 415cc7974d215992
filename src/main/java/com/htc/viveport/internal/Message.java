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
     * the reply to the handler on the main thread and unbinds. Where the service can't be bound or
     * reached, the handler gets a reply whose arg1 is DeeplinkManager.ERROR_UNKNOWN.
     */
    static void send(final Context context, final int what, final Bundle data, final ReplyHandler handler) {
        boolean bound = DeeplinkManager.bindServiceStart(context, new ServiceConnection() {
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
                    handler.onReply(failure(what, e.toString()));
                    context.unbindService(connection);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        if (!bound)
            handler.onReply(failure(what, "Store service not found"));
    }

    private static android.os.Message failure(int what, String reason) {
        android.os.Message reply = android.os.Message.obtain(null, what, DeeplinkManager.ERROR_UNKNOWN, 0);
        reply.getData().putString("content", reason);
        return reply;
    }
}
