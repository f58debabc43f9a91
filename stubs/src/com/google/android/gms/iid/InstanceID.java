package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' InstanceID (play-services-iid, which no registry serves): the
 * identity of this install towards a push service. {@code getInstance(Context)} gives the
 * instance, {@code getToken(entity, scope, extras)} the token that lets the
 * entity (a sender id, or a token subscribing to a topic) reach this install for that scope. A
 * token is made once per entity and scope and kept in the app's SharedPreferences, so it stays the
 * same for the install; clearing the app's data makes a new one. No push server is reached.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = mPrefs.getString(key, null);
            if (token == null) {
                token = id() + ":" + UUID.randomUUID().toString().replace("-", "");
                mPrefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    /** The id of this install, made on first use. */
    private String id() {
        String id = mPrefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            mPrefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
