/*
 * Shows a grid of the device's photos or videos, depending on the MODE argument, lets the user
 * select items, and passes the selected file paths on to a share screen or to the video trimmer.
 * onAttach reads the mode, contacts and upload type from the arguments. Those values then decide
 * which buttons appear in onCreateView, what the loader queries and where returnResultAndFinish
 * sends the selection. The loader started in onActivityCreated delivers cursors to onLoadFinished,
 * which creates the GalleryCursorAdapter once and swaps cursors on later loads. Item clicks come
 * back through onGalleryItemClicked, and dialog results return through onDialogPositiveBtnClick,
 * keyed by the two request codes.
 */
package net.taldalor.xfinityshare.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.policies.VideoShare;
import net.taldalor.xfinityshare.record.Trimmer;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.IOUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * A fragment to show the gallery selection screen allowing multiple item selection.
 * It allows user to select either photos or videos for share.
 */
public class GalleryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        GalleryCursorAdapter.OnGalleryItemClickedListener
{
    /**
     * Request id given to the end-of-flow confirmation dialog; a positive click with this id opens
     * the home screen and finishes the activity.
     */
    private static final int END_CONFIRMATION = 110;

    /**
     * Request id given to the oversized-video dialog; a positive click with this id clears the
     * grid selection.
     */
    private static final int MAX_VIDEO_LIMIT_REQ_CODE = 250;

    /**
     * Argument key for the contact list, which is forwarded unchanged to the share or trim screen.
     */
    public static final String EXTRA_SHARED_CONTACT = "net.taldalor.xfinityshare.contacts.SharedContact";

    /**
     * Extra key under which createBundleOfChosenItems stores the selected file paths.
     */
    public static final String EXTRA_RESULT_DATA = "net.taldalor.xfinityshare.gallery.result";

    /**
     * Argument key for an int that UploadActionType.fromValue converts; 0 is used when the key is
     * absent.
     */
    public static final String EXTRA_UPLOAD_TYPE = "extra_video_upload_type";

    private GridView mGridview;

    private CenterAlignedTextImageButton mSelectedButton;

    private GalleryCursorAdapter mAdapter;

    /**
     * Stays IMAGES only when no arguments bundle is supplied.
     */
    private MODE mMode = MODE.IMAGES;

    /**
     * Application context captured in onAttach and used for the loader, the adapter, the size
     * policy and the dialogs.
     */
    private Context mAppContext;

    private ArrayList<SharedContact> mSelectedContacts;

    private UploadActionType mUploadType;

    /**
     * IMAGES: This mode let display only images to be selected.
     * VIDEO: This mode let display only videos to be selected.
     */
    public enum MODE
    {

        IMAGES, VIDEO;
    }

