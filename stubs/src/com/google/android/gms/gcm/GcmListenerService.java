package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Play services' GcmListenerService (play-services-gcm, which no registry serves): the
 * service that a push service hands its downstream messages to. The host delivers a push as an
 * Intent with action {@code com.google.android.c2dm.intent.RECEIVE} whose extras are the message:
 * "from" is the sender, and "message_type" tells a message (absent or "gcm") from
 * "deleted_messages" and "send_error" (with "google.message_id" and "error"). Each delivered intent
 * goes to the matching callback, on the thread that delivers it, and the service then stops.
 */
public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            String type = data.getString("message_type");
            if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else if ("send_error".equals(type)) {
                onSendError(data.getString("google.message_id"), data.getString("error"));
            } else {
                String from = data.getString("from");
                data.remove("from");
                data.remove("message_type");
                onMessageReceived(from, data);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
