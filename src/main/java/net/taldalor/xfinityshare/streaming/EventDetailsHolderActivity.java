package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * <code>EventDetailsHolderActivity</code>
 * Activity that hosts the Presentation fragment to display the event details
 *
 **/
public class EventDetailsHolderActivity extends DetailsActivity
{
    private final static String TAG = EventDetailsHolderActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_details_holder);

        // Adds the fragment only on a fresh start. On recreation the FragmentManager restores the
        // existing one, and adding another would stack a duplicate.
        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            EventDetailsFragment fragment = new EventDetailsFragment();
            fragmentTransaction.replace(R.id.video_details_container, fragment).commit();
        }else{
            Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
        }
    }

    @Override public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment currentFragment =  fragmentManager.findFragmentById(R.id.video_details_container);
        // The fragment handles the back press first; finish only if it did not consume it.
        if((currentFragment instanceof EventDetailsFragment) && !((EventDetailsFragment)currentFragment).onBackPressed()){
            finish();
        }
    }


    /**
     * To Start the EventDetailsHolderActivity screen.
     * Using this method to start this activity will ensure
     * to put the relevant data to bundle that is needed by the activity.
     *
     * @param sourceActivity
     * @param sharedFileRemoteID
     */
    public static void startActivity(Activity sourceActivity, String sharedFileRemoteID, String event_type){

        // Uses the same extra keys as getIntent, so keep the two in step.
        Intent intent = new Intent(sourceActivity, EventDetailsHolderActivity.class);
        intent.putExtra("extra_event_fileguid", sharedFileRemoteID);
        intent.putExtra("extra_event_type", event_type);
        sourceActivity.startActivity(intent);
    }


    /**
     * To Start the EventDetailsHolderActivity screen.
     * Using this method to start this activity will ensure
     * to put the relevant data to bundle that is needed by the activity.
     *
     * Use this method to get intent for startActivityForResult.
     *
     * @param sourceActivity
     * @param sharedFileRemoteID
     * @param event_type
     */
    public static Intent getIntent(Activity sourceActivity, String sharedFileRemoteID, String event_type){

        // Same extras as startActivity, but the Intent is returned so the caller can start it for
        // a result.
        Intent intent = new Intent(sourceActivity, EventDetailsHolderActivity.class);
        intent.putExtra("extra_event_fileguid", sharedFileRemoteID);
        intent.putExtra("extra_event_type", event_type);
        return intent;
    }

    @Override
    public AnalyticsData.Screen getScreenName()
    {
        // The analytics screen this activity is logged under.
        return AnalyticsData.Screen.NAVIGATE_EVENT_DETAILS;
    }
}
