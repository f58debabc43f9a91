/*
 * Hosts DescriptionFragment in a container and offers three static launchers that pack media data,
 * selected contacts and a title into intent extras. The upload type id in each intent marks it as
 * a stream, a video share or a photo share. The fragment is created only on a fresh start; after a
 * rotation the fragment manager restores the existing one. Up and back presses go to the fragment
 * when the container holds a DescriptionFragment. The two share launchers use single-top and
 * reorder-to-front flags, so an existing instance can receive a new intent, which onNewIntent
 * keeps as the current one.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;

public class DescriptionHolderActivity extends DetailsActivity {
    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = DescriptionHolderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description_screen_holder);
        // To handle the screen rotation case
        if (savedInstanceState == null) {
            Fragment fragment = new DescriptionFragment();
            // Uses replace rather than add, so any fragment already in the container is swapped
            // out instead of stacked under the new one.
            getSupportFragmentManager().beginTransaction().replace(R.id.description_screen_container, fragment).commit();
        } else {
            // The restored fragment is already in the container, so adding another here would show
            // two.
            Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the home (up) item is routed to the fragment; every other item goes straight to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.description_screen_container);
                    // To avoid fragment casting exception going forward
                    if (fragment instanceof DescriptionFragment) {
                        result = fragment.onOptionsItemSelected(item);
                        // The break sits inside the check, so when the container holds no
                        // DescriptionFragment, control drops into the default branch.
                        break;
                    }
                }
                // Falls through to the default handling when no description fragment is shown
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // The superclass is not called here, so the fragment's own onBackPressed decides what back
        // does; if the container holds no DescriptionFragment, the press has no effect.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.description_screen_container);
        // To avoid fragment casting exception going forward
        if (fragment instanceof DescriptionFragment) {
            ((DescriptionFragment) fragment).onBackPressed();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls return the extras of this
        // newest launch rather than the first one.
        setIntent(intent);
    }


    /**
     * Sets no launch flags, unlike the two share launchers, and adds a duration extra of 0.
     * videoThumbnailInfo must not be null, because toBundle() is called on it.
     */
    public static void startActivityForStream(Activity activity, String videoPath, VideoThumbnailInfo videoThumbnailInfo,
                                              ArrayList<SharedContact> selectedContacts, String videoTitle) {
        Log.d(TAG, "Incoming values source: videoPath: " + videoPath);
        Intent activityIntent = new Intent(activity, DescriptionHolderActivity.class);
        activityIntent.putExtra("extra_video_upload_type", UploadActionType.ACTION_STREAM.getTypeId());
        activityIntent.putExtra("extra_video_path", videoPath);
        activityIntent.putExtra("extra_thumbnail_object", videoThumbnailInfo.toBundle());
        activityIntent.putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", selectedContacts);
        // The duration is always written as 0 by this launcher.
        activityIntent.putExtra("net.taldalor.xfinityshare.stream.duration", 0);
        activityIntent.putExtra("extra_title", videoTitle);
        activity.startActivity(activityIntent);
    }

    public static void startActivityForVideoShare(Activity activity, String videoPath, VideoThumbnailInfo videoThumbnailInfo,
                                                  ArrayList<SharedContact> selectedContacts, String videoTitle) {
        Intent activityIntent = new Intent(activity, DescriptionHolderActivity.class);
        // Single-top reuses an instance already on top, and reorder-to-front brings an existing
        // one forward; either way the new extras arrive through onNewIntent.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activityIntent.putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_VIDEO.getTypeId());
        activityIntent.putExtra("extra_video_path", videoPath);
        activityIntent.putExtra("extra_thumbnail_object", videoThumbnailInfo.toBundle());
        activityIntent.putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", selectedContacts);
        activityIntent.putExtra("extra_title", videoTitle);
        activity.startActivity(activityIntent);
    }

    /**
     * Unlike the video launchers, this one sends the thumbnail as a plain path string plus a list
     * of photo paths. The thumbnailFilterVideo argument is stored under the title key.
     */
    public static void startActivityForImageShare(Activity activity, String thumbailPath, ArrayList<String> photoPathList,
                                                  ArrayList<SharedContact> selectedContacts, String thumbnailFilterVideo) {
        Intent activityIntent = new Intent(activity, DescriptionHolderActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activityIntent.putExtra("extra_video_upload_type", UploadActionType.ACTION_SHARE_PHOTOS.getTypeId());
        activityIntent.putExtra("extra_thumbnail_path", thumbailPath);
        // An ArrayList<String> matches the Serializable overload of putExtra.
        activityIntent.putExtra("extra_upload_photo_list", photoPathList);
        activityIntent.putParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact", selectedContacts);
        activityIntent.putExtra("extra_title", thumbnailFilterVideo);
        activity.startActivity(activityIntent);
    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Screen identifier reported to analytics for this activity.
        return AnalyticsData.Screen.NAVIGATE_DESCRIPTION_SCREEN;
    }

}
