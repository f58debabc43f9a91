package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import android.os.Bundle;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Stand-in for Play services' GcmPubSub (topic subscriptions of a push service; play-services-gcm
 * is not served): {@code getInstance(Context)} gives the instance; a subscription is a token of the
 * install's InstanceID, asked for with the app's token as entity and the topic as scope.
 */
public class GcmPubSub {

    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private final InstanceID mInstanceID;

    private GcmPubSub(Context context) {
        mInstanceID = InstanceID.getInstance(context);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty() || topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid token or topic: " + topic);
        }
        Bundle data = extras == null ? new Bundle() : extras;
        data.putString("gcm.topic", topic);
        mInstanceID.getToken(token, topic, data);
    }
}
