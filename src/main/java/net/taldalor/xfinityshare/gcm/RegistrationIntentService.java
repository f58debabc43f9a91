/*
 * Fetches a GCM registration token and passes control to the server registration step.
 * registerAndSyncTokenWithServer is the entry point: it checks for Google Play Services, then
 * starts this IntentService when no token is stored, or calls
 * SASRegistrationService.checkRegistration directly when one is. onHandleIntent runs on the
 * service's worker thread. It gets the token from InstanceID using the sender ID from getSenderID,
 * saves it through XSPrefManager, and then runs the same registration check. The stored token is
 * the shared state that decides which path later calls take.
 */
package net.taldalor.xfinityshare.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.EnvironmentManager;
import net.taldalor.xfinityshare.service.SASRegistrationService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    /**
     * The system creates IntentService instances through this no-argument constructor. The name
     * given to super names the worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    public static String getSenderID(Context ctx) {

        String mSenderId = ctx.getResources().getString(R.string.gcm_sender_id_prod);
        if(EnvironmentManager.showEnvSelector() && EnvironmentManager.isDebugEnvironment(ctx)) {
            mSenderId = ctx.getResources().getString(R.string.gcm_sender_id_qa);
        }

        return mSenderId;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // getToken is a blocking network call, so it belongs here on the worker thread rather
            // than in the static entry point. The "GCM" scope requests a messaging token for the
            // chosen sender.
            String token = instanceID.getToken(getSenderID(getApplicationContext()), "GCM", null);

            Log.d(TAG, String.format("GCM registration token : %s", token));

            // Once the token is saved, a later registerAndSyncTokenWithServer call finds it and
            // skips this service.
            XSPrefManager.setGCMToken(getApplicationContext(), token);
            SASRegistrationService.checkRegistration(getApplicationContext());
        } catch (Exception e) {
            Log.w(TAG, "Failed to complete GCM registration and sync flow", e);
        }
    }

    /**
     *
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private static final String[] TOPICS = {"global"};
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            String topicName = "/topics/" + topic;
            if (token == null || token.isEmpty()) {
                throw new IllegalArgumentException("Invalid appInstanceToken: " + token);
            }
            if (topicName == null || !topicName.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
                throw new IllegalArgumentException("Invalid topic name: " + topicName);
            }
            Bundle extras = new Bundle();
            extras.putString("gcm.topic", topicName);
            pubSub.subscribe(token, topicName, extras);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the problem is user-resolvable, open an alert screen;
     * otherwise log that GCM pushes are not supported.
     */
    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // 0 means Google Play Services is available
        if (resultCode != 0) {
            // For a recoverable result, AlertActivity is opened with the result code so the user
            // can fix the problem. The method returns false in both branches.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Intent intent = new Intent(context, AlertActivity.class);
                // NEW_TASK is required because the caller may pass a non-Activity context, such as
                // an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putInt("net.taldalor.xfinityshare.alertactivity.extra_connection_result", resultCode);
                bundle.putBoolean("net.taldalor.xfinityshare.alertactivity.extra_show_google_alert", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Log.w(TAG, "This device will not be able to support GCM Pushes");
            }
            return false;
        }
        return true;
    }

    public static void unregister(Context context) {
    }

    public static void registerAndSyncTokenWithServer(Context context) {

        if(checkPlayServices(context)) {

            Log.d(TAG, "Google play services apk found, checking GCM token ...");

            String token = XSPrefManager.getGCMToken(context);
            // TextUtils.isEmpty treats a null token and an empty one the same, so both lead to a
            // fresh registration.
            if (TextUtils.isEmpty(token)) {
                Log.d(TAG, "GCM token NOT found, registering ...");
                context.startService(new Intent(context, RegistrationIntentService.class));
            } else {
                Log.d(TAG, "GCM Token is already present, checking SAS registration ...");
                SASRegistrationService.checkRegistration(context);
            }
        } else {
            Log.d(TAG, "No valid Google play services apk present");
        }




    }
}