    @Override
    public void onAttach(Activity activity) {
        mAppContext = activity.getApplicationContext();
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The mode is read with a literal key; if the bundle lacks it, bundle.get yields null
            // and mMode becomes null.
            mMode = (MODE) bundle.get("net.taldalor.xfinityshare.gallery.MODE");
            mSelectedContacts = bundle.getParcelableArrayList(EXTRA_SHARED_CONTACT);
            mUploadType = UploadActionType.fromValue(getArguments().getInt(EXTRA_UPLOAD_TYPE, 0));
        }
        // The fields are filled before super.onAttach runs, so they are already set for every
        // later lifecycle call.
        super.onAttach(activity);
    }

    /**
     * Returns appropriate Warning message (Photo or video) based on mode.
     * Different text is displayed based on mode, i.e images or video select.
     */
    private int getNoSelectionMessageID() {
        int selectTextId;
        switch (mMode) {
            case IMAGES:
                selectTextId = R.string.warning_gallery_image;
                break;
            // Any mode other than IMAGES gets the video warning.
            default:
                selectTextId = R.string.warning_gallery_video;
                break;
        }
        return selectTextId;
    }

    /**
     * This method is called up on user select option. Result intent will have path of the selected
     * media (photo or video) depending on Mode.
     */
    private void returnResultAndFinish() {
        Log.d(TAG, "Returning result and finishing");
        // The Intent only carries the path list and is never started.
        Intent result = createBundleOfChosenItems();
        Bundle bundle = result.getExtras();
        ArrayList<String> imagesSelected = new ArrayList<String>();
        imagesSelected.addAll(bundle.getStringArrayList(EXTRA_RESULT_DATA));
        // With nothing selected, a toast is shown and the screen stays open.
        if (imagesSelected.isEmpty()) {
            Toast.makeText(getActivity(), getNoSelectionMessageID(), Toast.LENGTH_SHORT).show();
        } else {
            // Sharing of image data begins here
            if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS && mMode == MODE.IMAGES) {
                // The first path is passed as the primary image along with the full path list.
                ShareToContactsHolderActivity.startActivityForImageShare(getActivity(), result.getStringArrayListExtra(
                        EXTRA_RESULT_DATA).get(0), result.getStringArrayListExtra(EXTRA_RESULT_DATA), mSelectedContacts, "");
            } else if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS && mMode == MODE.VIDEO) {
                // Only the first selected path is shared, even if several are selected.
                String path = result.getStringArrayListExtra(EXTRA_RESULT_DATA).get(0);
                VideoThumbnailInfo videoThumbnailInfo = new VideoThumbnailInfo(path, 1);
                ShareToContactsHolderActivity.startActivityForVideoShare(getActivity(), path, videoThumbnailInfo, mSelectedContacts,
                        "");
            } else {
                // Every other combination of upload type and mode sends the first selected path to
                // the trimmer tagged ACTION_SHARE_VIDEO, whatever mUploadType holds.
                invokeTrimVideo(result.getStringArrayListExtra(EXTRA_RESULT_DATA).get(0), UploadActionType.ACTION_SHARE_VIDEO);
            }
        }
    }

    /**
     * Launches Trimmer activity for trimming selected video from the gallery.
     */
    private void invokeTrimVideo(String videoPath, UploadActionType uploadType) {

        // The contacts go with the trimmer intent so the share can continue after trimming.
        startActivity(Trimmer.getIntent(mAppContext, videoPath, uploadType, mSelectedContacts));
    }

    private void validateVideoSize(long sizeInBytes) {
        // When the VideoShare policy rejects the size, a blocking dialog is shown. The selection
        // is left as it is until OK is pressed.
        if (!VideoShare.getPolicy().allow(mAppContext, sizeInBytes)) {

            // The third argument passes the local string resource alongside the error key.
            String message = APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_MAX_VIDEO_SIZE_EXCEEDED_TRIM_REQUIRED, getString(R.string.max_video_limit_trim_required));
            // The {size} placeholder in the message is filled with the formatted byte count.
            message = message.replace("{size}", IOUtils.humanReadableByteCount(sizeInBytes, false, false));

            // The dialog cannot be cancelled and has only an OK button; targeting this fragment
            // with the request code routes the click to onDialogPositiveBtnClick.
            DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[]{R.string.ok})
                    .setCancellable(false)
                    .setMessage(message)
                    .setTargetFragment(this, MAX_VIDEO_LIMIT_REQ_CODE)
                    .show(mAppContext, TAG);
        }
    }

    /**
     * Calls back to this method up on positive button click from DialogBuilder.
     */
    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int id) {
        if (id == MAX_VIDEO_LIMIT_REQ_CODE) {
            // The selection is cleared and the grid refreshed so the rejected video no longer
            // shows as selected.
            mAdapter.clearSelection();
            mAdapter.notifyDataSetChanged();
            dialog.dismiss();
        } else if (id == END_CONFIRMATION) {
            HomeActivity.startActivity(getActivity());
            getActivity().finish();
        }
    }

    /**
     * Creates and returns the Intent bundle containing the list of selected Media items path.
     */
    private Intent createBundleOfChosenItems() {
        // The list returned holds the adapter's current selection, in the adapter's order.
        ArrayList<MediaItem> imagePaths = mAdapter.getSelectedItems();
        ArrayList<String> filePaths = new ArrayList<String>();
        for (MediaItem item : imagePaths) {
            // Only the URI's path component is kept.
            filePaths.add(item.getURI().getPath());
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_DATA, filePaths);
        return data;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The cancel item is handled in onOptionsItemSelected through confirmFlowTermination.
        inflater.inflate(R.menu.cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.multiselect, container, false);
        setToolBar(rootView);
        mGridview = (GridView) rootView.findViewById(R.id.PhoneImageGrid);
        mSelectedButton = (CenterAlignedTextImageButton) rootView.findViewById(R.id.selectBtn);
        CenterAlignedTextImageButton endButton = (CenterAlignedTextImageButton) rootView.findViewById(R.id.endBtn);

        // The cast flow shows only the end button, and the other flows show only the select
        // button. mUploadType must be non-null at this point.
        if (mUploadType.equals(UploadActionType.ACTION_SHARE_CAST)) {
            mSelectedButton.setVisibility(View.INVISIBLE);
            mSelectedButton.setEnabled(false);

            endButton.setVisibility(View.VISIBLE);
            endButton.setOnClickListener(this);
        } else {

            endButton.setVisibility(View.INVISIBLE);
            endButton.setEnabled(false);

            mSelectedButton.setVisibility(View.VISIBLE);
            mSelectedButton.setOnClickListener(this);
            // The select button starts disabled until onGalleryItemClicked sees at least one
            // selection.
            mSelectedButton.setEnabled(false);
        }

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * The host activity must be an AppCompatActivity, because it is cast to one in order to
     * install the toolbar.
     */
    private void setToolBar(View baseView) {
        Toolbar toolbar = (Toolbar) baseView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set title of Select IMAGES or VIDEOS
        TextView_PBA txtTitle = (TextView_PBA) baseView.findViewById(R.id.toolbar_title);

        if (mMode == MODE.IMAGES) {
            txtTitle.setText(R.string.photo_count_label);
            // The activity title is set only while the fragment is attached.
            if (isAdded()) {
                getActivity().setTitle(R.string.photo_count_label);
            }
        } else {
            txtTitle.setText(R.string.gallery_video_title);
            if (isAdded()) {
                getActivity().setTitle(R.string.gallery_video_title);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle loader) {
        // The loader id and args are ignored; the query depends only on the mode.
        return new GalleryCursorLoader(mAppContext, mMode);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mAdapter != null) {
            // On reloads the cursor is swapped and the selection emptied, so no items from the
            // previous cursor stay selected.
            mAdapter.changeCursor(cursor);
            mAdapter.getSelectedItems().clear();
        } else {
            // On the first load the adapter is created with this fragment as its click listener.
            mAdapter = new GalleryCursorAdapter(mAppContext, cursor, R.layout.multigalleryitem, mMode, mUploadType, this);
            mGridview.setAdapter(mAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the same id destroyed in onDestroy.
        getLoaderManager().initLoader(0, null, this);
        // The grid has no adapter until onLoadFinished assigns one.
        mGridview.setAdapter(null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        if (mAdapter != null) {
            // Detaches the old cursor so the adapter stops using it.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back finishes the activity directly, without the confirmation dialog used by the cancel
        // item.
        finishActivity();
        return false;
    }

    @Override
    public void onGalleryItemClicked(Object object) {
        if (mMode.equals(MODE.VIDEO)) {
            // In video mode, every item click runs the size check on the clicked item.
            validateVideoSize(((MediaItem) object).getmSize());
        }
        // The select button's enabled state follows the adapter's selection count after each
        // click.
        if (mAdapter.getSelectedItemsCount() > 0) {
            mSelectedButton.setEnabled(true);
        } else {
            mSelectedButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This button is shown only in the cast flow; it leaves for the home screen without
            // confirmation.
            case R.id.endBtn:
                HomeActivity.startActivity(getActivity());
                getActivity().finish();
                break;
            case R.id.selectBtn:
                returnResultAndFinish();
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down loader 0 created in onActivityCreated.
        getLoaderManager().destroyLoader(0);
    }

    /**
     * The photo-share and cast flows ask for confirmation with END_CONFIRMATION; any other flow
     * finishes at once.
     */
    private void confirmFlowTermination() {
        StringBuilder builder = new StringBuilder(512);
        Resources resources = mAppContext.getResources();
        if (UploadActionType.ACTION_SHARE_PHOTOS == mUploadType) {
            builder.append(resources.getString(R.string.discard_selection));
            DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[]{R.string.ok, R.string.cancel})
                    .setCancellable(false)
                    .setMessage(builder.toString())
                    .setTargetFragment(this, END_CONFIRMATION)
                    .show(mAppContext, TAG);
        } else if (UploadActionType.ACTION_SHARE_CAST == mUploadType) {
            builder.append(resources.getString(R.string.screen_cast_end_text));
            DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[]{R.string.ok, R.string.continue_casting})
                    .setCancellable(false)
                    .setMessage(builder.toString())
                    .setTargetFragment(this, END_CONFIRMATION)
                    .show(mAppContext, TAG);
        } else {
            finishActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assumes the item is handled unless it falls through to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home (up) behaves the same as the back key.
                onBackPressed();
                break;
            case R.id.cancel:
                confirmFlowTermination();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
