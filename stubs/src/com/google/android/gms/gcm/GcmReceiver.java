package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Play services' GcmReceiver (play-services-gcm, which no registry serves): the
 * receiver the manifest declares for pushes. It hands a received {@code RECEIVE} broadcast on,
 * extras and all, to the app's service that handles that action (its GcmListenerService); the
 * broadcast's category (the app's package) is dropped, as the service's filter names the action only.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent push = new Intent(intent);
        push.setComponent(null);
        push.setPackage(context.getPackageName());
        push.removeCategory(context.getPackageName());
        context.startService(push);
    }
}
