package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.util.regex.Pattern;

/**
 * Stand-in for Play services' GcmPubSub (topic subscriptions of a push service; play-services-gcm
 * is not served), under the names its callers use: {@code a(Context)} gives the instance, {@code b}
 * is the pattern a topic name must match, and {@code a} is the InstanceID that a subscription is a
 * token of (subscribing asks it for a token with the app's token as entity and the topic as scope).
 */
public class GcmPubSub {

    public static final Pattern b = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    public final InstanceID a;

    private GcmPubSub(Context context) {
        a = InstanceID.b(context);
    }

    public static GcmPubSub a(Context context) {
        return new GcmPubSub(context);
    }
}
