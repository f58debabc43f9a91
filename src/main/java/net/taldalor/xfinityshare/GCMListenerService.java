package net.taldalor.xfinityshare;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import net.taldalor.xfinityshare.gcm.RegistrationIntentService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * Service to listen and handle Google Cloud Messages from the server.
 *
 * This service receives messages from GCM [servers], and passes them on to PushMessageHandler for processing.
 */
public class GCMListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when a message is received from GCM server.
     *
     * This method is called on a worker thread.
     *
     * @param from the Sender ID
     * @param data the PUSH data
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        Context context = getApplicationContext();

        /**
         * Handle CMD_RST token.
         */
        if ("google.com/iid".equalsIgnoreCase(from)
                && "RST_FULL".equalsIgnoreCase(data.getString("CMD"))) {
            /**
             * If the user is not logged in then don't bother processing command; else, refresh gcm token.
             */
            if(!TextUtils.isEmpty(XSPrefManager.getUserID(context))) { // user is logged in
                /**
                 * Reset local gcm token and request a new one.
                 */
                XSPrefManager.clearGCMToken(context);
                // Registration starts only after the stored token has been cleared.
                RegistrationIntentService.registerAndSyncTokenWithServer(context);
            } else {
                Log.d(TAG, "user is not logged in: ignoring CMD_RST push");
            }
        } else {

            /**
             * Ensure that sender id matches
             */
            final String senderId = RegistrationIntentService.getSenderID(context);
            // Empty or null senders are rejected before the case-insensitive comparison with the
            // configured sender ID.
            if(TextUtils.isEmpty(from) || !senderId.equalsIgnoreCase(from)) {
                Log.w(TAG, " +++ Sender ID mismatch :: Ignoring PUSH");
            } else {

                Log.d(TAG, String.format("Received PUSH message from : %s", from));
                // Only pushes from the configured sender reach the handler; token reset commands
                // never do.
                PushMessageHandler.onMessage(getApplicationContext(), data);
            }
        }
    }

    /**
     * Called when the GCM server deletes pending messages (too many pending messages and for TTL exceeded)
     */
    @Override
    public void onDeletedMessages() {
        // The handler only logs this, so the deleted messages are not recovered.
        PushMessageHandler.onMessagesDeleted(getApplicationContext());
    }

    /**
     * Called when an upstream message was not sent successfully.
     *
     * @param msgID the message id
     * @param errMsg error message
     */
    @Override
    public void onSendError(String msgID, String errMsg) {
        PushMessageHandler.onSendError(getApplicationContext(), msgID, errMsg);
    }
}
