/*
 * Lets the user pick a cover image for a photo share, video share or stream, and passes the choice
 * on to the description screen. onAttach reads the mode from the host intent, onCreateView finds
 * the views, and onActivityCreated reads the remaining extras and calls populateCoverFlow. That
 * method fills a horizontal strip either with four frames of one video or with up to twenty photo
 * paths. Each thumbnail carries its source in its view tag, which onClick uses to show a larger
 * preview and to record the chosen frame or path. submitAndGo sends that choice on, either from
 * the next button or from back when the screen was opened from the description screen.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class CoverFrameFragment extends BaseFragment implements View.OnClickListener
{
    public static final String EXTRA_VIDEO_PATH = "net.taldalor.xfinityshare.CoverFragment.video_path";

    public static final String EXTRA_IMAGE_LIST = "net.taldalor.xfinityshare.CoverFrameFragment.image_list";

    public static final String EXTRA_MODE = "net.taldalor.xfinityshare.CoverFrameFragment.extra_mode";

    public static final String EXTRA_SHARED_CONTACT = "net.taldalor.xfinityshare.contacts.SharedContact";

    public static final String EXTRA_IS_FROM_DESC_FRAG = "extra_is_from_desc_frag";

    public static final String EXTRA_THUMBNAIL_PATH = "extra_thumbnail_path";

    public static final String EXTRA_THUMBNAIL_OBJECT = "extra_thumbnail_object";

    public static final String EXTRA_TITLE = "extra_title";

    protected static final String TAG = CoverFrameFragment.class.getSimpleName();

    /**
     * This is used to indicate Dialog fragment's intention for DISCARD.
     */
    private static final int DELETE_CONFIRMATION = 110;

    /**
     * Application context set in onAttach; it is used for resources, Glide loads, toasts and the
     * discard dialog.
     */
    private Context mAppContext;

    private HorizontalScrollView mHorizontalScrollView;

    /**
     * Denotes the list of images to display for Photos
     */
    private ArrayList<String> mImageSrcList;

    /**
     * Denotes the video path.
     */
    private String mVideoFilePath;

    /**
     * Earlier frame choice passed in through the intent. It is null in photo mode and whenever the
     * intent has no thumbnail bundle; its current position is the frame to preselect, with 0
     * meaning none.
     */
    private VideoThumbnailInfo mThumbnailObj;

    private ArrayList<SharedContact> mSharedContact;

    /**
     * Denotes thumbnail path
     */
    private String mCoverImagePath = "";

    /**
     * Thumbnail selected from description screen (if already created).
     */
    private String mSelectedThumbnailFromDesc = "";

    /**
     * Sets to true if the cover is changed by the user
     */
    private boolean isCoverChanged = false;

    /**
     * 1-based index of the chosen video frame, matching the count used to build each
     * VideoThumbnailInfo in populateCoverFlow.
     */
    private int mSelectedFrame;

    /**
     * Denotes the selected image
     */
    private ImageView mSelectedImage;

    /**
     * Denotes the previously selected image
     */
    private View mPreviousImage;

    /**
     * Container for thumbnails
     */
    private LinearLayout mThumbnails;

    /**
     * Denotes the default thumbnail width
     */
    private int COVER_THUMBNAIL_WIDTH = 0;

    /**
     * Denotes the default thumbnail height
     */
    private int COVER_THUMBNAIL_HEIGHT = 0;

    /**
     * Title used to display
     */
    private String mTitle;

    /**
     * Denotes intent for video share/ image share/ or streams
     */
    private UploadActionType mActionMode;

    /**
     * Maximum photos allowed to share as cover image
     */
    public static final int MAX_COVER_PHOTO_ALLOWED = 20;

    /**
     * Maximum videos allowed to generate cover frames
     */
    public static final int MAX_COVER_VIDEO_ALLOWED = 4;

    private CenterAlignedTextImageButton mNextButton;

    /**
     * True when opened from the description screen. In that case the next button reads done, back
     * resends the earlier choice, and submitAndGo finishes the screen.
     */
    private boolean mIsFromDescFrag;

    private TextView mChooseThumbnailTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.cover_flow, null);
        initViews(root);
        setToolBar(root);
        setSecondaryTitle();
        return root;
    }

    private void setSecondaryTitle()
    {
        mChooseThumbnailTitle.setText(getString(R.string.choose_cover_photo));
    }

    /**
     * @param root
     */
    private void setToolBar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This local shadows the mTitle field, so the field keeps the title read from the intent.
        TextView mTitle = (TextView_PBA) root.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.cover_photo_select_title);
    }

    /**
     * Initialize views
     * 
     * @param root
     */
    private void initViews(View root)
    {
        mThumbnails = (LinearLayout) root.findViewById(R.id.holder_layout);
        mHorizontalScrollView = (HorizontalScrollView) root.findViewById(R.id.thumNailGallery);
        mHorizontalScrollView.setSmoothScrollingEnabled(true);
        mSelectedImage = (ImageView) root.findViewById(R.id.largeFrame);
        mNextButton = (CenterAlignedTextImageButton) root.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);
        mChooseThumbnailTitle = (TextView) root.findViewById(R.id.choose_frame_label);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Intent intent = getActivity().getIntent();

        // mActionMode was already set in onAttach, which runs before this callback, so the mode
        // decides which extras are read here.
        if (mActionMode == UploadActionType.ACTION_SHARE_PHOTOS)
        {
            mImageSrcList = intent.getStringArrayListExtra(EXTRA_IMAGE_LIST);
            mSelectedThumbnailFromDesc = intent.getStringExtra(EXTRA_THUMBNAIL_PATH);
        }
        else
        {
            mVideoFilePath = intent.getStringExtra(EXTRA_VIDEO_PATH);
            mThumbnailObj = getVideoThumbnailInfo(intent);
            Log.d(TAG, "Thumbnail Obj after unbundling :: " + mThumbnailObj);
        }
        mIsFromDescFrag = intent.getBooleanExtra(EXTRA_IS_FROM_DESC_FRAG, false);
        // Contacts come from the fragment arguments, which CoverFlowActivity copied from the same
        // intent extras.
        mSharedContact = getArguments().getParcelableArrayList(EXTRA_SHARED_CONTACT);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        // When returning to the description screen, the next button is relabelled as done with a
        // check icon on its right.
        if (mIsFromDescFrag)
        {
            mNextButton.setText(R.string.done);
            mNextButton.setDrawable(R.drawable.icn_global_check, CenterAlignedTextImageButton.RIGHT);
        }
        try {
            Log.d(TAG, "Entering populateCoverFlow()");
            // A file-system failure while listing thumbnails shows a generic error toast instead
            // of propagating out of the lifecycle callback.
            populateCoverFlow();
            Log.d(TAG, "Leaving populateCoverFlow()");
        } catch (IOException e) {
            String errMessage = APIStub.getErrorMessage(mAppContext, APIStub.GeneralError.ERROR_FILE_SYSTEM);
            Toast.makeText(mAppContext,errMessage,Toast.LENGTH_LONG).show();
        }
        Log.d(TAG, " About to dismiss the progress dialog ");
        // Dismisses the progress dialog shown under this tag whether or not the strip was built.
        OTTDialogManager.dismissProgressDialog(getFragmentManager(), getString(R.string.cover_image_tag));
        Log.d(TAG, " Dismissed the progress dialog ");
    }

    private VideoThumbnailInfo getVideoThumbnailInfo(Intent intent) {
        // Returns null when the intent or its thumbnail bundle is absent, as in stream launches.
        if(intent != null && intent.hasExtra(EXTRA_THUMBNAIL_OBJECT)){
            return VideoThumbnailInfo.fromBundle(intent.getBundleExtra(EXTRA_THUMBNAIL_OBJECT));
        }
        return null;
    }

    @Override
    public boolean onBackPressed()
    {
        // Going back to the description screen resets the cover path and frame to what that screen
        // already had. submitAndGo then resends the earlier choice rather than whatever was
        // clicked here.
        if (mIsFromDescFrag)
        {
            mCoverImagePath = mSelectedThumbnailFromDesc;
            if(mThumbnailObj!=null){
                mSelectedFrame = mThumbnailObj.getCurrentPosition();
            }
            submitAndGo();
        }
        // False on every path, so the host activity finishes itself after this returns.
        return false;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
        // Read in onAttach because onActivityCreated and populateCoverFlow branch on it. A missing
        // extra is passed to fromValue as 0.
        mActionMode = UploadActionType.fromValue(getActivity().getIntent().getIntExtra(
                EXTRA_MODE, 0));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.cancel:
            // Only asks for confirmation; the discard itself happens in onDialogPositiveBtnClick.
            confirmFlowTermination();
            break;

        default:
            break;

        }

       return super.onOptionsItemSelected(item);
    }

    private void confirmFlowTermination()
    {
        StringBuilder builder = new StringBuilder(512);
        Resources res = mAppContext.getResources();
        // The photo and video messages append a second string, while the stream message is used
        // alone. Any mode other than photo or stream gets the video text.
        if (mActionMode == UploadActionType.ACTION_SHARE_PHOTOS)
        {
            builder.append(res.getString(R.string.photo_discard_message)).append(
                    res.getString(R.string.discard_photo_now));
        } else if (mActionMode == UploadActionType.ACTION_STREAM){
            builder.append(res.getString(R.string.stream_discard_message));
        }
        else
        {
            builder.append(res.getString(R.string.video_discard_message)).append(
                    res.getString(R.string.discard_now));
        }

        // The dialog is not cancellable, so a button must be chosen. The target fragment and
        // request code route the positive button back to onDialogPositiveBtnClick.
        DialogBuilder builderObj = DialogBuilder.createBuilder(getFragmentManager())
                .setButtonLabels(new int[] {R.string.discard_text, R.string.cancel})
                .setCancellable(false)
                .setMessage(builder.toString())
                .setTargetFragment(this, DELETE_CONFIRMATION);

        builderObj.show(mAppContext, TAG);
    }

    /**
     * Construct image view to display the thumbnail on cover flow
     * 
     * @param layoutParams
     * @param path
     * @param clickListener
     * @return
     */
    private ImageView getThumbnailView(final FrameLayout.LayoutParams layoutParams,
            Object path, View.OnClickListener clickListener)
    {
        ImageView imageView = new ImageView(mAppContext);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(clickListener);
        // The tag holds the thumbnail's source, which onClick casts back: a VideoThumbnailInfo in
        // video and stream modes, or a path String in photo mode.
        imageView.setTag(path);
        // The 5 px padding with cropToPadding keeps the image inside the padding, so the selection
        // background set in onClick shows around it as a border.
        imageView.setPadding(5, 5, 5, 5);
        imageView.setCropToPadding(true);
        return imageView;
    }

    /**
     * Returns the file paths of all the available thumbnails
     * 
     * @return
     */
    private ArrayList<String> getThumbnailFilePath() throws DiskIOException, NoDiskSpaceException
    {
        ArrayList<String> returnList;
        if (mActionMode == UploadActionType.ACTION_SHARE_PHOTOS)
        {
            returnList = mImageSrcList;
        } else
        {
            // Reached only for modes other than photo share. The list holds the absolute paths of
            // the temporary cover files, in the order getTemporaryCoverFiles returns them.
            returnList = new ArrayList<String>();
            // Fetch all the Thumbnails stored in the temp directory
            File[] thumbnailsInTemp = XSFileUtils.getTemporaryCoverFiles(mAppContext);
            Log.d(TAG, "thumbnailsInTemp :: " + Arrays.toString(thumbnailsInTemp));
            for (File thumbnailPath : thumbnailsInTemp)
            {
                returnList.add(thumbnailPath.getAbsolutePath());
            }
            Log.d(TAG, "thumbnailsInTemp : returnList :: " + returnList);
        }
        return returnList;
    }

    /**
     * Populate the cover flow with thumbnails
     */
    private void populateCoverFlow() throws DiskIOException, NoDiskSpaceException
    {
        Log.d(TAG, "@ populateCoverFlow");
        // getDimension returns pixels as a float and the cast truncates, so 120.5 becomes 120. The
        // sizes are kept in fields because onClick reloads frames at the same size.
        COVER_THUMBNAIL_WIDTH = (int) mAppContext.getResources().getDimension(
                R.dimen.thumbnail_width);
        COVER_THUMBNAIL_HEIGHT = (int) mAppContext.getResources().getDimension(
                R.dimen.thumbnail_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(COVER_THUMBNAIL_WIDTH,
                COVER_THUMBNAIL_HEIGHT);
        if (mActionMode == UploadActionType.ACTION_SHARE_VIDEO
                || mActionMode == UploadActionType.ACTION_STREAM)
        {
            // Frames are numbered 1 to 4, one VideoThumbnailInfo each; that number is the value
            // mSelectedFrame later holds.
            int maxFrames = 4;
            for (int count = 1; count <= maxFrames; count++)
            {
                VideoThumbnailInfo videoInfo = new VideoThumbnailInfo(mVideoFilePath, count);
                Log.d(TAG, "@ videoInfo == " + videoInfo.toString());
                ImageView imageView = getThumbnailView(layoutParams, videoInfo, this);
                Log.d(TAG, "@ imageView == " + imageView.toString());
                Log.d(TAG, "Before Glide");
                // Loads the frame at thumbnail size, showing the placeholder until it arrives.
                Glide.with(mAppContext)
                        .load(videoInfo.getVideoFramePath(mAppContext, COVER_THUMBNAIL_WIDTH,
                                COVER_THUMBNAIL_HEIGHT)).placeholder(
                                R.drawable.posterart_activstrm_2x1).override(
                                COVER_THUMBNAIL_WIDTH, COVER_THUMBNAIL_HEIGHT).into(imageView);
                Log.d(TAG, "After Glide");
                // Frame 1 is selected by default through onClick, so the large preview is filled
                // even when no earlier choice exists.
                if (count == 1)
                {
                    imageView.performClick();
                    mSelectedFrame = count;
                }
                Log.d(TAG, "@ i == " + count);
                // An earlier non-zero choice overrides the default. Because it is reached later in
                // the loop, onClick moves the border from frame 1 to it.
                if (mThumbnailObj!=null&&mThumbnailObj.getCurrentPosition()!=0&&mThumbnailObj.getCurrentPosition() == count)
                {
                    imageView.performClick();
                    mSelectedFrame = mThumbnailObj.getCurrentPosition();
                    // With a width of 100 px, frame 3 scrolls after a delay to x = 300 and frame 4
                    // to x = 400. Frames 1 and 2 scroll immediately, by 100 and 200 px
                    // respectively.
                    if (count != 1 && count != 2)
                    {
                        scollTo(count, COVER_THUMBNAIL_WIDTH);
                    } else
                    {
                        mHorizontalScrollView.scrollBy(COVER_THUMBNAIL_WIDTH * count, 0);
                    }
                }
                // The label suffix is the 1-based frame number.
                imageView.setContentDescription(getString(R.string.cover_photo_select_title) + videoInfo.getCurrentPosition());
                // Views are appended in loop order, so the strip order matches the frame numbers.
                mThumbnails.addView(imageView);
            }
        } else
        {
            ArrayList<String> returnList = getThumbnailFilePath();
            // With no photos there is nothing to pick, so the host activity is closed.
            if (returnList.size() == 0)
            {
                Log.d(TAG, "No thumbnails are available");
                getActivity().finish();
            } else
            {
                // Caps the strip at MAX_COVER_PHOTO_ALLOWED; for example, 25 paths show only the
                // first 20.
                int filesCount = Math.min(returnList.size(), MAX_COVER_PHOTO_ALLOWED);
                for (int count = 0; count < filesCount; count++)
                {
                    String thumbnailPath = returnList.get(count);
                    ImageView imageView = getThumbnailView(layoutParams, thumbnailPath, this);
                    Glide.with(mAppContext)
                            .load(thumbnailPath).placeholder(
                                    R.drawable.posterart_activstrm_2x1).override(
                                    COVER_THUMBNAIL_WIDTH, COVER_THUMBNAIL_HEIGHT).into(imageView);
                    // The first photo is selected and becomes the cover unless a later match
                    // replaces it.
                    if (count == 0)
                    {
                        imageView.performClick();
                        mCoverImagePath = thumbnailPath;
                    }
                    // The photo already chosen on the description screen, compared without regard
                    // to case, becomes the selection and is scrolled into view. A match at index 5
                    // with a width of 100 px scrolls to x = 500.
                    if (!TextUtils.isEmpty(mSelectedThumbnailFromDesc)
                            && thumbnailPath.equalsIgnoreCase(mSelectedThumbnailFromDesc))
                    {
                        imageView.performClick();
                        mCoverImagePath = mSelectedThumbnailFromDesc;
                        scollTo(count, COVER_THUMBNAIL_WIDTH);
                    }
                    // count + 1 gives a 1-based label.
                    imageView.setContentDescription(getString(R.string.cover_photo_select_title) + (count + 1));
                    mThumbnails.addView(imageView);
                }
            }
        }
    }

    /**
     * This moves the thumbnail to the default position
     *
     * @param position
     * @param scrollBy
     */
    private void scollTo(final int position, final int scrollBy)
    {
        // The 100 ms delay lets the scroll run after the thumbnails added in populateCoverFlow are
        // laid out. The target is an absolute offset of position × scrollBy pixels.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                mHorizontalScrollView.smoothScrollTo(position * scrollBy, 0);
            }
        }, 100);
    }

    @Override
    public void onClick(View v)
    {
        if (v instanceof ImageView)
        {
            // A click on the thumbnail already selected does nothing, so it neither reloads the
            // preview nor marks the cover as changed.
            if (v != mPreviousImage)
            {
                ImageView img = (ImageView) v;
                img.setBackgroundResource(R.drawable.borderblue);
                // Video and stream tags hold a VideoThumbnailInfo; the preview loads the same
                // frame at the larger selected-cover size.
                if (mActionMode == UploadActionType.ACTION_SHARE_VIDEO
                        || mActionMode == UploadActionType.ACTION_STREAM)
                {
                    VideoThumbnailInfo vidInfo = (VideoThumbnailInfo) img.getTag();
                    Glide.with(mAppContext).load(
                            vidInfo.getVideoFramePath(mAppContext, COVER_THUMBNAIL_WIDTH,
                                    COVER_THUMBNAIL_HEIGHT)).placeholder(
                            R.drawable.posterart_activstrm_2x1).override(
                            (int) mAppContext.getResources().getDimension(
                                    R.dimen.selected_cover_width),
                            (int) mAppContext.getResources().getDimension(
                                    R.dimen.selected_cover_height)).into(mSelectedImage);
                    mSelectedFrame = vidInfo.getCurrentPosition();
                    mSelectedImage.setContentDescription(getString(R.string.cover_photo_select_title) + mSelectedFrame);
                } else
                {
                    // If the tag is not a String, the cast failure is logged and the empty path
                    // still becomes mCoverImagePath.
                    String path = "";
                    try
                    {
                        path = (String) img.getTag();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    mCoverImagePath = path;
                    Glide.with(mAppContext).load(path).placeholder(
                            R.drawable.posterart_activstrm_2x1).override(
                            (int) mAppContext.getResources().getDimension(
                                    R.dimen.selected_cover_width),
                            (int) mAppContext.getResources().getDimension(
                                    R.dimen.selected_cover_height)).into(mSelectedImage);
                    mSelectedImage.setContentDescription(getString(R.string.cover_photo_select_title) + "1");
                }
                // Clears the border on the old selection; on the first click there is none.
                if (mPreviousImage != null)
                {
                    mPreviousImage.setBackgroundResource(0);
                }
                mPreviousImage = v;
                // The performClick calls in populateCoverFlow also set this, so it is true as soon
                // as any thumbnail has been added.
                isCoverChanged = true;
            }
        }
        else if (v.getId() == R.id.next_button)
        {
            // The next button, registered in initViews, sends the current selection on.
            submitAndGo();
        }
    }

    /**
     * Logs a cover change and opens the description screen for the current
     * mode (stream, image share or video share).
     */
    private void submitAndGo()
    {
        // Logs COVER_CHANGED with the share type code and the foreground task id, only when a
        // thumbnail click was recorded.
        if(isCoverChanged){
            AnalyticsData.Event event = AnalyticsData.Event.COVER_CHANGED;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("type",
                    getEventAttributeValue())
                    .with("traceId",XTaskTracker.getInstance().fetchForegroundTaskID()).build());
            XShareAnalytics.logEventData(mAppContext,event);
        }
        // Stream and video rebuild a VideoThumbnailInfo from the video path and mSelectedFrame.
        // Photos send the chosen path together with the full image list. Modes not listed start
        // nothing.
        switch (mActionMode)
        {
        case ACTION_STREAM:
            VideoThumbnailInfo vidInfo = new VideoThumbnailInfo(mVideoFilePath, mSelectedFrame);
            // Intent for stream video
            DescriptionHolderActivity.startActivityForStream(getActivity(), mVideoFilePath,
                    vidInfo, mSharedContact, mTitle);
            break;

        case ACTION_SHARE_PHOTOS:
            // Intent for share image
            DescriptionHolderActivity.startActivityForImageShare(getActivity(), mCoverImagePath,
                    mImageSrcList, mSharedContact, mTitle);
            break;

        case ACTION_SHARE_VIDEO:
            VideoThumbnailInfo vidInfo1 = new VideoThumbnailInfo(mVideoFilePath, mSelectedFrame);
            // Intent for share video
            DescriptionHolderActivity.startActivityForVideoShare(getActivity(), mVideoFilePath,
                    vidInfo1, mSharedContact, mTitle);
            break;
        }

        // When opened from the description screen, close this screen
        if (mIsFromDescFrag)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode)
    {
        // Only the discard confirmation is handled: the home screen is started and this screen is
        // finished.
        if (requestCode == DELETE_CONFIRMATION)
        {
            HomeActivity.startActivity(getActivity());
            getActivity().finish();
        }
    }

    public String getEventAttributeValue()
    {
        // True only when there is exactly one contact and that contact is home. For example, a
        // single home contact in stream mode gives SSS, while two contacts give SS; an empty list
        // gives false.
        boolean isReceiverOnly = (mSharedContact.size() == 1)
                && mSharedContact.get(0).isHome(mAppContext);
        String eventValue = "";
        switch (mActionMode)
        {
        case ACTION_STREAM:
            eventValue = isReceiverOnly ? "SSS" : "SS";
            break;
        case ACTION_SHARE_PHOTOS:
            eventValue = isReceiverOnly ? "PSS" : "PS";
            break;
        case ACTION_SHARE_VIDEO:
            eventValue = isReceiverOnly ? "VSS" : "VS";
            break;
        }
        // Modes not listed return the empty string.
        return eventValue;
    }


}
