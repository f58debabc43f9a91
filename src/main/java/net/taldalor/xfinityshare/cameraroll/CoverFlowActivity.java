/*
 * Hosts the cover-picking screen. The static startActivity helpers pack the video path, image
 * list, contacts, title and mode into an Intent. onCreate hands those extras to a single
 * CoverFrameFragment as its arguments, and both the back key and the toolbar up arrow are routed
 * to that fragment. The fragment reads most values straight from this activity's intent and only
 * the contacts from its arguments, so the extras set here are what it sees.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;

/**
 * The CoverFlow Screen
 * 
 */
public class CoverFlowActivity extends DetailsActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_ll);
        setTitle(R.string.choose_cover_photo);

        // Only on a first start: after recreation the FragmentManager restores the existing
        // fragment, and adding another here would stack a second one in R.id.root.
        if (savedInstanceState == null)
        {
            CoverFrameFragment frag = new CoverFrameFragment();
            // The fragment reads the shared contacts from these arguments, so they must carry the
            // launching intent's extras.
            frag.setArguments(getIntent().getExtras());

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.root, frag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res = false;

        switch (item.getItemId())
        {
        // The up arrow that the fragment enables on its toolbar arrives here and takes the same
        // path as the back key.
        case android.R.id.home:
            onBackPressed();
            res = true;
            break;

        default:
            res = super.onOptionsItemSelected(item);
            break;

        }

        return res;
    }

    /**
     * Creates the Intent to start this activity
     * 
     * @param isFromDescFrag
     * 
     * @return {@link Intent} object
     */
    public static Intent getIntent(Context context, boolean isFromDescFrag)
    {
        Intent i = new Intent(context, CoverFlowActivity.class);

        // When not opened from the description screen, an instance already in the task is brought
        // to the front and reused rather than a second copy started. From the description screen,
        // a new instance is started every time.
        if (!isFromDescFrag)
        {
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        return i;
    }

    /**
     * Convenience method to start the activity for video share
     * 
     * @param fromActivity
     * @param filepath
     * @param thumbObj
     * @param type
     * @param shareContacts
     * @param isFromDescFrag
     * @param title
     */
    public static void startActivity(Activity fromActivity, String filepath, VideoThumbnailInfo thumbObj,
            UploadActionType type,
            ArrayList<SharedContact> shareContacts, boolean isFromDescFrag, String title)
    {
        Intent i;
        i = getIntent(fromActivity, isFromDescFrag);
        i.putExtra(CoverFrameFragment.EXTRA_VIDEO_PATH, filepath);
        i.putParcelableArrayListExtra(CoverFrameFragment.EXTRA_SHARED_CONTACT, shareContacts);
        i.putExtra(CoverFrameFragment.EXTRA_IS_FROM_DESC_FRAG, isFromDescFrag);
        // thumbObj must be non-null because toBundle is called on it; it travels as a Bundle and
        // the fragment rebuilds it with VideoThumbnailInfo.fromBundle.
        i.putExtra(CoverFrameFragment.EXTRA_THUMBNAIL_OBJECT, thumbObj.toBundle());
        i.putExtra(CoverFrameFragment.EXTRA_TITLE, title);
        i.putExtra(CoverFrameFragment.EXTRA_MODE, type.getTypeId());
        fromActivity.startActivity(i);
    }

    /**
     * Convenience method to start the activity for image share
     * 
     * @param fromActivity
     * @param thumbList
     * @param shareContacts
     * @param selectedThumbnailPath
     * @param isFromDescFrag
     * @param title
     */
    public static void startActivity(Activity fromActivity, ArrayList<String> thumbList,
            ArrayList<SharedContact> shareContacts, String selectedThumbnailPath,
            boolean isFromDescFrag, String title)
    {
        Intent i;
        i = getIntent(fromActivity, isFromDescFrag);
        i.putExtra(CoverFrameFragment.EXTRA_IMAGE_LIST, thumbList);
        // Photo mode is fixed here, unlike the video helper, which takes the mode from its type
        // argument.
        i.putExtra(CoverFrameFragment.EXTRA_MODE, UploadActionType.ACTION_SHARE_PHOTOS.getTypeId());
        i.putParcelableArrayListExtra(CoverFrameFragment.EXTRA_SHARED_CONTACT, shareContacts);
        i.putExtra(CoverFrameFragment.EXTRA_IS_FROM_DESC_FRAG, isFromDescFrag);
        i.putExtra(CoverFrameFragment.EXTRA_THUMBNAIL_PATH, selectedThumbnailPath);
        i.putExtra(CoverFrameFragment.EXTRA_TITLE, title);
        fromActivity.startActivity(i);
    }

    /**
     * Convenience method to start the activity for video stream
     * 
     * @param fromActivity
     * @param streamContact
     * @param bitrate
     */
    public static void startActivity(Activity fromActivity, SharedContact streamContact, int bitrate)
    {
        Intent i;
        // Stream launches always get the reordering flags and send no description-screen flag, so
        // the fragment reads its default of false.
        i = getIntent(fromActivity, false);
        i.putExtra(CoverFrameFragment.EXTRA_SHARED_CONTACT, streamContact);
        i.putExtra("net.taldalor.xfinityshare.stream.duration", bitrate);
        i.putExtra(CoverFrameFragment.EXTRA_MODE, UploadActionType.ACTION_STREAM.getTypeId());
        fromActivity.startActivity(i);
    }

    /**
     * Overridden onBackPressed inorder to call the onBackPressed of
     * CoverFrameFragment
     */
    @Override
    public void onBackPressed()
    {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.root);
        // If the fragment is missing or of another type, the back press is ignored.
        // CoverFrameFragment.onBackPressed returns false on every path, so this finishes the
        // activity after the fragment has run its own back handling.
        if (frag instanceof CoverFrameFragment)
        {
            if (!((CoverFrameFragment) frag).onBackPressed())
            {
                finish();
            }
        }
    }

    @Override
    public AnalyticsData.Screen getScreenName()
    {
        return AnalyticsData.Screen.NAVIGATE_COVER_IMAGE;
    }

}
