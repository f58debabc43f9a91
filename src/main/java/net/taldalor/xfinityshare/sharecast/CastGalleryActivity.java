/*
 * Hosts CastGalleryFragment and ties it to a cast session owned by the bound Cast2TVService.
 * onStart binds the service; once connected, the activity registers as the cast event listener, or
 * goes home if no session is live. onStop ends the session only while isHomePressed is still set,
 * then unbinds. Session callbacks may arrive off the UI thread, so their dialogs are posted with
 * runOnUiThread. An invalid-credentials error starts a silent login whose EBO_Login result
 * restarts the session for the static mDeviceID. endSession raises shouldIgnoreSessionEnd so that
 * the service's following onSessionEnd callback is swallowed instead of showing the end dialog.
 */
package net.taldalor.xfinityshare.sharecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.WindowManager;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * {@link DetailsActivity} subclass for hosting {@link CastGalleryFragment}.
 */
public class CastGalleryActivity extends DetailsActivity implements WebRTCCallbacks {

	private final static String TAG = CastGalleryActivity.class
	.getSimpleName();

	/**
	 * Intent extra that carries the GalleryFragment.MODE; the fragment reads it from its arguments
	 * in onAttach.
	 */
	public static final String EXTRA_MODE = "net.taldalor.xfinityshare.gallery.MODE";

	/**
	 * The two request codes tell onDialogPositiveBtnClick which dialog's OK button was pressed.
	 */
	private static final int END_DIALOG_REQUEST_CODE = 111;
	private static final int ERROR_DIALOG_REQUEST_CODE = 222;
	/**
	 * An error with this code is treated as expired credentials. It triggers a silent login
	 * instead of ending the session.
	 */
	private static final int ERROR_CODE_SDK_INVALID_CREDENTIALS = -101;
	private ProgressDialog dialog;
	/**
	 * While true, onStop ends the cast session. It is cleared by back, endSession, the end
	 * dialog's OK, and the fragment's Up or item click; onResume sets it to true again.
	 */
	private boolean isHomePressed = true;
	
	public boolean isHomePressed() {
		return isHomePressed;
	}

	public void setHomePressed(boolean isHomePressed) {
		Log.i(TAG, "+++++++ setHomePressed "+isHomePressed);
		this.isHomePressed = isHomePressed;
	}

	private Cast2TVService mService;
	private boolean mBound = false;
	/**
	 * After a local endSession, the next onSessionEnd only resets this flag. Without it, ending
	 * from this side would also pop the "session ended" dialog.
	 */
	private boolean shouldIgnoreSessionEnd = false;

