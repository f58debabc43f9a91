package net.taldalor.xfinityshare.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

/**
 * Started by the download screen only to learn when the user swipes the app away from recents:
 * it then posts the String event "App killed" (the screen removes its download notification)
 * and stops.
 */
public class OnRemoveAppFromRecentsService extends Service {

    public static final String EVENT_APP_KILLED = "App killed";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        EventBus.getDefault().post(EVENT_APP_KILLED);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
