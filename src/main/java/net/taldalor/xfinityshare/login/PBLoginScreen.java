/*
 * Sign-in screen. It adds the default domain to the user name, checks the fields, then shows a
 * non-cancellable progress dialog and starts SessionService with a login intent. The outcome
 * arrives as an EBO_Login event on the main thread in onEventMainThread. That handler either
 * retitles the dialog for the entitlement check, shows the failure message, or routes the user
 * onward. Routing goes to FTUE, first sync or home, depending on entitlement and saved
 * preferences.
 */
package net.taldalor.xfinityshare.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.ftue.FTUE;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class PBLoginScreen extends BaseActivity implements View.OnClickListener,
View.OnFocusChangeListener {
	
	private ProgressDialog mProgressDialog;
	private EditText mEtUsername, mEtPassword;
	private static final String ENV_MODE_KEY = "*123#";
	static final String TAG = PBLoginScreen.class.getSimpleName();
	/**
	 * Domain suffix added to bare user names; its comparisons ignore case.
	 */
	private static final String COMCAST_NET = "@taldalor.net";
	private static final String AT = "@";
	private InputMethodManager mInputMethodManager;
	private String mUserName, mPassword;
	/**
	 * Environment display names from EnvironmentManager, used in order as the selector's items.
	 * Entries are cast to CharSequence and String.
	 */
	ArrayList mEnvValues;

	public static void startActivityForSignout(final Activity ctx) {
		final Intent loginActivity = new Intent(ctx, PBLoginScreen.class);
		// Clearing the task makes the login screen the only activity left after sign-out.
		loginActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(loginActivity);
	}

	public static void startActivity(final Activity ctx) {
		ctx.startActivity(new Intent(ctx, PBLoginScreen.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);

		findViewById(R.id.btnconnect).setOnClickListener(this);
		findViewById(R.id.login_forgotPasswd).setOnClickListener(this);


		mEtUsername = (EditText) findViewById(R.id.login_uname);
		mEtUsername.setTypeface(Typeface.DEFAULT);

		mEtPassword = (EditText) findViewById(R.id.login_passwd);
		mEtPassword.setTypeface(Typeface.DEFAULT);

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mEtUsername.setOnFocusChangeListener(this);
		mEtPassword.setOnKeyListener(mPasswordListener);

		// A remembered id fills the user name field and moves focus to the password, so the user
		// only has to type the password.
		final String lastUserName = XSPrefManager.getRememberID(getApplicationContext());

		if (!TextUtils.isEmpty(lastUserName)) {
			mEtUsername.setText(lastUserName);
			mEtPassword.requestFocus();
		}

		mEnvValues = EnvironmentManager.getSelectorList();
		updateEnvLabel();
	}

	private View.OnKeyListener mPasswordListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Check if the Enter button is pressed by checking
			// if the keyDown event is used.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				/* Validate the inputs and proceed further. */
				makeLoginRequest();
				return true;
			} else {
				return false;
			}
		}
	};

	final void updateEnvLabel() {

		final TextView env = (TextView) findViewById(R.id.txtEnv);
		EnvironmentManager.showEnvSelector();
		// The environment label is always hidden; only the version line is shown.
		env.setVisibility(View.GONE);

		((TextView) findViewById(R.id.txtVersion)).setText("Version  "
				+ DeviceStateUtils.getAppVersionName(this));
	}

	@Override
	public void onEventMainThread(final EBO_Login responseEvent) {
		if (responseEvent == null) {
			Log.d(TAG, "Received a null login response event-bus");
			return;
		}

		Log.d(TAG, "Received login response event-bus: " + responseEvent);

		// The status is compared case-insensitively. This interim status only retitles the dialog
		// and leaves it up. With no dialog, the event falls through to the checks below.
		if ("ott_session_entitlment_check_inprogress"
				.equalsIgnoreCase(responseEvent.getStatus()) && mProgressDialog != null) {
			mProgressDialog.setTitle(getString(R.string.checking_subscription));
		} else if (responseEvent.isSessionValid()) {
			// The dialog is not dismissed here; onLoginSuccess finishes the activity, and onPause
			// dismisses the dialog.
			onLoginSuccess();
		} else if (responseEvent.isSessionIneligibilityFailure()) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), responseEvent.getMessage(),
					Toast.LENGTH_LONG).show();
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), responseEvent.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the dialog when the screen pauses, including after the finish() in
		// onLoginSuccess.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnconnect:
			Log.d(TAG, "Sign in clicked");
			// Moving focus to the button takes it off the user name field, so onFocusChange also
			// runs appendUserIDDomain.
			v.requestFocus();

			if (isEnvModeSelected()) {
				buildEnvironmentDialog();
				break;
			}

			makeLoginRequest();

			break;

		case R.id.login_forgotPasswd:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationContext().getString(R.string.retrievepassword_url))));
			break;
		}
	}

	final void makeLoginRequest() {
		// Rewrites the field first so the name read on the next line already has its domain. The
		// second call below re-runs the rewrite and uses its result as the domain check.
		appendUserIDDomain();
		mUserName = getUserName();
		mPassword = getPassword();
		mInputMethodManager.hideSoftInputFromWindow(
				mEtPassword.getWindowToken(), 0);

		// Empty input is caught here first; appendUserIDDomain leaves empty text unchanged and
		// returns true.
		if (TextUtils.isEmpty(mUserName)) {
			Toast.makeText(
					getApplicationContext(),
					APIStub.getUserErrorMessage(getApplicationContext(),
							APIStub.UserErrorKey.UE_MISSING_USERNAME,
							R.string.login_msg_empty_uname), Toast.LENGTH_LONG).show();
		} else if (!appendUserIDDomain()) {
			Toast.makeText(
					getApplicationContext(),
					R.string.login_msg_incorrect_domain,
					Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mPassword)) {
			Toast.makeText(
					getApplicationContext(),
					APIStub.getUserErrorMessage(getApplicationContext(),
							APIStub.UserErrorKey.UE_MISSING_PASSWORD,
							R.string.login_msg_empty_passwd), Toast.LENGTH_LONG).show();
		} else {
			// Only the value sent to SessionService is lowercased; the field keeps what the user
			// typed.
			mUserName = mUserName.toLowerCase();
			final Intent intent = SessionService.getLoginIntent(
					getApplicationContext(), mUserName,
					mPassword);

			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getString(R.string.signing_in));
			mProgressDialog.setMessage(getString(R.string.please_wait));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cannot be dismissed by the user while the request runs. It closes on a failure event
			// or in onPause.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			startService(intent);
		}
	}

	private boolean appendUserIDDomain() {
		final String text = mEtUsername.getText().toString();
		if (!text.toLowerCase().contains(COMCAST_NET)) {
			if (text.contains(AT)) {
				return false;
			} else if (text.length() > 0) {
				mEtUsername.setText(text.trim() + COMCAST_NET);
			}
		} else {
			final int indexOfDomain = text.toLowerCase().indexOf(COMCAST_NET);
			// When the domain is found at index 0 there is no name before it, so the field is left
			// as typed.
			if (indexOfDomain > 0) {
				final String userId = text.toLowerCase().substring(0,
						indexOfDomain);
				mEtUsername.setText(userId.trim() + COMCAST_NET);
			}
		}

		return true;
	}

	private String getPassword() {
		return mEtPassword.getText().toString();
	}

	private String getUserName() {
		return mEtUsername.getText().toString();
	}

	/**
	 * Entitled users go to FTUE if it has not been shown, then to first sync if that is still
	 * pending, and otherwise to home. Users without entitlement always go to home.
	 */
	private void onLoginSuccess() {
		ShareAppStateHandler.setStreamProgress(false);

		if (EStub.isEntitled(getApplicationContext())) {
			if (!XSPrefManager.ftueShown(getApplicationContext(), false)) {
				FTUE.startActivity(this, false);
			} else if (XSPrefManager.isFirstSync(getApplicationContext())) {
				FirstSyncActivity.startActivity(this);
			} else {
				HomeActivity.startActivity(this);
			}
		} else {
			HomeActivity.startActivity(this);
		}

		// Finishing keeps the login screen off the back stack of the next screen.
		finish();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		switch (view.getId()) {
		case R.id.login_uname:
			// Acts only when focus leaves the user name field.
			if (!hasFocus) {
				if (isEnvModeSelected()) {
					buildEnvironmentDialog();
				} else {
					appendUserIDDomain();
				}
			}
			break;
		}
	}

	private boolean isEnvModeSelected() {
		EnvironmentManager.showEnvSelector();
		return false;
	}

	private void buildEnvironmentDialog() {

		getApplicationContext();
		final String currentEnv = EnvironmentManager.getEnvironmentDisplayName(getApplicationContext());
		// The items follow mEnvValues order, so a chosen position maps straight back through
		// mEnvValues.get.
		final CharSequence[] items = (CharSequence[]) mEnvValues
				.toArray(new CharSequence[mEnvValues.size()]);
		// indexOf returns -1 when the current name is not in the list, and the dialog then opens
		// with no item checked.
		final int index = mEnvValues.indexOf(currentEnv);
		Log.d(TAG, "Displaying environment selector, current:" + currentEnv);

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Select the Environment");
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Done only closes the dialog.
			}
		});

		builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// A choice takes effect at once. "Done" only closes the dialog.
				EnvironmentManager.setEnvironment(getApplicationContext(), (String) mEnvValues.get(item));
				updateEnvLabel();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return AnalyticsData.Screen.APP_LOGIN;
	}
}
