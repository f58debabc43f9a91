/*
 * Lets the user set a profile picture from the camera or the gallery, or remove it. Tapping the
 * camera view first reads the stored image on a background task, so the popup menu can offer
 * "remove" only when an image exists. Camera and gallery results come back through
 * onActivityResult and go to SaveImageTask, which scales, JPEG-encodes and stores the picture,
 * then shows it. DeleteImageTask clears it. All three tasks keep a reference to the activity and
 * call back into it on the UI thread. The next button moves on to first sync and closes this
 * screen.
 */
package net.taldalor.xfinityshare.ftue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.utilities.AnimationUtils_PBA;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

public class AvatarSelection extends Activity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {

	final static String TAG = AvatarSelection.class.getSimpleName();
	ImageView mProfileImage;
	TextView mAddPhoto;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * camera results from gallery results.
	 */
	private static final int CAPTURE_IMAGE_RESULTS = 200;
	private static final int LOAD_IMAGE_RESULTS = 100;
	/**
	 * Width and height bound for the scaled avatar. SaveImageTask reads it from the activity when
	 * it calls ImageUtils.getBitmap.
	 */
	int mImageRect = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int openChild = R.anim.open_child;
		int closeParent = R.anim.close_parent;
		// This enter transition pairs with the reverse pair set in finish(), so the screen slides
		// in and back out the same way.
		overridePendingTransition(openChild, closeParent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_avatar);
		View cameraBtn = findViewById(R.id.camera);
		cameraBtn.setOnClickListener(this);
		mProfileImage = (ImageView) findViewById(R.id.profile_image);
		mAddPhoto = (TextView) findViewById(R.id.add_photo);

		View nextButton = findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Called from FetchImageTask.onPostExecute with the stored image bytes. A null array, whether
	 * because nothing is stored or because the read failed, hides "remove". Menu clicks arrive in
	 * onMenuItemClick.
	 */
	public void editPicture(View anchor, byte[] userImage) {

		// create a new menu popup
		PopupMenu popup = new PopupMenu(this, anchor);

		// connect menu xml file to this popup menu
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.profile_menu, popup.getMenu());

		// determine if we need to show remove image button
		if (userImage == null) {
			popup.getMenu().findItem(R.id.remove).setVisible(false);
		} else {
			popup.getMenu().findItem(R.id.remove).setVisible(true);
		}

