/*
 * Hosts IncomingStreamFragment in incoming_stream_container and is launched with push data passed
 * as a bundle extra. Back presses go to the fragment first, and the activity finishes only when
 * the fragment does not consume them. Login events from the event bus drive the stream. A valid
 * session restarts the stream session, a renewal failure disconnects and exits, and any other
 * event leaves the stream alone.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * <code>IncomingStreamHolderActivity</code>
 * Activity that hosts the Presentation fragment to display the incoming stream video
 *
 **/
public class IncomingStreamHolderActivity extends DetailsActivity
{
    private final static String TAG = IncomingStreamHolderActivity.class.getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.incomingstream_holder);

        // A fragment is added only on first creation; after recreation the fragment manager has
        // already restored the earlier one into the container.
        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            IncomingStreamFragment fragment = new IncomingStreamFragment();
            fragmentTransaction.replace(R.id.incoming_stream_container, fragment).commit();
        }else{
            Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
        }
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment currentFragment =  fragmentManager.findFragmentById(R.id.incoming_stream_container);
        // The fragment handles the back press first; finish only if it did not consume it.
        if ((currentFragment instanceof IncomingStreamFragment) && !((IncomingStreamFragment) currentFragment).onBackPressed())
        {
            finish();
        }
    }


    /**
     * Utility method to start this activity .
     * @param context
     */
    public static void startActivityForStream(Context context, PBPushData rtcgData){

        Intent intent = new Intent(context, IncomingStreamHolderActivity.class);
        // The push data travels as a Bundle under this key, the same key getIntent uses.
        intent.putExtra("net.taldalor.xfinityshare.stream.rtcg.data", rtcgData.toBundle());
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onEventMainThread(EBO_Login event)
    {
        // The base class handles the event first; a null event is then only logged.
        super.onEventMainThread(event);

        if(event == null)
        {
            Log.d(TAG, "Received a null login response event-bus");
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up once; either branch acts only if the container holds an
        // IncomingStreamFragment.
        Fragment currentFragment =  fragmentManager.findFragmentById(R.id.incoming_stream_container);

        // A valid session is checked before a renewal failure, so an event reporting both restarts
        // the stream rather than ending it.
        if(event.isSessionValid() )
        {
            Log.i(TAG, "+++++++++++++  Session is Valid : Renewal Done +++++++++++++++++");
            if(currentFragment instanceof IncomingStreamFragment){
                ((IncomingStreamFragment)currentFragment).restartStreamSession();
            }
        }else if(event.isSessionRenewalFailure()) {
            Log.i(TAG, "+++++++++++++  Session is InValid :  Disconnecting the Stream session +++++++++++++++++");
            if(currentFragment instanceof IncomingStreamFragment){
                ((IncomingStreamFragment)currentFragment).disconnectAndExit();
            }
        }
    }


    /**
     * To Start the IncomingStreamHolderActivity screen.
     * Using this method to start this activity will ensure
     * to put the relevant data to bundle that is needed by the activity.
     *
     * Use this method to get intent for startActivityForResult.
     *
     * @param caller
     */
    public static Intent getIntent(Activity caller, PBPushData rtcgPushData){
        // Same extra as startActivityForStream but without FLAG_ACTIVITY_NEW_TASK, since the
        // caller is an Activity and may start this one for a result.
        Intent intent = new Intent(caller, IncomingStreamHolderActivity.class);
        intent.putExtra("net.taldalor.xfinityshare.stream.rtcg.data", rtcgPushData.toBundle());
        return intent;
    }

    @Override
    public AnalyticsData.Screen getScreenName()
    {
        return AnalyticsData.Screen.NAVIGATE_INCOMING_STREAM;
    }
}
