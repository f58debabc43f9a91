/*
 * Shows the two entry points of the cast flow, photos and videos. Each shows a count and a
 * thumbnail of its newest item, read from MediaStore through two cursor loaders. The hosting
 * CastMediaMenuActivity is kept as mCastProvider. Gallery clicks and back navigation first clear
 * its home-pressed flag, so moving within the flow does not end the session. Ending the cast, from
 * the cancel item or after confirming back on a single-device setup, logs the intent, ends the
 * session through the activity and opens the home screen.
 */
package net.taldalor.xfinityshare.sharecast;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.common.ui.PBACursorLoader;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * A Fragment which represent the first screen of cast-flow, when user starts
 * cast from C2TV. The screen for picking photos/videos is built using this
 * fragment.
 */
public class CastMediaMenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    public static final String TAG = CastMediaMenuFragment.class.getSimpleName();
    private static final String EXTERNAL = "external";
    /**
     * Request code for the confirmation dialog shown on back when only one device is present.
     */
    private static final int END_CONFIRMATION = 110;
    /**
     * Extra keys written by CastMediaMenuActivity.getIntent and read in onCreateView.
     */
    public static final String EXTRA_DEVICE_ID = "net.taldalor.xfinityshare.sharecast.deviceid";
    public static final String EXTRA_DEVICE_COUNT = "net.taldalor.xfinityshare.sharecast.devicecount";
    /**
     * Loader ids that onCreateLoader and onLoadFinished use to tell the photo query from the video
     * query.
     */
    private final int PHOTO_COUNT_LOADER = 1;
    private final int VIDEO_COUNT_LOADER = 2;

    private ImageView mPhotoIcon;
    private ImageView mVideoIcon;
    private TextView mPhotoCount;
    private TextView mVideoCount;
    private Context mAppContext;
    private String mDeviceID;
    private int mDeviceCount;
    private CastMediaMenuActivity mCastProvider;
    /**
     * Counts from the last loader results. They stay zero until a load finishes, so a gallery
     * button shows a toast instead of opening the gallery.
     */
    private int mTotalPhotos = 0;
    private int mTotalVideos = 0;

    public CastMediaMenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.cast_media_menu_fragment, null);
        // The arguments are the activity's intent extras. A missing device count reads as 0.
        mDeviceID = getArguments().getString(EXTRA_DEVICE_ID);
        mDeviceCount = getArguments().getInt(EXTRA_DEVICE_COUNT);
        initViews(rootView);
        FragmentActivity activity = getActivity();
        // mCastProvider stays null under any other host activity.
        if (activity instanceof CastMediaMenuActivity) {
            Log.i(TAG, "++++++++  instanceOF CastGalleryActivity +++++++++++++++");
            mCastProvider = (CastMediaMenuActivity) activity;
        }
        return rootView;
    }

    private void initViews(View rootView) {
        mPhotoIcon = (ImageView) rootView.findViewById(R.id.photo_icon);
        mVideoIcon = (ImageView) rootView.findViewById(R.id.video_icon);
        mPhotoCount = (TextView) rootView.findViewById(R.id.photo_count);
        mVideoCount = (TextView) rootView.findViewById(R.id.video_count);
        rootView.findViewById(R.id.open_photo_gallery).setOnClickListener(this);
        rootView.findViewById(R.id.open_video_gallery).setOnClickListener(this);
        setToolBar(rootView);

    }

    private void setToolBar(final View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView_PBA) rootView.findViewById(R.id.toolbar_title)).setText(R.string.camera_roll_album_select_title);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        // The application context is kept for the loaders, Glide and dialogs, so none of them
        // holds the activity.
        mAppContext = activity.getApplicationContext();
        super.onAttach(activity);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with the same id. Resuming again therefore delivers
        // the last result instead of starting a new query.
        getLoaderManager().initLoader(VIDEO_COUNT_LOADER, null, this);
        getLoaderManager().initLoader(PHOTO_COUNT_LOADER, null, this);
    }

    private void confirmFlowTermination(final String msg, final int requestCode) {
        StringBuilder message = new StringBuilder(512);
        message.append(msg);
        // The target fragment and request code send the OK click back to onDialogPositiveBtnClick
        // here.
        DialogBuilder.createBuilder(getFragmentManager())
                .setButtonLabels(new int[]{R.string.ok, R.string.cancel})
                .setCancellable(false)
                .setMessage(message.toString())
                .setTargetFragment(this, requestCode)
                .show(mAppContext, TAG);
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "++++++ onBackPressed +++++++++");
        // Cleared so the activity's onStop, after finishing or leaving, does not end the session
        // by itself.
        mCastProvider.setHomePressed(false);
        // Example: with one device the user must confirm before the session ends. With two devices
        // the activity just finishes, and the session keeps running.
        if(mDeviceCount ==1){
            confirmFlowTermination(getString(R.string.screen_cast_end_text), END_CONFIRMATION);
        }else{
            getActivity().finish();
        }
        // Always true, so the back press is reported as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "++++++ onOptionsItemSelected +++++++++");
        boolean isConsumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i(TAG, "++++++ onOptionsItemSelected : home +++++++++");
               onBackPressed();
                isConsumed=false;
                break;
            case R.id.cancel:
                // After endCasting, control falls through to default, so the result for the cancel
                // item is whatever the superclass returns.
                endCasting();
            default:
                isConsumed= super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The cursor's row count is the media count. Rows are sorted by DATE_TAKEN descending, so
        // the first row gives the newest item's file path for the thumbnail. Example: with 0
        // photos the label shows 0 and no thumbnail is loaded.
        if (loader.getId() == PHOTO_COUNT_LOADER) {
            mTotalPhotos = data.getCount();
            mPhotoCount.setText(String.valueOf(mTotalPhotos));
            if (mTotalPhotos > 0) {
                data.moveToFirst();
                int pathIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String filePath = data.getString(pathIndex);
                // The path is wrapped in a file Uri and its path string is given to Glide, which
                // loads the image into the icon.
                Uri imageUri = Uri.fromFile(new File(filePath));
                Glide.with(mAppContext)
                        .load(imageUri.getPath())
                        .placeholder(R.drawable.icn_thumb_load)
                        .into(mPhotoIcon);
            }
        } else if (loader.getId() == VIDEO_COUNT_LOADER) {
            mTotalVideos = data.getCount();
            mVideoCount.setText(String.valueOf(mTotalVideos));
            if (mTotalVideos > 0) {
                data.moveToFirst();
                int pathIndex = data.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                String filePath = data.getString(pathIndex);
                Uri videoUri = Uri.fromFile(new File(filePath));
                Glide.with(mAppContext)
                        .load(videoUri.getPath())
                        .into(mVideoIcon);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
        // Any id other than PHOTO_COUNT_LOADER gets the video query.
        return (id == PHOTO_COUNT_LOADER) ? new GalleryCountLoader(mAppContext, GalleryFragment.MODE.IMAGES)
                : new GalleryCountLoader(mAppContext, GalleryFragment.MODE.VIDEO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loaders are destroyed explicitly when the fragment goes away.
        getLoaderManager().destroyLoader(PHOTO_COUNT_LOADER);
        getLoaderManager().destroyLoader(VIDEO_COUNT_LOADER);
    }

    @Override
    public void onClick(View view) {
        mCastProvider.setHomePressed(false);
        switch (view.getId()) {
            case R.id.open_photo_gallery:
                // Example: mTotalPhotos is 0, including before the first load finishes. A toast is
                // shown instead of opening an empty gallery.
                if (mTotalPhotos == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.empty_photos), Toast.LENGTH_SHORT).show();
                } else {
                    CastGalleryActivity.startActivity(getActivity(), mDeviceID, GalleryFragment.MODE.IMAGES);
                }
                break;
            case R.id.open_video_gallery:
                if (mTotalVideos == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.empty_videos), Toast.LENGTH_SHORT).show();
                } else {
                    CastGalleryActivity.startActivity(getActivity(),mDeviceID,GalleryFragment.MODE.VIDEO);
                }
                break;
        }
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        super.onDialogPositiveBtnClick(dialog, requestCode);
        switch (requestCode) {
            case END_CONFIRMATION:
                // Only the positive button ends the cast. Cancel leaves the session running.
                endCasting();
        }
    }

    private void endCasting(){
        mCastProvider.logUserIntentToEndSession();
        mCastProvider.endSession();
        // The home screen is started from mActivity. This fragment's activity is not finished
        // here.
        HomeActivity.startActivity(mActivity);
    }

    /**
     * Runs one MediaStore Files query on the external volume per mode. It filters by media type
     * and returns the id, file path and date-taken columns.
     */
    private static class GalleryCountLoader extends PBACursorLoader {
        private GalleryFragment.MODE mMode;
        private Context mContext;

        public GalleryCountLoader(final Context context, GalleryFragment.MODE mode) {
            super(context, MediaStore.Files.getContentUri(EXTERNAL));
            mContext = context;
            mMode = mode;
        }

        @Override
        protected Cursor buildCursor() {
            final Uri contentUri = MediaStore.Files.getContentUri(EXTERNAL);
            Cursor cursor;
            // Any mode other than IMAGES is queried as video.
            if (mMode == GalleryFragment.MODE.IMAGES) {
                final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_TAKEN };
                final StringBuilder selection = new StringBuilder(1024).append(MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                cursor = mContext.getContentResolver().query(contentUri, imageColumns, selection.toString(), null,
                        MediaStore.Images.Media.DATE_TAKEN + " desc");

            } else {
                final String[] videoColumns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_TAKEN };
                final StringBuilder selectionVideos = new StringBuilder(1024).append(MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                cursor = mContext.getContentResolver().query(contentUri, videoColumns, selectionVideos.toString(), null,
                        MediaStore.Video.Media.DATE_TAKEN + " desc");

            }
            return cursor;
        }
    }
}
