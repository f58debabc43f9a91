/*
 * Hosts ShareMenuFragment and hands it this activity's intent extras as its arguments. Static
 * builders and launchers put the upload type id, and optionally the selected contacts, under the
 * fragment's public key constants. Contacts can be passed as a list, as a single contact or left
 * out. The fragment is added only on a fresh start, and a back press finishes the activity when
 * the fragment does not consume it.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;

public class ShareDeviceMediaActivity extends DetailsActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a view with id root, because the fragment is added into it and
        // onBackPressed looks it up there.
        setContentView(R.layout.single_fragment_ll);

        if (savedInstanceState == null) {
            ShareMenuFragment fragment = new ShareMenuFragment();
            // The fragment reads its contacts and upload type from these arguments. Intents built
            // by the helpers below always carry the upload type, so the extras are not null when
            // the activity is launched through them.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
        }
    }

    /**
     * Builds the intent without starting it, so callers can start it themselves or add more extras
     * first.
     */
    public static Intent getIntent(Context context, UploadActionType actionType, ArrayList<SharedContact> contacts) {

        Intent activityIntent = new Intent(context, ShareDeviceMediaActivity.class);
        // Reuses an instance already on top, or brings an existing one forward, instead of
        // stacking another copy.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activityIntent.putParcelableArrayListExtra(ShareMenuFragment.EXTRA_SHARED_CONTACT, contacts);
        activityIntent.putExtra(ShareMenuFragment.EXTRA_UPLOAD_TYPE, actionType.getTypeId());
        return activityIntent;
    }

    public static void startActivity(Activity activity, UploadActionType actionType, ArrayList<SharedContact> contacts) {

        Intent activityIntent = getIntent(activity, actionType, contacts);
        activity.startActivity(activityIntent);
    }

    // Builds the intent for a single selected contact
    public static Intent getIntent(Context context, UploadActionType actionType, SharedContact contact) {

        // Same flags and upload type as the list overload, but the one contact is wrapped in a
        // one-element list.
        Intent activityIntent = new Intent(context, ShareDeviceMediaActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // ShareMenuFragment reads the contacts as a list.
        activityIntent.putParcelableArrayListExtra(ShareMenuFragment.EXTRA_SHARED_CONTACT, new ArrayList<SharedContact>(Collections.singletonList(contact)));
        activityIntent.putExtra(ShareMenuFragment.EXTRA_UPLOAD_TYPE, actionType.getTypeId());
        return activityIntent;
    }

    public static void startActivity(Activity activity, UploadActionType actionType, SharedContact contact) {
        // Delegates to the single-contact builder above.
        activity.startActivity(getIntent(activity, actionType, contact));
    }

    /**
     * Adds no contacts extra, so ShareMenuFragment starts with an empty contact list.
     */
    public static void startActivity(Activity activity, UploadActionType actionType) {

        Intent activityIntent = new Intent(activity, ShareDeviceMediaActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activityIntent.putExtra(ShareMenuFragment.EXTRA_UPLOAD_TYPE, actionType.getTypeId());
        activity.startActivity(activityIntent);
    }

   @Override
    public void onBackPressed() {
        // Looks up the fragment in the same root container it was added to in onCreate.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root);
        // To avoid fragment casting exception going forward
        if (fragment instanceof ShareMenuFragment && !((ShareMenuFragment)fragment).onBackPressed()) {
            // The shown ShareMenuFragment.onBackPressed always returns false, so a back press
            // finishes this activity whenever that fragment is present; with any other fragment,
            // back does nothing.
            finish();
        }
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Screen identifier reported to analytics for this activity.
        return AnalyticsData.Screen.NAVIGATE_ALBUMS;
    }
}
