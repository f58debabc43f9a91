/*
 * Shows an incoming stream invite full screen over the lock screen, plays a call alert and closes
 * itself once a timeout passes. startActivityForStream packs the push data into an intent extra
 * bundle, and onCreate reads it back to record the room ID and host a ReceiveStreamFragment.
 * onStart starts the alert and schedules a REMOVE_POPUP message after the configured invite
 * timeout, and onStop replaces that message with one due 500 ms later. When the message arrives,
 * the handler posts a notification built from the same bundle, stops the alert and finishes. A new
 * intent for a different room becomes a notification and does not replace this screen.
 */
package net.taldalor.xfinityshare.streaming;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.notification.MediaStreamNotification;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.AudioUtils;
import net.taldalor.xfinityshare.utilities.Log;

public class ReceiveStreamHolderActivity extends BaseActivity  {
    private String TAG = ReceiveStreamHolderActivity.class.getSimpleName();
    private static final long FINISH_DELAY = 500L;
    /**
     * Default invite timeout in milliseconds; onCreate overwrites it with the configured value
     * before onStart uses it to schedule the timeout.
     */
    private long INVITE_TIME_OUT = 12000L;
    private final int REMOVE_POPUP = 1002;
    /**
     * Set by the first volume or power key press; once true, stopRingtone skips stopCallAlert, so
     * the later pause, stop and destroy calls do not stop the alert again.
     */
    private boolean bRingtoneStopped = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        INVITE_TIME_OUT = ConfigStub.getStreamInviteTimeout(getApplicationContext());

        // These flags let the invite appear above the keyguard, wake the screen and keep it on
        // while the invite waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);



        setContentView(R.layout.receivestream_holder);
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, and mRTCGSessionID keeps its "" default.
        if (savedInstanceState == null) {
            final ReceiveStreamFragment fragment = new ReceiveStreamFragment();
            PBPushData pushData = getRTCGSessionData(getIntent());
            mRTCGSessionID =pushData.getRoomID();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.receive_stream_container,fragment);
            transaction.commit();
        }
    }
    /**************
     * Starts this activity for an incoming stream invite described by the push data.
     * ***********/
    public static void startActivityForStream(final Context context, final PBPushData data) {
        final Intent intent = new Intent(context, ReceiveStreamHolderActivity.class);
        intent.putExtra("net.taldalor.xfinityshare.stream.rtcg.data", data.toBundle());
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        // Start the call alert
        AudioUtils.startCallAlert(getApplicationContext(), AudioUtils.AudioMode.NOTIFICATION);


        // Pending messages are cleared first so that repeated onStart calls do not stack timeouts;
        // the message carries the original push bundle so the timeout notification can describe
        // this invite.
        timeOutHandler.removeCallbacksAndMessages(null);
        timeOutHandler.sendMessageDelayed(buildMessage(REMOVE_POPUP,getIntent().getBundleExtra("net.taldalor.xfinityshare.stream.rtcg.data")), INVITE_TIME_OUT);

        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first volume or power key press is consumed, to silence the alert. After that
        // the flag is set and presses go to the superclass.
        if (!bRingtoneStopped) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                Log.d(TAG, "KEYCODE_VOLUME_DOWN");
                stopRingtone();
                bRingtoneStopped = true;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                Log.d(TAG, "KEYCODE_VOLUME_UP");
                stopRingtone();
                bRingtoneStopped = true;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_POWER) {
                Log.d(TAG, "KEYCODE_POWER");
                stopRingtone();
                bRingtoneStopped = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the notification alert
        stopRingtone();
        timeOutHandler.removeCallbacksAndMessages(null);
        // Leaving the screen shortens its remaining life: the invite timeout is replaced, so the
        // notification and finish happen FINISH_DELAY (500 ms) later.
        timeOutHandler.sendMessageDelayed(buildMessage(REMOVE_POPUP,getIntent().getBundleExtra("net.taldalor.xfinityshare.stream.rtcg.data")), FINISH_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop the notification alert
        stopRingtone();
    }
    /**
     * Takes a message from the shared pool; if the intent had no extra, data is null and the
     * handler skips the notification.
     */
    private Message buildMessage(final int what, final Bundle data) {
        final Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        return message;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRingtone();
        // Drops any pending timeout so the handler does not notify or call finish after
        // destruction.
        timeOutHandler.removeCallbacksAndMessages(null);

    }
    /**
     * Room ID of the invite shown here; onNewIntent compares incoming room IDs against it.
     */
    private String mRTCGSessionID ="";
    private PBPushData getRTCGSessionData(Intent intent) {
        if (intent != null && intent.hasExtra("net.taldalor.xfinityshare.stream.rtcg.data")) {
            return PBPushData.fromBundle(intent.getBundleExtra("net.taldalor.xfinityshare.stream.rtcg.data"));
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "In on New Intent");
        PBPushData pushData = getRTCGSessionData(intent);
        // An invite for another room, compared case-insensitively, is shown as a notification,
        // while a repeat of the same room is ignored.
        if (pushData!=null && pushData.getRoomID() != null
                && mRTCGSessionID!=null) {
            if (!pushData.getRoomID().equalsIgnoreCase(mRTCGSessionID)) {
                MediaStreamNotification notification = new MediaStreamNotification();
                notification.notify(getApplicationContext(), pushData);

                Log.d(TAG, "Push Data :" + pushData.getRoomID());
            }
        }
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.NAVIGATE_STREAM_INVITE ;
    }
    /**
     * Every message ends by stopping the alert and finishing the activity; only REMOVE_POPUP with
     * a non-null bundle also posts a notification.
     */
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_POPUP:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        MediaStreamNotification notification = new MediaStreamNotification();
                        notification.notify(getApplicationContext(), PBPushData.fromBundle(bundle));
                    }

                    break;

            }

            stopRingtone();
            finish();
        }
    };
    /**
     * Does nothing after a key press has silenced the alert; the method never sets the flag
     * itself, so onPause, onStop and onDestroy can each call stopCallAlert.
     */
    private void stopRingtone() {
        if(!bRingtoneStopped) {
            Log.d(TAG, "Stop call alert called");
            // Stop the notification alert
            AudioUtils.stopCallAlert(getApplicationContext());

        }
    }
}
