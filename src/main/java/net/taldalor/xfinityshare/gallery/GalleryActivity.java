/*
 * startActivity packs the gallery mode, the chosen contacts and the upload type id into the launch
 * intent. onCreate hands those extras unchanged to a new GalleryFragment as its arguments. A back
 * press goes to the fragment first, and the activity finishes only when the fragment does not
 * consume it.
 */
package net.taldalor.xfinityshare.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;

/**
 * Hosts {@link GalleryFragment} in R.id.container and hands it the launch extras as its arguments:
 * the gallery mode, the contacts already chosen and the upload type.
 */
public class GalleryActivity extends DetailsActivity {

    public static final String EXTRA_MODE = "net.taldalor.xfinityshare.gallery.MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_gallery);
        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // already in R.id.container with its arguments, and adding here would stack a second copy.
        if (savedInstanceState == null) {
            GalleryFragment fragment = new GalleryFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public static void startActivity(Activity activity, UploadActionType uploadType,
                                     ArrayList<SharedContact> contacts, GalleryFragment.MODE mode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putParcelableArrayListExtra(GalleryFragment.EXTRA_SHARED_CONTACT, contacts);
        // The upload type is sent as its getTypeId value, not as the enum itself.
        intent.putExtra(GalleryFragment.EXTRA_UPLOAD_TYPE, uploadType.getTypeId());
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Finishes when the container holds no GalleryFragment, or when that fragment's
        // onBackPressed returns false. A true return means the fragment dealt with the press
        // itself.
        if (!(fragment instanceof GalleryFragment) || !((GalleryFragment) fragment).onBackPressed()) {
            finish();
        }
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.NAVIGATE_PHOTO_VIDEO_SELECTION;
    }
}
