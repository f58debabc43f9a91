/*
 * Drives the settings screen: it loads the preference XML into a per-user preferences file, fills
 * the version footer and profile row, and handles the sign-out and developer rows. The profile
 * picture moves through three AsyncTasks on the thread pool. A gallery pick or camera shot reaches
 * onActivityResult, and SaveImageAsynch stores JPEG bytes in the contacts database.
 * FetchImageAsynch then reloads those bytes, and removal runs DeleteImageAsynch. With no stored
 * image the row shows a round initial. The hosting activity must implement SettingsUiCallBack, and
 * onAttach must run before onCreate because it sets the context everything else uses.
 */
package net.taldalor.xfinityshare.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.upload.UploadManager;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.RoundDrawable;
import net.taldalor.xfinityshare.view.TextDrawable;
import net.taldalor.xfinityshare.view.XfinityFontProvider;
import net.hockeyapp.android.FeedbackManager;

public class SettingsScreenFragment extends PreferenceFragment implements
		Preference.OnPreferenceClickListener, PopupMenu.OnMenuItemClickListener {

	private static final String TAG = SettingsScreenFragment.class
			.getSimpleName();

	/**
	 * Set in onAttach, so it is null until then; onCreate, the tasks and the toasts all rely on
	 * it.
	 */
	private Context mAppContext;
	/**
	 * Found in setProfileData during onCreate; the image tasks and popup handlers set its icon, so
	 * they assume onCreate has already run.
	 */
	Preference profileData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement SettingsUiCallBack.
		settingUiCallBack = (SettingsUiCallBack) activity;
		mAppContext = activity.getApplicationContext();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that logout after detach sends no message; logout checks for null.
		settingUiCallBack = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before addPreferencesFromResource, otherwise the XML's
		// preferences would read and write the default file instead of this one.
		getPreferenceManager().setSharedPreferencesName(
				EStub.getDBPrefKeyValue(mAppContext));
		addPreferencesFromResource(R.xml.settings_preferences);
		// These helpers look up preferences by key, so they must follow the XML load; before it
		// findPreference returns null and the setters on it would throw.
		setAppSignature();

		setProfileData();

		initOnClickListeners();

		FeedbackManager.register(mAppContext);
	}

	private void setProfileData() {

		profileData = findPreference(getString(R.string.setting_my_profile_screen));
		// Title and summary are set now, but the icon arrives later, when the fetch started by
		// loadProfileImage completes.
		profileData.setLayoutResource(R.layout.profilelayout);
		profileData.setTitle(EStub.getDisplayName(getActivity()));
		profileData.setSummary(XSPrefManager.getUserID(mAppContext));
		loadProfileImage();

	}

	/**
	 * Requests a 400 by 400 bitmap from ImageUtils, encodes it as JPEG at quality 100 and stores
	 * the bytes in the contacts database. It returns an empty string on success or a file-system
	 * error message on failure.
	 */
	private class SaveImageAsynch extends AsyncTask<Void, Void, String> {
		private Uri profileImage;
		private boolean mIsFromCamera;
		private Context maContext;

		public SaveImageAsynch(Context context, Uri profileimage,
				boolean isFromCamera) {
			super();
			this.profileImage = profileimage;
			this.mIsFromCamera = isFromCamera;
			this.maContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Empty means success; onPostExecute tells success from failure only by
			// TextUtils.isEmpty.
			String msg = "";
			try {
				Bitmap bitmap = ImageUtils
						.getBitmap(mAppContext, profileImage, 400, 400,
								mIsFromCamera);
				ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						byteArrayBitmapStream);
				byte[] imageForDB = byteArrayBitmapStream.toByteArray();
				DBFactory.getContactsDB(mAppContext).saveProfileImage(
						maContext, imageForDB);
			} catch (SQLiteFullException ex) {
				// A full database is shown to the user as a file-system error. Any other exception
				// is logged and also shown as that error, so onPostExecute does not reload the image.
				msg = APIStub.getErrorMessage(mAppContext,
						APIStub.GeneralError.ERROR_FILE_SYSTEM);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				msg = APIStub.getErrorMessage(mAppContext,
						APIStub.GeneralError.ERROR_FILE_SYSTEM);
			}
			return msg;

		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			// On failure the row keeps the null icon set by createProfileImage; on success the
			// stored bytes are read back to draw it.
			if(!TextUtils.isEmpty(error)){
			Toast toast = Toast.makeText(mAppContext, error, Toast.LENGTH_LONG);
			toast.show();
			}else{
				loadProfileImage();
			}
		}
	}

	/**
	 * With a view, it opens the edit popup for that view and passes the bytes along. Without one,
	 * it sets the row icon from the bytes, or the initials when none are stored.
	 */
	private class FetchImageAsynch extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private View mView;
		private byte[] byteArray;

		public FetchImageAsynch(Context context, View view) {
			this.mContext = context;
			this.mView = view;
		}

		public FetchImageAsynch(Context context) {
			this.mContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Any failure leaves byteArray null, which is then treated exactly like having no
				// stored image.
				byteArray = DBFactory.getContactsDB(mContext).fetchProfileImage(
						mContext);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return null;

		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			if (mView != null) {
				editPicture(mView, byteArray);
			} else {
				if (byteArray != null) {
					BitmapDrawable bitmapdrawable = new BitmapDrawable(
							BitmapFactory.decodeByteArray(byteArray, 0,
									byteArray.length));
					Drawable roundedDrawable = RoundDrawable
							.fromDrawable(bitmapdrawable);
					profileData.setIcon(roundedDrawable);
				} else {
					setDefaultInitialText();
				}
			}

		}
	}

	/**
	 * Errors are only logged, so the initials are shown even if the delete itself failed.
	 */
	private class DeleteImageAsynch extends AsyncTask<Void, Void, String> {
		private Context mContext;

		public DeleteImageAsynch(Context context) {
			this.mContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				DBFactory.getContactsDB(mAppContext).deleteProfileImage(mContext);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			setDefaultInitialText();
		}
	}

	/**
	 * Runs on the thread pool instead of the default serial executor, so it does not queue behind
	 * other AsyncTasks.
	 */
	private void loadProfileImage() {
		new FetchImageAsynch(mAppContext).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setAppSignature() {
		Preference pSignature = findPreference(getString(R.string.setting_app_signature));
		pSignature.setLayoutResource(R.layout.app_signature);
		pSignature.setTitle(getString(R.string.setting_footer_version,
				DeviceStateUtils.getAppVersionName(mAppContext)));
		ImageSpan img = new ImageSpan(mAppContext,
				R.drawable.icn_madewithlove);
		SpannableString span = new SpannableString(getResources().getString(
				R.string.setting_footer_finePrint));
		// Puts the icon over the single character at index 10 of the fine-print string; the string
		// needs at least 11 characters or setSpan throws.
		span.setSpan(img, 10, 11, 0);
		pSignature.setSummary(span);
	}

	static final private String IMAGE = "image/*";
	/**
	 * Request codes that let onActivityResult tell camera results (200) from gallery results
	 * (100).
	 */
	static final private int CAPTURE_IMAGE_RESULTS = 200;
	static final private int LOAD_IMAGE_RESULTS = 100;

	

	/**
	 * Only the sign-out and terms rows get this fragment as listener here. The terms row also
	 * carries an intent, which the framework starts because onPreferenceClick returns false for
	 * its key.
	 */
	private void initOnClickListeners() {

		initPreference(findPreference(getString(R.string.setting_signout)));
		initPreference(
		findPreference(getString(R.string.setting_termsPolicies)),
				SettingsScreenHolderActivity
						.getTermsPolicySettingsIntent(getActivity()));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;

		String prefKey = preference.getKey();
		// Keys are compared ignoring case; returning false lets the framework fall back to the
		// preference's own intent.
		if (prefKey
				.equalsIgnoreCase(getString(R.string.setting_developer_invalidate_session))) {
			
			// Replaces the current user's stored access token record with placeholder values.
			AccessTokenPojo tokenRecord = new AccessTokenPojo("dummy", "dummy", "dummy", 0L, "", "", "");
			DBFactory.getEntitlementDB(mAppContext).saveAccessToken(mAppContext,XSPrefManager.getUserID(mAppContext),tokenRecord);
			
			handled = true;
		} else if (prefKey.equalsIgnoreCase(getString(R.string.setting_signout))) {
			logout();
			handled = true;
		} else if (prefKey
				.equalsIgnoreCase(getString(R.string.setting_developer_hockey_feedback))) {
			Log.d(TAG, "Feedback");
			FeedbackManager.showFeedbackActivity(mAppContext);
			handled = true;
		}

		return handled;
	}

	

	/**
	 * Returns null for null or empty text; otherwise it returns a span in the given color covering
	 * the whole text. A color of 0 adds no span, so fully transparent black cannot be applied this
	 * way.
	 */
	public static Spannable setTextStyle(String txt, int color, Typeface font) {
		Spannable result = null;
		if (!TextUtils.isEmpty(txt)) {
			result = new SpannableString(txt);
			if (color != 0) {
				result.setSpan(new ForegroundColorSpan(color), 0,
						result.length(), 0);
			}
		}
		return result;
	}

	private void initPreference(final Preference preference, Intent intent) {
		// A null preference, meaning its key is absent from the XML, is skipped.
		if (preference != null) {
			preference.setIntent(intent);
			preference.setOnPreferenceClickListener(this);
		}
	}

	private void initPreference(final Preference preference) {
		if (preference != null) {
			preference.setOnPreferenceClickListener(this);
		}
	}

	

	/**
	 * Passes the confirmation text to the activity's onMessage with the OK and Cancel string ids.
	 * The request code is 2 when uploads are pending and 1 otherwise, so the activity can tell the
	 * two cases apart.
	 */
	private void logout() {
		String logoutMsg = null;
		int logoutCode = 1;
		// Example: three pending upload events give code 2 and the message with the upload prefix;
		// zero events give code 1 and the plain message.
		if (UploadManager.getInstance(mAppContext).getUploadEventCount() > 0) {
			StringBuilder logoutAlertMsg = new StringBuilder();
			logoutAlertMsg.append(SettingsScreenFragment.this
					.getString(R.string.signout_upload_prefix));
			logoutAlertMsg.append(SettingsScreenFragment.this
					.getString(R.string.signout_message));
			logoutMsg = logoutAlertMsg.toString();
			logoutCode = 2;
		} else {
			logoutMsg = SettingsScreenFragment.this
					.getString(R.string.signout_message);
		}
		Log.d(TAG, "Logout option selected, req-code: " + logoutCode);

		if (settingUiCallBack != null) {
			settingUiCallBack.onMessage(logoutMsg, new int[] {
					R.string.ok,
					R.string.cancel }, logoutCode);
		}
	}

	

	/**
	 * Hosting activity, set in onAttach and cleared in onDetach.
	 */
	private SettingsUiCallBack settingUiCallBack;

	/**
	 * Handles the profile popup built in editPicture; unknown item ids return false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {

		case R.id.camera:
			// Without camera permission a request is made instead, and onRequestPermissionsResult
			// starts the capture once it is granted.
			if (PermissionUtil.hasSelfPermission(mAppContext,
					RequestPermissionHelper.XSharePermission.CAMERA
							.getPermissions())) {
				captureImageFromCamera();
			} else {
				requestForPermission();
			}
			break;

		case R.id.gallery:
			Intent chooseIntent = new Intent(Intent.ACTION_PICK);
			chooseIntent.setType(IMAGE);
			startActivityForResult(chooseIntent, LOAD_IMAGE_RESULTS);
			break;

		case R.id.remove:
			// The icon is cleared at once; DeleteImageAsynch sets the initials when it finishes.
			profileData.setIcon(null);
			new DeleteImageAsynch(mAppContext).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		default:
			success = false;
			break;
		}

		return success;

	}

	@TargetApi(23)
    private void requestForPermission() {
        requestPermissions(
				RequestPermissionHelper.XSharePermission.CAMERA.getPermissions()
				,RequestPermissionHelper.XSharePermission.CAMERA.getRequestCode());
    }

	/**
	 * The camera writes the photo to the profile picture file given as EXTRA_OUTPUT, and
	 * onActivityResult reads the same path back. A disk-space or IO error while getting the path
	 * shows a file-system toast and starts no camera.
	 */
	public void captureImageFromCamera() {
		Intent capturePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File uploadDirectory = XSFileUtils
					.getProfilePicFilePath(mAppContext);
			capturePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(uploadDirectory));
			startActivityForResult(capturePhotoIntent,
					CAPTURE_IMAGE_RESULTS);
		} catch (NoDiskSpaceException e) {
			String msg = APIStub.getErrorMessage(mAppContext,
					APIStub.GeneralError.ERROR_FILE_SYSTEM);
			Toast toast = Toast.makeText(mAppContext, msg,
					Toast.LENGTH_LONG);
			toast.show();
		} catch (DiskIOException e) {
			String msg = APIStub.getErrorMessage(mAppContext,
					APIStub.GeneralError.ERROR_FILE_SYSTEM);
			Toast toast = Toast.makeText(mAppContext, msg,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Called with the clicked view; whether bytes are found decides if the popup offers the remove
	 * item.
	 */
	public void fetchImage(View v) {
		new FetchImageAsynch(mAppContext, v)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void setDefaultInitialText(){
		// A task may finish after the fragment has left its activity; getResources and getActivity
		// need it attached, so nothing is drawn in that case.
		if (isAdded() && !isDetached() && !isRemoving()) {
			TextDrawable.IBuilder builder = TextDrawable
					.builder()
					.beginConfig()
					.withBorder(2)
					.textColor(
							getResources().getColor(R.color.Gray))
					.useFont(
							XfinityFontProvider.getFont(
									mAppContext,
									XfinityFontProvider.REGULAR))
					.endConfig();
			// Builds a round icon from the initial of the mapped uid: gray text, a transparent
			// fill and a gray border of width 2.
			TextDrawable initials = builder
					.buildRound(
							XSStringUtils.getInitial(EStub
									.getMappedUid(getActivity())),
							getResources().getColor(
									android.R.color.transparent),
							getResources().getColor(
									R.color.Gray));
			profileData.setIcon(initials);
		}
	}

	public void editPicture(View v, byte[] imageByte) {

		PopupMenu popupMenu = new PopupMenu(mAppContext,
				v);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.profile_menu, popupMenu.getMenu());

		// The remove item is offered only when stored image bytes were found.
		if (imageByte == null) {
			popupMenu.getMenu().findItem(R.id.remove).setVisible(false);
		} else {
			popupMenu.getMenu().findItem(R.id.remove).setVisible(true);
		}

		popupMenu.setOnMenuItemClickListener(SettingsScreenFragment.this);
		popupMenu.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving the current icon in place.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case LOAD_IMAGE_RESULTS:

				if (data != null) {
					Uri profileimage = data.getData();
					createProfileImage(profileimage, false);
				}
				break;

			case CAPTURE_IMAGE_RESULTS:
				// A camera result carries no URI here, so the picture is read from the path passed
				// as EXTRA_OUTPUT, with isFromCamera set to true for ImageUtils.
				Uri imageUri = null;
				try {
					File imageFile = XSFileUtils
							.getProfilePicFilePath(mAppContext);
					imageUri = Uri.fromFile(imageFile);
					createProfileImage(imageUri, true);
				} catch (NoDiskSpaceException | DiskIOException e) {
					String msg = APIStub.getErrorMessage(mAppContext,
							APIStub.GeneralError.ERROR_FILE_SYSTEM);
					Toast toast = Toast.makeText(mAppContext, msg,
							Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			}
		}
	}

	/**
	 * A null URI does nothing. Otherwise the icon stays cleared until SaveImageAsynch finishes,
	 * and it stays empty if the save fails.
	 */
	private void createProfileImage(Uri imageuri, boolean isFromCamera) {
		if (imageuri != null) {
			profileData.setIcon(null);
			new SaveImageAsynch(mAppContext, imageuri, isFromCamera)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG,"In onRequestPermission Result. RequestCode:" + requestCode);
		// Maps the request code back to its permission group; a grant starts a capture only for
		// the camera code.
		RequestPermissionHelper.XSharePermission xPermission = RequestPermissionHelper.XSharePermission.getPermission(requestCode);
		if (PermissionUtil.verifyPermissions(grantResults)) {
			Log.d(TAG, " Permission granted");
			if (xPermission != null) {
				if (RequestPermissionHelper.XSharePermission.CAMERA.getRequestCode() ==
						xPermission.getRequestCode()) {
					captureImageFromCamera();
				}
			}
		} else {
			Log.d(TAG, "Permission denied");
			handlePermissionDenial(xPermission);
		}
	}
	/**
	 * Every denial is logged to analytics; a toast appears only for permissions marked critical.
	 */
	private void handlePermissionDenial(RequestPermissionHelper.XSharePermission xPermission){

		logPermissionDenial(xPermission);

		if(xPermission.isCritical()) {
			Toast.makeText(mAppContext,R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
		}
	}
	private void logPermissionDenial(RequestPermissionHelper.XSharePermission xPermission) {
		// Arrays.toString joins the permission names like [a, b] for the event attribute.
		final String permit = Arrays.toString(xPermission.getPermissions());
		final AnalyticsData.Event eventData = AnalyticsData.Event.PERMISSION_DENIED;
		// PERMISSION_DENIED is a static member, so the attributes set here stay on that shared
		// object until the next call replaces them.
		eventData.setAttributes(new AnalyticsData.AttributeBundler()
				.with("permit", permit)
				.with("traceId", XTaskTracker.getTrackerId())
				.build());
		Log.d(TAG, " Permission denied :: " + eventData.toString());
		XShareAnalytics.logEventData(mAppContext, eventData);
	}

}