	/**
	 * Static so that startActivity can store it before any instance exists; onEventMainThread
	 * reuses it to restart the session after a silent login. The last startActivity call wins for
	 * every instance.
	 */
	private static String mDeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_gallery);

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, so adding it again would stack a duplicate in the container.
		if (savedInstanceState == null) {
			CastGalleryFragment detailsFragment = new CastGalleryFragment();
			detailsFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, detailsFragment).commit();
		}

		/* Add no screen saver (keep display on) flag */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int itemId = item.getItemId();
		boolean onOptionsItemSelected = false;

		switch (itemId) {
		// Up is forwarded to the fragment, which clears isHomePressed and finishes the activity.
		// It is always reported as handled, even if no CastGalleryFragment is found.
		case android.R.id.home: {
			Fragment f = getSupportFragmentManager().findFragmentById(
					R.id.container);
			if (f instanceof CastGalleryFragment) {
				f.onOptionsItemSelected(item);
			}
			onOptionsItemSelected = true;
			break;
		}
		default:
			onOptionsItemSelected = super.onOptionsItemSelected(item);
			break;

		}
		return onOptionsItemSelected;
	}

	public static Intent requestIntent(final Context context, String deviceID,
			final GalleryFragment.MODE mode) {

		final Intent intent = new Intent(context, CastGalleryActivity.class);
		intent.putExtra(EXTRA_MODE, mode);
		intent.putExtra(CastGalleryFragment.EXTRA_DEVICE_ID, deviceID);
		return intent;
	}

	/**
	 * Starts the cast gallery for the given device and gallery mode.
	 */
	public static void startActivity(final Activity activity, String deviceID,
			final GalleryFragment.MODE mode) {

		// The device ID goes both into the static field and into the intent extras, where the
		// fragment receives it as an argument.
		mDeviceID = deviceID;
		final Intent intent = requestIntent(activity, deviceID, mode);
		activity.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "++++++ onBackPressed +++++++++");
		// Leaving via back clears the flag, so the following onStop keeps the cast session
		// running.
		isHomePressed = false;
		finish();
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return AnalyticsData.Screen.CAST_MEDIA_SELECTION_SCREEN;
	}

	@Override
	public void onSocketCreated() {

	}

	@Override
	public void onSessionEstablished(final String sessionId) {
		Log.i(TAG, String.format("+++ Session [%s] Started()", sessionId));

	}

	@Override
	public void onSessionEnd(final String sessionId) {
		Log.i(TAG, String.format("+++ Session [%s] Ended()", sessionId));
		// For a session ended elsewhere (flag false), the session is ended here and the dialog is
		// shown. Because endSession itself sets the flag, the next callback is then swallowed. For
		// a session ended here (flag true), only the flag is reset.
		if (!shouldIgnoreSessionEnd) {
			endSession();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createEndDialog();
				}
			});

		} else {
			shouldIgnoreSessionEnd = false;
		}
	}

	@Override
	public void onError(final String sessionId, final int errorCode,
			final String userErrorMsg) {

		Log.i(TAG, "+++ onError in Activity ++");
		// For expired credentials, a non-cancelable progress dialog covers the silent login. It is
		// dismissed in onEventMainThread when the login result arrives, or in onDestroy. Any other
		// error ends the session and shows the user message.
		if (errorCode == ERROR_CODE_SDK_INVALID_CREDENTIALS) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					dialog = new ProgressDialog(CastGalleryActivity.this);
					dialog.setIndeterminate(true);
					dialog.setCancelable(false);
					dialog.setMessage(getString(R.string.stream_connect_progress));
					dialog.show();
					startService(SessionService.getSilentLoginIntent(CastGalleryActivity.this));
				}
			});

		} else {
			endSession();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createErrorDialog(userErrorMsg);
				}
			});
		}
	}

	@Override
	public void onSessionAck(final String sessionId) {
		Log.i(TAG, String.format("+++ Session [%s] Ended()", sessionId));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground makes stopping the activity end the session again.
		isHomePressed = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
		Intent intent = new Intent(this, Cast2TVService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. mService is filled
		// asynchronously in onServiceConnected, so it can still be null when onStop runs.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		// This ends the session only when the screen is left some other way, such as the device
		// home button, with a session still connected.
		if(isHomePressed && mService != null && mService.isSessionConnected()){
			endSession();
		}
		// The bind made in onStart() is released even if the connection callback has not arrived
		// yet; the listener is dropped only while it is still this screen.
		if (mService != null)
			mService.unregisterCastEventListener(this);
		unbindService(mConnection);
		mBound = false;
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "++++++++  OnService Connected +++++++++++++++");
			// The cast to ShareCastServiceBinder means the service runs in this process and hands
			// back its own instance.
			Cast2TVService.ShareCastServiceBinder binder = (Cast2TVService.ShareCastServiceBinder) service;
			mService = binder.getService();
			mBound = true;
			// onBound may immediately finish the activity if the service has no connected session.
			onBound();

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// This is called only when the service connection is lost unexpectedly; mService keeps
			// its old reference.
			mBound = false;
			Log.i(TAG, "++++++++  OnService DisConnected +++++++++++++++");
			onUnbound();
		}
	};

	protected void onBound() {
		Log.i(TAG, "Bound to the service");
		mService.registerCastEventListener(this);
		// With no live session there is nothing to cast to, so the activity unregisters, opens
		// HomeActivity and finishes.
		if(!mService.isSessionConnected()){
			onUnbound();
			HomeActivity.startActivity(this);
			this.finish();
		}
	}

	protected void onUnbound() {
		Log.i(TAG, "Disconnected from Service");
		mService.unregisterCastEventListener(this);
	}

	protected Cast2TVService getShareCastProvider() {
		// Returns null while unbound, so callers check isBound before using the result.
		return mBound ? mService : null;
	}

	protected boolean isBound() {
		return mBound;
	}

	/**
	 * Does nothing except log when the service is not bound.
	 */
	public void startSession(String remoteId) {
		if (isBound()) {
			Log.i(TAG, "++++++++  startSession : Bound +++++++++++++++");
			getShareCastProvider().startPhotoSession(remoteId);
		} else {
			Log.i(TAG,
					"++++++++  startSession : NotBound +++++++++++++++");
		}
	}

	public void endSession() {
		if (isBound()) {
			// Clearing isHomePressed stops onStop from ending the session a second time.
			// shouldIgnoreSessionEnd swallows the onSessionEnd callback that the service sends
			// after this call.
			isHomePressed = false;
			shouldIgnoreSessionEnd = true;
			getShareCastProvider().endPhotoSession(true);
		}
	}

	private void createEndDialog() {
		// No dialog is shown once the activity is finishing.
		if (!isFinishing()) {
			DialogBuilder.createBuilder(
					getSupportFragmentManager())
					.setButtonLabels(new int[] { R.string.ok })
					.setCancellable(false)
					.setTitle(R.string.session_ended)
					.setMessage(getString(R.string.cast_ended))
					.setRequestCode(END_DIALOG_REQUEST_CODE)
					.show(this, TAG);
		}

	}
	
	private void createErrorDialog(final String userErrorMsg) {
		if (!isFinishing()) {
			DialogBuilder.createBuilder(
					getSupportFragmentManager())
					.setButtonLabels(new int[] { R.string.ok })
					.setCancellable(false)
					.setTitle(R.string.end)
					.setMessage(userErrorMsg)
					.setRequestCode(ERROR_DIALOG_REQUEST_CODE)
					.show(this, TAG);
		}

	}

	@Override
	public void onEventMainThread(final EBO_Login loginEBO) {
		super.onEventMainThread(loginEBO);
		// The silent-login progress dialog is dismissed on any login event, including a null one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// A valid session restarts casting to mDeviceID. A renewal failure or an ineligible user
		// ends the session. Any other state only dismisses the dialog.
		if (loginEBO == null) {
			Log.d(TAG, "Received a null login response event-bus");
		} else if (loginEBO.isSessionValid()) {
			Log.i(TAG,
					"+++++++++++++  Session is Valid : Renewal Done +++++++++++++++++");
			startSession(mDeviceID);

		} else if (loginEBO.isSessionRenewalFailure()) {
			Log.i(TAG,
					"+++++++++++++  Session is InValid :  Disconnecting the Cast session +++++++++++++++++");
			endSession();
			
		} else if (loginEBO.isSessionIneligibilityFailure()) {
			Log.i(TAG,
					"+++++++++++++  User not eligible :  Disconnecting the Cast session +++++++++++++++++");
			endSession();
		}
	}

	@Override
	public void onDialogPositiveBtnClick(
			DialogFragment dialog, int requestCode) {
		super.onDialogPositiveBtnClick(dialog, requestCode);
		switch (requestCode) {
		case END_DIALOG_REQUEST_CODE:
			Log.i(TAG, "+++++ createEndDialog OK Button +++++++");
			// The session has already ended, so the flag is cleared to keep onStop from ending it
			// again while the activity finishes.
			isHomePressed = false;
			HomeActivity.startActivity(this);
			this.finish();
			break;
		case ERROR_DIALOG_REQUEST_CODE:
			Log.i(TAG, "+++++ createErrorDialog OK Button +++++++");
			HomeActivity.startActivity(this);
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void logUserIntentToEndSession() {
		// Only when bound, the CAST_ENDED event is logged with the session ID as roomId and the
		// foreground task ID as traceId, before the caller ends the session.
		if(mBound) {
			String sessionId = getShareCastProvider().getSessionId();
			AnalyticsData.Event uiEvents = AnalyticsData.Event.CAST_ENDED;
			uiEvents.setAttributes(new AnalyticsData.AttributeBundler()
	                .with("roomId", sessionId)
	                .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
					.build());
			XShareAnalytics.logEventData(getApplicationContext(), uiEvents);

		}

	}

}
