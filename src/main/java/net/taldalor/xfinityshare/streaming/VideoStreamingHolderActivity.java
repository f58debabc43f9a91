/*
 * Hosts a VideoStreamFragment for an outgoing stream to one or more contacts. Both static starters
 * put the contacts in the intent as a parcelable list under EXTRA_SHARED_CONTACT, and onCreate
 * hands all intent extras to the fragment as its arguments. Back presses go to the fragment first.
 * Login events from the event bus either restart the fragment's stream session after a renewal or
 * disconnect it when renewal fails or the user is ineligible.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;

public class VideoStreamingHolderActivity extends DetailsActivity{

    //Intent Params
    public static final String EXTRA_STREAM_DURATION = "net.taldalor.xfinityshare.stream.duration";
    /**
     * Key for the contacts; the value is always an ArrayList, even when a single contact is
     * passed.
     */
    public static final String EXTRA_SHARED_CONTACT = "net.taldalor.xfinityshare.contacts.SharedContact";

    private static final String TAG = VideoStreamingHolderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videostreaming_holder);
        // On first creation only; after a recreation the fragment manager restores the fragment
        // together with its arguments.
        if (savedInstanceState== null){
            final VideoStreamFragment fragment = new VideoStreamFragment();
            // The fragment receives the whole extras bundle, so it reads the contacts using
            // EXTRA_SHARED_CONTACT itself.
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.video_stream_container,fragment);
            transaction.commit();
        } else {
            Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called: the activity finishes only when the fragment reports that it did
        // not consume the press, and without a VideoStreamFragment in the container the press is
        // ignored.
        Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.video_stream_container);
        if (myFragment instanceof VideoStreamFragment){
            if (!((VideoStreamFragment)myFragment).onBackPressed()){
                finish();
            }
        }
    }

    public static void startActivityForStream(final Activity activity, final ArrayList<SharedContact> contacts) {
        final Intent intent = new Intent(activity, VideoStreamingHolderActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SHARED_CONTACT, contacts);
        activity.startActivity(intent);
    }
    public static void startActivityForStream(final Activity activity, final SharedContact contact) {
        final Intent intent = new Intent(activity, VideoStreamingHolderActivity.class);
        // A single contact is wrapped in a one-element list so the fragment always reads the same
        // list extra.
        intent.putParcelableArrayListExtra(EXTRA_SHARED_CONTACT, new ArrayList<SharedContact>(java.util.Arrays.asList(contact)));
        activity.startActivity(intent);
    }
    /*
     * Restarts the stream session when the session is valid after renewal;
     * disconnects it when renewal fails or the user is not eligible.
     */
    @Override
    public void onEventMainThread(EBO_Login loginResponse) {
        // The base activity handles the event first, before the stream reacts.
        super.onEventMainThread(loginResponse);
        if (loginResponse ==null){
            Log.d(TAG, "Received a null login response event-bus");
        } else {
            // The instanceof checks below are also false when the container is empty and the
            // lookup returns null.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.video_stream_container);
            // The flags are checked in this order, so the first one that is set decides; when none
            // is set, the stream is left as it is.
            if (loginResponse.isSessionValid()) {
                Log.i(TAG, "+++++++++++++  Session is Valid : Renewal Done +++++++++++++++++");
                if (fragment instanceof VideoStreamFragment) {
                    ((VideoStreamFragment) fragment).restartStreamSession();
                }
            } else if (loginResponse.isSessionRenewalFailure()){
                Log.i(TAG, "+++++++++++++  Session is InValid :  Disconnecting the Stream session +++++++++++++++++");
                if (fragment instanceof VideoStreamFragment) {
                    ((VideoStreamFragment) fragment).disconnectAndExit();
                }
            } else if (loginResponse.isSessionIneligibilityFailure()){
                Log.i(TAG, "+++++++++++++  User not eligible :  Disconnecting the Stream session +++++++++++++++++");
                if (fragment instanceof VideoStreamFragment) {
                    ((VideoStreamFragment) fragment).disconnectAndExit();
                }
            }
        }
    }
    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.NAVIGATE_OUTGOING_STREAM ;
    }

}
