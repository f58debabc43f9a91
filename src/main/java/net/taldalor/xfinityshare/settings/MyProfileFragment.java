package net.taldalor.xfinityshare.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.ui.base.BaseSettingsFragment;
import net.taldalor.xfinityshare.utilities.ac;
import net.taldalor.xfinityshare.utilities.aj;
import net.taldalor.xfinityshare.utilities.am;
import net.taldalor.xfinityshare.utilities.an;
import net.taldalor.xfinityshare.utilities.ax;
import net.taldalor.xfinityshare.utilities.ba;
import net.taldalor.xfinityshare.utilities.p;
import net.taldalor.xfinityshare.utilities.y;

/**
 * Profile settings screen. It shows the user's email, name and avatar. The avatar can be replaced
 * from the camera or the gallery, or removed, through a popup menu.
 */
public class MyProfileFragment extends BaseSettingsFragment implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private TextView mEditProfile;
    ImageView mProfileImage;
    private TextView mProfileEmail;

    Context mAppContext;
    ac mPhotoImageLoader = null;

    private static final String IMAGE = "image/*";
    /**
     * The request codes tell the two results apart in onActivityResult.
     */
    private static final int LOAD_IMAGE_RESULTS = 100;
    private static final int CAPTURE_IMAGE_RESULTS = 200;
    /**
     * Overwritten in initImageLoaders before any use.
     */
    int mImageRect = 400;

    private j settingsUiCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
        // Throws ClassCastException if the hosting activity does not implement j.
        settingsUiCallBack = (j) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        mProfileEmail.setText(ba.f(mAppContext));

        // click listener
        mEditProfile.setOnClickListener(this);
        mProfileImage.setOnClickListener(this);

        // user name
        TextView userNameTextView = (TextView) contentView.findViewById(R.id.profile_name);
        userNameTextView.setText(net.taldalor.xfinityshare.login.a.i.c(getActivity()));

        // Enable menu option
        setHasOptionsMenu(true);

        // The loader must be built before loadProfileImage uses it. Otherwise mPhotoImageLoader is
        // still null.
        initImageLoaders();

        loadProfileImage();

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getActivity().getString(R.string.settings_profile));

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case LOAD_IMAGE_RESULTS:
                    // A gallery result with no data is skipped.
                    if (data != null) {
                        Uri imageUri = data.getData();
                        createProfileImage(imageUri, false);
                    }
                    break;

                // The camera result carries no data here. The image is read back from the file
                // ax.d returned when the capture started, so ax.d must return the same file both
                // times. Only captured images are cropped.
                case CAPTURE_IMAGE_RESULTS:
                    try {
                        File imageFile = ax.d(mAppContext);
                        Uri imageUri = Uri.fromFile(imageFile);
                        createProfileImage(imageUri, true);
                    } catch (aj fileServiceException) {
                        // No storage or not accessible, write to local dir not allowed, handle
                        // gracefully
                        String message = net.taldalor.xfinityshare.login.a.a_2.a(mAppContext,
                                net.taldalor.xfinityshare.login.a.d.ERROR_FILE_SYSTEM);
                        Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
                    } catch (p fileServiceException) {
                        // No storage or not accessible, handle gracefully
                        String message = net.taldalor.xfinityshare.login.a.a_2.a(mAppContext,
                                net.taldalor.xfinityshare.login.a.d.ERROR_FILE_SYSTEM);
                        Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();

                    }

                    break;
            }
        }

    }

    private void createProfileImage(Uri imageUri, boolean shouldCrop) {
        // A null Uri is ignored.
        if (imageUri != null) {
            new e(this, mAppContext, imageUri, shouldCrop).execute();
        }
    }

    final void loadProfileImage() {
        mPhotoImageLoader.a(new an(mAppContext), mProfileImage);
    }

    private void initImageLoaders() {

        // Replaces the initial 400 before the loader is built with it.
        mImageRect = y.a(mAppContext, 80);

        mPhotoImageLoader = new am(mAppContext, mImageRect, (byte) 0);
        mPhotoImageLoader.a(getFragmentManager(), 0.3f);
        mPhotoImageLoader.a(R.drawable.icn_avatar_default); // Default avatar
        mPhotoImageLoader.a(true);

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
                // Both the thumbnail and the edit label start the same task, which leads to
                // editPicture.
                new d(this, mAppContext, view).execute();

                break;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.camera:
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File mImageFile = ax.d(mAppContext);
                    Uri mImageUri = Uri.fromFile(mImageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, CAPTURE_IMAGE_RESULTS);
                } catch (aj fileServiceException) {
                    // No storage or not accessible, write to local dir not allowed, handle
                    // gracefully
                    String message = net.taldalor.xfinityshare.login.a.a_2.a(mAppContext,
                            net.taldalor.xfinityshare.login.a.d.ERROR_FILE_SYSTEM);
                    Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
                } catch (p fileServiceException) {
                    // No storage or not accessible, handle gracefully
                    String message = net.taldalor.xfinityshare.login.a.a_2.a(mAppContext,
                            net.taldalor.xfinityshare.login.a.d.ERROR_FILE_SYSTEM);
                    Toast.makeText(mAppContext, message, Toast.LENGTH_LONG).show();
                }
                // Returns true even when the file error toast was shown, so the item counts as
                // handled.
                return true;
            case R.id.gallery:
                Intent galleryintent = new Intent(Intent.ACTION_PICK);
                galleryintent.setType(IMAGE);
                startActivityForResult(galleryintent, LOAD_IMAGE_RESULTS);
                return true;
            case R.id.remove:
                // The loader is told about the removal before task c runs.
                mPhotoImageLoader.b(new an(mAppContext));
                new c(this, mAppContext).execute();
                return true;
            default:
                return false;
        }
    }

    public void editPicture(View anchor, byte[] blobData) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.profile_menu, popup.getMenu());

        // The remove option is shown only when image data is passed in.
        if (blobData == null) {
            popup.getMenu().findItem(R.id.remove).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.remove).setVisible(true);
        }

        popup.setOnMenuItemClickListener(this);
        popup.show();
    }
}