		// connect on click listener
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored, so the current picture stays as it is.
		if (resultCode == Activity.RESULT_OK) {
			Uri imageFileUri = null;
			switch (requestCode) {
			case CAPTURE_IMAGE_RESULTS:
				try {
					// The camera writes to the location passed as EXTRA_OUTPUT, so the image is
					// read back from getProfilePicFilePath here rather than from the result intent. Both calls must
					// resolve to the same file.
					imageFileUri = Uri.fromFile(XSFileUtils
							.getProfilePicFilePath(getApplicationContext()));
					// The true flag tells ImageUtils.getBitmap that the source is a camera
					// capture.
					createProfileImage(imageFileUri, true);
				} catch (DiskIOException e) {
					String message = APIStub.getErrorMessage(
							getApplicationContext(),
							APIStub.GeneralError.ERROR_FILE_SYSTEM);
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();
				} catch (NoDiskSpaceException e) {
					String message = APIStub.getErrorMessage(
							getApplicationContext(),
							APIStub.GeneralError.ERROR_FILE_SYSTEM);
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();

				}

				break;
			// Gallery results carry the picked image's Uri in the result intent. A missing intent
			// is dropped here, and a null Uri is dropped in createProfileImage.
			case LOAD_IMAGE_RESULTS:
				if (data != null) {
					imageFileUri = data.getData();
					createProfileImage(imageFileUri, false);
				}
				break;
			}
		}
	}

	/**
	 * Does nothing for a null Uri. Otherwise the scaling and the database write run off the UI
	 * thread.
	 */
	private void createProfileImage(Uri imageFileUri, boolean fromCamera) {
		if (imageFileUri != null) {
			new SaveImageTask(AvatarSelection.this,
					getApplicationContext(), imageFileUri, fromCamera)
					.execute();
		}
	}

	private void removeProfileImage() {
		new DeleteImageTask(AvatarSelection.this, getApplicationContext())
				.execute();
	}

	/**
	 * Runs on the UI thread from the save and delete tasks. It fades out the "add photo" label and
	 * shows the image view over 300 ms each. A null bitmap clears the view with resource 0, which
	 * is how removal empties it.
	 */
	final void loadProfileImage(Bitmap pictureData) {
		AnimationUtils_PBA.fadeOut(getApplicationContext(),
				mAddPhoto, 300);

		AnimationUtils_PBA.appear(getApplicationContext(),
				mProfileImage, 300);

		if (pictureData != null) {
			mProfileImage.setImageBitmap(pictureData);
		} else {
			mProfileImage.setImageResource(0);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		// The menu's camera item has the same id as the clickable camera view. In this listener
		// the id refers to the menu item.
		case R.id.camera:
			try {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// If the profile picture path cannot be resolved, the camera is never started and
				// a file-system error toast is shown instead.
				Uri imageFileUri = Uri.fromFile(XSFileUtils
						.getProfilePicFilePath(getApplicationContext()));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(cameraIntent, CAPTURE_IMAGE_RESULTS);
			} catch (DiskIOException e) {
				String message = APIStub.getErrorMessage(
						getApplicationContext(),
						APIStub.GeneralError.ERROR_FILE_SYSTEM);
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			} catch (NoDiskSpaceException e) {
				String message = APIStub.getErrorMessage(
						getApplicationContext(),
						APIStub.GeneralError.ERROR_FILE_SYSTEM);
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.gallery:
			Intent galleryPickerIntent = new Intent(Intent.ACTION_PICK);
			galleryPickerIntent.setType("image/*");
			startActivityForResult(galleryPickerIntent, LOAD_IMAGE_RESULTS);
			break;
		case R.id.remove:
			removeProfileImage();
			break;
		default:
			// Unknown items return false so the framework can still handle them.
			handled = false;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			// The clicked view becomes the anchor for the popup menu, which opens once the stored
			// image has been read.
			new FetchImageTask(AvatarSelection.this, getApplicationContext(),
					v).execute();
			break;
		case R.id.next_button:
			FirstSyncActivity.startActivity(AvatarSelection.this);
			// Finishing after starting first sync removes this screen from the back stack. The
			// finish() override plays the return transition.
			finish();
			break;
		default:
			break;
		}
	}

	public static void startActivity(final Activity ctx) {
		ctx.startActivity(new Intent(ctx, AvatarSelection.class));
	}

	@Override
	public void finish() {
		super.finish();

		int openParent = R.anim.open_parent;
		int closeChild = R.anim.close_child;

		// Applied after super.finish() so it replaces the default exit animation.
		overridePendingTransition(openParent, closeChild);
	}

	/**
	 * Scales the picked or captured picture, stores it as the profile image and shows it; a full
	 * database is reported as a file-system error.
	 */
	private static class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
		private final AvatarSelection mActivity;
		private final Context mContext;
		private final Uri mImageUri;
		private final boolean mFromCamera;
		private String mError;

		SaveImageTask(AvatarSelection activity, Context context, Uri imageUri, boolean fromCamera) {
			mActivity = activity;
			mContext = context;
			mImageUri = imageUri;
			mFromCamera = fromCamera;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The bitmap is bounded by mImageRect (400 by 400). The full-quality JPEG bytes of
				// it are what the contacts database stores, and the same bitmap is returned for
				// display.
				Bitmap bitmap = ImageUtils.getBitmap(mContext, mImageUri, mActivity.mImageRect,
						mActivity.mImageRect, mFromCamera);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				DBFactory.getContactsDB(mContext).saveProfileImage(mContext, stream.toByteArray());
				return bitmap;
			} catch (SQLiteFullException e) {
				mError = APIStub.getErrorMessage(mContext, APIStub.GeneralError.ERROR_FILE_SYSTEM);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				mError = APIStub.getErrorMessage(mContext, APIStub.GeneralError.ERROR_FILE_SYSTEM);
			}
			// Reached only after a failure, with mError already set.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// An error takes precedence and leaves the current picture unchanged.
			if (mError != null) {
				Toast.makeText(mContext, mError, Toast.LENGTH_LONG).show();
			} else if (bitmap != null) {
				mActivity.loadProfileImage(bitmap);
			}
		}
	}

	/**
	 * Deletes the stored profile image and clears the picture.
	 */
	private static class DeleteImageTask extends AsyncTask<Void, Void, Void> {
		private final AvatarSelection mActivity;
		private final Context mContext;

		DeleteImageTask(AvatarSelection activity, Context context) {
			mActivity = activity;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DBFactory.getContactsDB(mContext).deleteProfileImage(mContext);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mActivity.loadProfileImage(null);
		}
	}

	/**
	 * Reads the stored profile image, then opens the edit menu at the anchor (with "remove" only
	 * when there is an image).
	 */
	private static class FetchImageTask extends AsyncTask<Void, Void, byte[]> {
		private final AvatarSelection mActivity;
		private final Context mContext;
		private final View mAnchor;

		FetchImageTask(AvatarSelection activity, Context context, View anchor) {
			mActivity = activity;
			mContext = context;
			mAnchor = anchor;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			try {
				return DBFactory.getContactsDB(mContext).fetchProfileImage(mContext);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] image) {
			mActivity.editPicture(mAnchor, image);
		}
	}
}
