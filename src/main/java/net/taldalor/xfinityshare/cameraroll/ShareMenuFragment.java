/*
 * Shows two tiles, one for device photos and one for device videos, each with its item count and a
 * thumbnail of its newest item. Both come from two cursor loaders that query the external
 * MediaStore files table. The selected contacts and the upload type are read from the fragment
 * arguments when the view is built. The loaders start in onResume, and onLoadFinished stores the
 * totals. onClick then uses those totals either to show an "empty" toast or to open
 * GalleryActivity with the upload type, contacts and media mode. The cancel menu item returns to
 * the home screen and closes the host activity.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.common.ui.PBACursorLoader;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.gallery.GalleryActivity;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class ShareMenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Public log tag built from the class's simple name.
     */
    public static final String TAG = ShareMenuFragment.class.getSimpleName();
    private RequestPermissionHelper mPermissionFragment;
    /**
     * Never null after onCreateView: the list comes from the arguments, or is empty when none was
     * passed.
     */
    private ArrayList<SharedContact> mSelectedContacts;
    private UploadActionType mUploadType;
    /**
     * Volume name passed to MediaStore.Files.getContentUri to address shared external storage.
     */
    private static final String EXTERNAL = "external";

    /**
     * Argument keys shared with ShareDeviceMediaActivity's intent builders; the contact key is
     * also the string DescriptionHolderActivity writes.
     */
    public static final String EXTRA_SHARED_CONTACT = "net.taldalor.xfinityshare.contacts.SharedContact";
    public static final String EXTRA_UPLOAD_TYPE = "extra_video_upload_type";

    /**
     * Loader ids; onCreateLoader and onLoadFinished tell the two queries apart by them.
     */
    private final int PHOTO_COUNT_LOADER = 1;
    private final int VIDEO_COUNT_LOADER = 2;
    private final int LAUNCH_VIDEO_GALLERY_REQUEST_CODE = 524;
    private final int LAUNCH_IMAGE_GALLERY_REQUEST_CODE = 624;
    private ImageView mPhotoIcon = null;
    private ImageView mVideoIcon = null;
    private TextView mPhotoCount = null;
    private TextView mVideoCount = null;
    /**
     * Application context used for the loaders and Glide; it lives longer than the host activity.
     */
    private Context mAppContext;
    /**
     * Totals stay 0 until the loaders deliver, so a tap before then shows the empty toast.
     */
    private int mTotalPhotos = 0;
    private int mTotalVideos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.share_menu_fragment, null);

        // getArguments() must not be null here; it is set from the host intent's extras before the
        // fragment is added.
        if (getArguments().containsKey(EXTRA_SHARED_CONTACT)) {
            mSelectedContacts = getArguments().getParcelableArrayList(EXTRA_SHARED_CONTACT);
        } else {
            mSelectedContacts = new ArrayList<SharedContact>();
        }
        // Falls back to 0 when no upload type was passed; UploadActionType.fromValue maps the
        // stored id back to an enum value.
        int videoUploadType = getArguments().getInt(EXTRA_UPLOAD_TYPE, 0);

        mUploadType = UploadActionType.fromValue(videoUploadType);

        initViews(view);
        return view;
    }

    private void initViews(View v) {
        mPhotoIcon = (ImageView)v.findViewById(R.id.photo_icon);
        mVideoIcon = (ImageView)v.findViewById(R.id.video_icon);
        mPhotoCount = (TextView) v.findViewById(R.id.photo_count);
        mVideoCount = (TextView) v.findViewById(R.id.video_count);
        v.findViewById(R.id.open_photo_gallery).setOnClickListener(this);
        v.findViewById(R.id.open_video_gallery).setOnClickListener(this);
        setToolBar(v);
    }
    private void setToolBar(View view) {
        // The host must be an AppCompatActivity; its default title is hidden and the custom
        // toolbar_title text view shows the album-select string instead.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView_PBA textView = ((TextView_PBA) view.findViewById(R.id.toolbar_title));
        textView.setText(R.string.camera_roll_album_select_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the cancel item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cancel:
                // Starts the home screen, then finishes the host activity so it does not stay on
                // the back stack.
                HomeActivity.startActivity(getActivity());
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The application context is captured before the superclass runs, and it is ready before
        // onResume creates the loaders.
        mAppContext = activity.getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with the same id on later resumes instead of
        // starting a new query, and it redelivers the last result if one is ready.
        getLoaderManager().initLoader(VIDEO_COUNT_LOADER, null, this);
        getLoaderManager().initLoader(PHOTO_COUNT_LOADER, null, this);
    }


    @Override
    public boolean onBackPressed() {
        // Returning false tells ShareDeviceMediaActivity to finish.
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == PHOTO_COUNT_LOADER) {
            // The row count is the total for this media type; the rows are sorted by date taken,
            // newest first, so row 0 is the newest item.
            mTotalPhotos = cursor.getCount();
            mPhotoCount.setText(String.valueOf(mTotalPhotos));
            if(mTotalPhotos > 0) {
                // A new cursor is positioned before the first row, so it must be moved before any
                // column can be read.
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                // DATA holds a file path. Wrapping it as a file Uri and taking getPath() gives the path back,
                // e.g. "/sdcard/DCIM/a.jpg" stays "/sdcard/DCIM/a.jpg".
                Uri photoPath = Uri.fromFile(new File(filePath));
                // The DATA column is read with getColumnIndexOrThrow, which throws if the column
                // is missing from the projection.
                Glide.with(mAppContext).load(photoPath.getPath()).placeholder(R.drawable.icn_thumb_load).into(mPhotoIcon);
            }
        } else if (loader.getId() == VIDEO_COUNT_LOADER) {
            mTotalVideos = cursor.getCount();
            mVideoCount.setText(String.valueOf(mTotalVideos));
            // Same steps as the photo branch, but Glide is given no placeholder for the video
            // thumbnail.
            if(mTotalVideos > 0) {
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                Uri videoPath = Uri.fromFile(new File(filePath));
                Glide.with(mAppContext).load(videoPath.getPath()).into(mVideoIcon);
            }
        }
    }

    /**
     * No cursor is kept in a field, so nothing has to be released when a loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Any id other than the photo loader id gets the video query.
        if (i == PHOTO_COUNT_LOADER) {
            return new GalleryCountLoader(mAppContext, GalleryFragment.MODE.IMAGES);
        } else {
            return new GalleryCountLoader(mAppContext, GalleryFragment.MODE.VIDEO);
        }

    }

    /**
     * Cursor loader that queries the MediaStore files table for either images or videos. It
     * returns the id, file path and date taken of each item, newest first.
     */
    private static class GalleryCountLoader extends PBACursorLoader {

        private Context mContext;
        private GalleryFragment.MODE mMode;


        public GalleryCountLoader(Context context, GalleryFragment.MODE mode) {
            // The superclass receives the same files URI that buildCursor queries.
            super(context, MediaStore.Files.getContentUri(EXTERNAL));
            this.mContext = context;
            this.mMode = mode;
        }

        @Override
        protected Cursor buildCursor() {

            Cursor cursor;
            Uri queryUri = MediaStore.Files.getContentUri(EXTERNAL);
            // Both branches use the files table and differ only in the media-type filter and the
            // column constants.
            if (mMode == GalleryFragment.MODE.IMAGES) {
                String[] imageProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
                // The selection filters by media type; for images it reads, for example,
                // "media_type=1".
                String selection = new StringBuilder(1024)
                        .append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).toString();

                // The rows are sorted by date taken in descending order, which onLoadFinished
                // relies on when it takes row 0 as the newest item.
                cursor = mContext.getContentResolver().query(queryUri, imageProjection,
                        selection, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            } else {
                String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN};
                String selection = new StringBuilder(1024)
                        .append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).toString();
                // Uses the video media-type constant, giving, for example, "media_type=3".
                cursor = mContext.getContentResolver().query(queryUri, videoProjection,
                        selection, null, MediaStore.Video.Media.DATE_TAKEN + " desc");
            }
            return cursor;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loaders are destroyed, so their cursors are released with the fragment.
        getLoaderManager().destroyLoader(PHOTO_COUNT_LOADER);
        getLoaderManager().destroyLoader(VIDEO_COUNT_LOADER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_photo_gallery:
                // A count of zero shows a toast instead of opening an empty gallery.
                if (mTotalPhotos == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.empty_photos), Toast.LENGTH_SHORT).show();
                } else {
                    // Passes the upload type and contacts on unchanged, with IMAGES mode.
                    GalleryActivity.startActivity(getActivity(), mUploadType, mSelectedContacts, GalleryFragment.MODE.IMAGES);
                }
                break;

            case R.id.open_video_gallery:
                if (mTotalVideos == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.empty_videos), Toast.LENGTH_SHORT).show();
                } else {
                    // Same as the photo tile, but opens the gallery in VIDEO mode.
                    GalleryActivity.startActivity(getActivity(), mUploadType, mSelectedContacts, GalleryFragment.MODE.VIDEO);
                }
                break;

            default:
                break;
        }
    }
}
