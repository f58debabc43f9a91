package net.taldalor.xfinityshare.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * A centralized utility for contact selection, used by various entry points in the application
 */
public class ShareToContactsHolderActivity extends DetailsActivity {

    private static final String TAG = ShareToContactsHolderActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.contacts_screen_holder);
        // On recreation the FragmentManager restores the fragment itself, so adding it here again
        // would stack a second copy. All intent extras become the fragment's arguments.
        if (savedInstanceState == null) {
        	Fragment fragment = new ShareToContactsFragment();
        	fragment.setArguments(getIntent().getExtras());
        	getSupportFragmentManager().beginTransaction()
        			.replace(R.id.contacts_screen_container, fragment)
        			.commit();
        } else {
            Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
        }
    }

    @Override
    public void onBackPressed() {
        // Let the contact selection fragment handle back press first; finish only when it doesn't consume it.
        final Fragment currentContainerFragment = getSupportFragmentManager().findFragmentById(R.id.contacts_screen_container);
        // When the container holds any other fragment, or none, back press does nothing and the
        // activity stays open.
        if (currentContainerFragment instanceof ShareToContactsFragment) {
            final ShareToContactsFragment currentShareContactsFragment = (ShareToContactsFragment)currentContainerFragment;
            if (!currentShareContactsFragment.onBackPressed()) {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Entry point when the contacts screen to be opened for manual upload of videos.
     * @param activity
     * @param actionType One of the manual upload types
     * @see net.taldalor.xfinityshare.upload.UploadActionType
     */
    public static void startActivity(final Activity activity, final UploadActionType actionType) {
        final Intent intent = new Intent(activity, ShareToContactsHolderActivity.class);
        // Only the upload type is passed; the fragment reads it from its arguments under
        // "extra_video_upload_type".
        intent.putExtra("extra_video_upload_type", actionType.getTypeId());
        activity.startActivity(intent);
    }

    /**
     * Entry point when the contacts screen is opened for sharing in app recorded videos.
     * @param activity
     * @param videoPath Path to the video to shared
     * @param thumbnailInfo Thumbnail of the video being shared.
     * @param sharedContactList list of {@code SharedContact} to share the video with.
     */
    public static void startActivityForVideoShare(final Activity activity,
                                                  final String videoPath,
                                                  final VideoThumbnailInfo thumbnailInfo,
                                                  final ArrayList<SharedContact> sharedContactList,
                                                  final String traceId) {
        final Intent intent = new Intent(activity, ShareToContactsHolderActivity.class);
        // Make sure the contacts screen comes above the video preview
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_VIDEO.getTypeId());
        intent.putExtra("extra_video_path", videoPath);
        // The thumbnail travels as a Bundle, so the receiving side has to rebuild it from that
        // form.
        intent.putExtra("extra_thumbnail_object", thumbnailInfo.toBundle());
        intent.putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", sharedContactList);
        // The trace id travels under the "extra_title" key; the receiver must read it from there.
        intent.putExtra("extra_title", traceId);
        activity.startActivity(intent);
    }

    /**
     * Entry point when the contacts screen is opened for sharing photos
     * @param activity
     * @param thumbnailPath Path to the thumbnail of the photo being shared.
     * @param imagePathList Image paths list being shared
     * @param sharedContactList List of contacts the photos are to be shared with.
     */
    public static void startActivityForImageShare(final Activity activity,
                                                  final String thumbnailPath,
                                                  final ArrayList<String> imagePathList,
                                                  final ArrayList<SharedContact> sharedContactList,
                                                  final String traceId) {
        final Intent intent = new Intent(activity, ShareToContactsHolderActivity.class);
        // Make sure the contacts screen comes above the image preview
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_PHOTOS.getTypeId());
        intent.putExtra("extra_thumbnail_path", thumbnailPath);
        // The ArrayList goes in through the Serializable overload of putExtra.
        intent.putExtra("extra_upload_photo_list", imagePathList);
        intent.putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", sharedContactList);
        intent.putExtra("extra_title", traceId);
        activity.startActivity(intent);
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.NAVIGATE_CONTACT_SELECTION;
    }
}
