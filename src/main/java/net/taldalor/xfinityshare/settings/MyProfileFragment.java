/*
 * Settings screen that shows the user's id, display name and profile picture, and lets the user
 * replace the picture from the camera or gallery or remove it. Tapping the picture or the edit
 * link first reads the stored image in a background ProfileImageTask, then opens a popup menu
 * whose Remove item shows only when an image exists. Camera and gallery choices go out through
 * startActivityForResult and return in onActivityResult, which starts another task to scale and
 * save the image. After a save or remove, the loader's cache entry is dropped and the avatar is
 * reloaded through mPhotoImageLoader.
 */
package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.ContactsDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.ui.base.BaseSettingsFragment;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.DisplayUtils;
import net.taldalor.xfinityshare.utilities.ImageLoader;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.ProfilePicture;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class MyProfileFragment extends BaseSettingsFragment implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private TextView mEditProfile;
    ImageView mProfileImage;
    private TextView mProfileEmail;

    /**
     * Application context set in onAttach, so the database calls, toasts and loader keep working
     * after the activity goes away.
     */
    Context mAppContext;
    /**
     * Null until initImageLoaders runs in onCreateView; every loadProfileImage and cache call
     * depends on that having happened.
     */
    ImageLoader mPhotoImageLoader = null;

    private static final String IMAGE = "image/*";
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int LOAD_IMAGE_RESULTS = 100;
    private static final int CAPTURE_IMAGE_RESULTS = 200;
    /**
     * Starts at 400, but initImageLoaders replaces it with the pixel size for 80 dp before any
     * image is loaded.
     */
    int mImageRect = 400;

    private SettingsUiCallBack settingsUiCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
        // Throws ClassCastException if the hosting activity does not implement SettingsUiCallBack.
        settingsUiCallBack = (SettingsUiCallBack) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        settingsUiCallBack = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View contentView = inflater.inflate(R.layout.myprofilelayout, container, false);

        mProfileEmail = (TextView) contentView.findViewById(R.id.profile_email);
        mProfileImage = (ImageView) contentView.findViewById(R.id.profile_thumbnail);
        mEditProfile = (TextView) contentView.findViewById(R.id.edit_profile);

        // set user-email/name
        mProfileEmail.setText(XSPrefManager.getUserID(mAppContext));

        // click listener
        mEditProfile.setOnClickListener(this);
        mProfileImage.setOnClickListener(this);

        // user name
        TextView userNameTextView = (TextView) contentView.findViewById(R.id.profile_name);
        userNameTextView.setText(EStub.getDisplayName(getActivity()));

        // Enable menu option
        setHasOptionsMenu(true);

        // Must run before loadProfileImage, which dereferences the loader.
        initImageLoaders();

        loadProfileImage();

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an AppCompatActivity host whose support action bar is set, or the next line
        // throws NullPointerException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getActivity().getString(R.string.settings_profile));

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers fall through with no change.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case LOAD_IMAGE_RESULTS:
                    if (data != null) {
                        Uri imageUri = data.getData();
                        // Gallery images are saved without cropping; a null Uri from the picker is
                        // ignored in createProfileImage.
                        createProfileImage(imageUri, false);
                    }
                    break;

                // The camera result carries no data here. The image is read back from the file
                // getProfilePicFilePath returned when the capture started, so getProfilePicFilePath must return the same file both
                // times. Only captured images are cropped.
                case CAPTURE_IMAGE_RESULTS:
                    try {
                        File imageFile = XSFileUtils.getProfilePicFilePath(mAppContext);
                        Uri imageUri = Uri.fromFile(imageFile);
                        createProfileImage(imageUri, true);
                    } catch (DiskIOException fileServiceException) {
                        // No storage or not accessible, write to local dir not allowed, handle
                        // gracefully
                        String message = APIStub.getErrorMessage(mAppContext,
                                APIStub.GeneralError.ERROR_FILE_SYSTEM);
                        Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
                    } catch (NoDiskSpaceException fileServiceException) {
                        // No storage or not accessible, handle gracefully
                        String message = APIStub.getErrorMessage(mAppContext,
                                APIStub.GeneralError.ERROR_FILE_SYSTEM);
                        Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();

                    }

                    break;
            }
        }

    }

    /**
     * Starts a save task; the arguments are the anchor, the image Uri, the crop flag and the
     * delete flag.
     */
    private void createProfileImage(Uri imageUri, boolean shouldCrop) {
        if (imageUri != null) {
            new ProfileImageTask(null, imageUri, shouldCrop, false).execute();
        }
    }

    final void loadProfileImage() {
        // The loader fetches through ProfilePicture and shows the default avatar while loading.
        mPhotoImageLoader.loadImage(new ProfilePicture(mAppContext), mProfileImage);
    }

    private void initImageLoaders() {

        // Bitmaps fetched by the loader are requested at this size.
        mImageRect = DisplayUtils.convertDPToPX(mAppContext, 80);

        mPhotoImageLoader = new ImageLoader(mAppContext, 0, true) {
            @Override
            protected Bitmap processBitmap(Object data) {
                // Reads mImageRect when the load runs, so it uses the 80 dp size set above.
                return ((ProfilePicture) data).getProfileImage(mAppContext, mImageRect);
            }
        };
        mPhotoImageLoader.addImageCache(getFragmentManager(), 0.3f);
        mPhotoImageLoader.setLoadingImage(R.drawable.icn_avatar_default); // Default avatar
        mPhotoImageLoader.setImageFadeIn(true);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.profile_thumbnail:
            case R.id.edit_profile:
                // Both views start a read task; the menu opens in onPostExecute with the fetched
                // bytes.
                new ProfileImageTask(view, null, false, false).execute();

                break;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.camera:
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // This is the same file onActivityResult reads after the capture; EXTRA_OUTPUT
                    // tells the camera app to write the photo there.
                    File mImageFile = XSFileUtils.getProfilePicFilePath(mAppContext);
                    Uri mImageUri = Uri.fromFile(mImageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, CAPTURE_IMAGE_RESULTS);
                } catch (DiskIOException fileServiceException) {
                    // No storage or not accessible, write to local dir not allowed, handle
                    // gracefully
                    String message = APIStub.getErrorMessage(mAppContext,
                            APIStub.GeneralError.ERROR_FILE_SYSTEM);
                    Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
                } catch (NoDiskSpaceException fileServiceException) {
                    // No storage or not accessible, handle gracefully
                    String message = APIStub.getErrorMessage(mAppContext,
                            APIStub.GeneralError.ERROR_FILE_SYSTEM);
                    Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
                }
                // The item counts as handled even when a storage error toast is shown instead of
                // the camera.
                return true;
            case R.id.gallery:
                Intent galleryintent = new Intent(Intent.ACTION_PICK);
                // Limits the picker to image MIME types.
                galleryintent.setType(IMAGE);
                startActivityForResult(galleryintent, LOAD_IMAGE_RESULTS);
                return true;
            case R.id.remove:
                // The loader is told about the removal before the delete task runs.
                mPhotoImageLoader.removeImageFromCache(new ProfilePicture(mAppContext));
                new ProfileImageTask(null, null, false, true).execute();
                return true;
            default:
                return false;
        }
    }

    public void editPicture(View anchor, byte[] blobData) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.profile_menu, popup.getMenu());

        // A null blob, from either no stored image or a failed read, hides Remove.
        if (blobData == null) {
            popup.getMenu().findItem(R.id.remove).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.remove).setVisible(true);
        }

        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Reads (then opens the edit menu at the anchor), saves (scaled, as JPEG) or deletes the
     * stored profile picture off the main thread; after a save or delete the avatar is reloaded.
     */
    private class ProfileImageTask extends AsyncTask<Void, Void, byte[]> {
        /**
         * Non-null only for a read task, whose result opens the menu anchored at this view.
         */
        private final View mAnchor;
        private final Uri mImageUri;
        private final boolean mShouldCrop;
        private final boolean mDelete;
        /**
         * Set only when a save fails; failed reads and deletes leave it null.
         */
        private String mError;

        ProfileImageTask(View anchor, Uri imageUri, boolean shouldCrop, boolean delete) {
            mAnchor = anchor;
            mImageUri = imageUri;
            mShouldCrop = shouldCrop;
            mDelete = delete;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            ContactsDataInterface contactsDB = DBFactory.getContactsDB(mAppContext);
            try {
                // When flags overlap, delete wins over save and save wins over read.
                if (mDelete) {
                    contactsDB.deleteProfileImage(mAppContext);
                } else if (mImageUri != null) {
                    // Requested at 400 by 400 pixels with cropping as asked, then stored as a JPEG
                    // at quality 100.
                    Bitmap bitmap = ImageUtils.getBitmap(mAppContext, mImageUri, 400, 400, mShouldCrop);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    contactsDB.saveProfileImage(mAppContext, stream.toByteArray());
                } else {
                    // Only a read returns bytes; saves, deletes and every failure return null.
                    return contactsDB.fetchProfileImage(mAppContext);
                }
            } catch (Exception e) {
                Log.e(MyProfileFragment.class.getSimpleName(), e.getMessage(), e);
                // Without a Uri the failure came from a read or a delete, so no message is set.
                if (mImageUri != null) {
                    mError = APIStub.getErrorMessage(mAppContext, APIStub.GeneralError.ERROR_FILE_SYSTEM);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] blobData) {
            // For a read result the menu is shown only while the fragment is still attached;
            // otherwise the result is dropped.
            if (mAnchor != null) {
                if (isAdded()) {
                    editPicture(mAnchor, blobData);
                }
            } else if (mError != null) {
                // The application context lets the error toast show even after the fragment has
                // left.
                Toast.makeText(mAppContext, mError, Toast.LENGTH_LONG).show();
            } else if (isAdded()) {
                mPhotoImageLoader.removeImageFromCache(new ProfilePicture(mAppContext));
                loadProfileImage();
            }
        }
    }
}
