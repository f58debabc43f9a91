/*
 * Hosts StreamToFragment in a single container and hands the intent extras, which carry the upload
 * action type, to the fragment as its arguments. startActivity is the entry point and writes the
 * type id under the key the fragment reads. A back press goes to the fragment first, and the
 * activity finishes only when the fragment does not consume it.
 */
package net.taldalor.xfinityshare.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;

public class StreamToHolderActivity extends DetailsActivity {

    private static final String TAG = StreamToHolderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_to_screen_holder);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it with its arguments, and adding it again would leave two copies.
        if (savedInstanceState == null)
        {
            // Fragment is not created, so lets add the fragment to this empty activity
            StreamToFragment fragment = new StreamToFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.stream_to_screen_container, fragment)
                    .commit();
        }
        else
        {
            // Fragment already exists after recreation
            Log.d(TAG, "StreamToFragment restored");
        }
    }

    @Override
    public void onBackPressed() {
        // Delegate following back operation to the current fragment
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.stream_to_screen_container);
        // The activity finishes only when the container holds a StreamToFragment and its
        // onBackPressed returns false.
        if (fragment instanceof StreamToFragment) {
            if (!((StreamToFragment) fragment).onBackPressed()) {
                finish();
            }
        }
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Reports this screen to analytics as the contact selection step.
        return AnalyticsData.Screen.NAVIGATE_CONTACT_SELECTION;
    }

    public static void startActivity(Activity activity, UploadActionType uploadType) {
        Intent intent = new Intent(activity, StreamToHolderActivity.class);
        // Must use the same key that StreamToFragment reads in onCreateView, or the fragment falls
        // back to type value 0.
        intent.putExtra("extra_video_upload_type", uploadType.getTypeId());
        activity.startActivity(intent);
    }
}
