/*
 * Shows a web sign-in page in a WebView, takes the authorization code from the redirect, and hands
 * it to a session service; the login result returns as an event-bus object handled on the main
 * thread. loadWebView builds the login URL and puts it, URL-encoded, as the continue parameter of
 * a logout URL, so the page signs out first and then lands on login. WebViewController tracks page
 * loads: an error sets mErrorOccured, which onPageFinished turns into retry mode; otherwise the
 * page is shown and any remembered user ID is filled in. The splash, web view and retry layouts
 * share one progress dialog across page loading and the login request.
 */
package net.taldalor.xfinityshare.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.constants.SCodes;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.scheduler.DailyTaskAlarmReceiver;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.ImageView_PBA;

public class CIMAWebLogin extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CIMAWebLogin.class.getSimpleName();

    private static final String VERSION = "Version ";
    /**
     * Message code sent to WebViewController's handler to switch to retry mode; the handler
     * ignores the value and always switches.
     */
    private static final int SHOW_RETRY_MODE = 0;
    private static final String LOGIN_DLG_TAG = "login";
    private static final String UTF_8_ENCODING = "UTF-8";

    private LinearLayout mLytRetry;
    private LinearLayout mLytSplash;
    private FrameLayout mLytWebView;
    /**
     * Set by shouldOverrideUrlLoading from the redirect's "code" query parameter, then read by
     * makeLoginRequest.
     */
    private String mAuthCode;
    private WebView mWVLoginPageBrowser;
    /**
     * Set when the network is down at page start or the WebView reports an error, and read in
     * onPageFinished. Only the retry click resets it.
     */
    private boolean mErrorOccured = false;
    /**
     * Tells onPageFinished to clear history and cache after a successful reload started by retry,
     * so back navigation cannot return to the failed page.
     */
    private boolean mRetryClicked = false;

    /**
     * Only its scheme is used, to recognise the redirect that carries the auth code.
     */
    private Uri mRedirectURI;
    /**
     * A null value means no dialog is showing. showProgressDialog and dismissProgressDialog keep
     * this true, so a second dialog is never stacked.
     */
    private ProgressDialog mProgressDialog;
    private ArrayList<String> mEnvValues;
    /**
     * Filled only by updateBuildVersion and shown as a toast when the environment selector is
     * tapped.
     */
    private String mBuildVersion;
    private ImageView_PBA mEnvSelector;

    /**
     * Use this method to start login activity
     *
     * @param context calling activity context
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CIMAWebLogin.class);
        // CLEAR_TASK together with NEW_TASK empties the existing task, so login becomes its only
        // activity and back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cima_web_login);
        mLytSplash = (LinearLayout) findViewById(R.id.lytLoginSplash);
        mLytRetry = (LinearLayout) findViewById(R.id.lytLoginRetry);

        mLytRetry.setOnClickListener(this);
        mLytWebView = (FrameLayout) findViewById(R.id.flytCIMAWebView);
        mWVLoginPageBrowser = (WebView) findViewById(R.id.wvCIMAWebLoginPage);
        // clean the cache and history.
        mWVLoginPageBrowser.clearCache(true);
        mWVLoginPageBrowser.clearHistory();

        // ensure that third party cookies are not blocked
        if (!DeviceStateUtils.isDevicePreLollipop()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWVLoginPageBrowser, true);
        }
        // JavaScript is needed both by the sign-in page and by onPageFinished, which fills the
        // user field through a javascript: URL.
        mWVLoginPageBrowser.getSettings().setJavaScriptEnabled(true);
        mWVLoginPageBrowser.setWebViewClient(new WebViewController());

        // parse the redirect uri
        mRedirectURI = Uri.parse(getString(R.string.cima_redirect_uri));
        // Starts the first load while the splash layout is still visible. The page becomes visible
        // only when onPageFinished runs without an error.
        loadWebView();

        mEnvValues = EnvironmentManager.getSelectorList();
        mEnvSelector = (ImageView_PBA) this.findViewById(R.id.ivwEnvSelector);
        // When the selector is off, no click listener is set and mBuildVersion stays null.
        if (EnvironmentManager.showEnvSelector()) {
            mEnvSelector.setOnClickListener(this);
            updateBuildVersion();
        } else {
            mEnvSelector.setVisibility(View.GONE);
        }
    }

    private void makeLoginRequest() {
        // The service works in the background. Its outcome arrives as an EBO_Login in
        // onEventMainThread, which dismisses or retitles the dialog shown before this call.
        startService(SessionService.getLoginIntent(getApplicationContext(), mAuthCode));
    }

    private void showProgressDialog() {
        // onPageStarted may fire for each redirect, and this guard keeps those calls from creating
        // extra dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(getString(R.string.page_loading));
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();

            // reset member variable
            mProgressDialog = null;
        }
    }

    private void loadWebView() {
        // When offline, no load is attempted: a toast is shown and the retry layout takes over.
        if (!DeviceStateUtils.isNetworkAvailable(getApplicationContext())) {
            String errMsg = SCodes.NO_NETWORK_ERROR.getMessage(getApplicationContext());
            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
            showActivityInRetryMode();
        } else {
            StringBuilder loginUrl = null;
            StringBuilder logoutUrl = null;
            try {

                // Login page URL
                ServiceRequestURL loginSRUrl = APIStub.getURLBuilder(
                        getApplicationContext(), APIStub.APIName.CIMA_WEB_LOGIN).createNew();
                // Example result: "<login url>?client_id=<app
                // id>&response_type=code&redirect_uri=<redirect uri>", with the redirect URI
                // appended as is.
                if (!TextUtils.isEmpty(loginSRUrl.getUrl())) {
                    loginUrl = new StringBuilder(loginSRUrl.getUrl());
                    loginUrl.append("?client_id=").append(getString(R.string.cima_app_id));
                    loginUrl.append("&response_type=").append("code");
                    loginUrl.append("&redirect_uri=").append(getString(R.string.cima_redirect_uri));
                } else {
                    // fall back to the login URL template from resources
                    Log.w(TAG, "No login api mapping found in config table, should not happen");
                    String loginTemplate = getString(R.string.scr_cima_login);
                    loginUrl = new StringBuilder(loginTemplate
                            .replaceAll("\\{CIMA_LOGIN_APP_ID\\}", getString(R.string.cima_app_id))
                            .replaceAll("\\{LOGIN_REDIRECT\\}", getString(R.string.cima_redirect_uri))
                    );
                }

                // Logout page URL
                ServiceRequestURL logoutSRUrl = APIStub.getURLBuilder(
                        getApplicationContext(), APIStub.APIName.CIMA_WEB_LOGOUT).createNew();

                // The whole login URL is encoded so its own ?, = and & stay inside one continue
                // value; for example "a?b=c&d" becomes "a%3Fb%3Dc%26d".
                if (!TextUtils.isEmpty(logoutSRUrl.getUrl())) {
                    logoutUrl = new StringBuilder(logoutSRUrl.getUrl());
                    // Continue URL should be encoded before sending to the WS
                    logoutUrl.append("?continue=").append(
                            URLEncoder.encode(loginUrl.toString(), UTF_8_ENCODING)
                    );
                } else {
                    // fall back to the logout URL template from resources
                    Log.w(TAG, "No logout api mapping found in config table, should not happen");
                    String logoutTemplate = getString(R.string.scr_cima_logout);
                    logoutUrl = new StringBuilder(logoutTemplate
                            .replaceAll("\\{URL_ENCODE_CIMA_LOGIN\\}",
                                    URLEncoder.encode(loginUrl.toString(), UTF_8_ENCODING)));
                }

                Log.d(TAG, "Web view url:" + logoutUrl);
                // The logout URL, not the login URL, is loaded, so any existing web session is
                // ended before the page redirects to sign-in.
                mWVLoginPageBrowser.loadUrl(logoutUrl.toString());
            } catch (Exception ex) {
                // Any failure while building or loading the URLs is only logged, and the layouts
                // stay as they were.
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Receives WebView page events and drives the layout changes, the progress dialog and the
     * capture of the auth code.
     */
    public class WebViewController extends WebViewClient {

        /**
         * Created on the main thread during onCreate, so the switch to retry mode runs later in
         * the main message loop and not inside the WebView callback.
         */
        private final Handler showRetryModeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showActivityInRetryMode();
            }
        };

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, String.format("Started loading url : %s", url));
            Log.d(TAG, "error occured " + mErrorOccured);

            // When offline, only the flag is set here. onPageFinished sees it and switches to
            // retry mode.
            if (!DeviceStateUtils.isNetworkAvailable(CIMAWebLogin.this.getApplicationContext())) {
                mErrorOccured = true;
            } else {
                hideSoftKeyboard(view);

                // The first load runs under the splash layout with the web layout hidden, so no
                // dialog appears for it. Later loads inside the visible page do show one.
                if (mLytWebView.isShown()) {
                    showProgressDialog();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri url_uri = Uri.parse(url);
            boolean ret = false;

            // Any URL whose scheme matches the redirect URI's scheme is intercepted. Loading
            // stops, the code is read, and the login request starts with the dialog showing.
            if (url_uri.getScheme().equalsIgnoreCase(mRedirectURI.getScheme())) {
                ret = true;
                view.stopLoading();

                //obtain the auth code
                mAuthCode = url_uri.getQueryParameter("code");

                // make a login request
                Log.d(TAG, "Received the auth code");
                showProgressDialog();
                makeLoginRequest();
            } else {
                // Other URLs fall back to WebViewClient's default handling, which lets the WebView
                // load them itself.
                ret = super.shouldOverrideUrlLoading(view, url);
            }

            return ret;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "Received error, code:" + errorCode + ", desc: " +
                    description + ", url: " + failingUrl);

            // The flag makes the next onPageFinished show retry mode instead of the failed page.
            mErrorOccured = true;
            // stop loading the failing page
            view.stopLoading();

            // show error message
            String errMsg = getString(R.string.error_session_invalid);
            // Timeout, DNS lookup and connect failures show the no-network message and are not
            // reported to analytics. Every other error shows the session-invalid message and is
            // logged.
            if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
                errMsg = SCodes.NO_NETWORK_ERROR.getMessage(getApplicationContext());
            } else {
                // analytics
                logErrorAnalytics(errorCode, description, failingUrl);
            }
            Toast.makeText(CIMAWebLogin.this.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, String.format("Finished loading url : %s", url));
            if (!mErrorOccured) {
                Log.d(TAG, "loading...." + mErrorOccured);
                String rememberedUser = XSPrefManager.getRememberID(getApplicationContext());
                if (!TextUtils.isEmpty(rememberedUser)) {
                    // escape the ID so it stays inside the quoted JavaScript string
                    String escapedUser = rememberedUser.replace("\\", "\\\\").replace("'", "\\'");
                    //Javascript to update the HTML textbox with the remembered ID
                    view.loadUrl("javascript: document.getElementById('user').value='" +
                            escapedUser + "';void(0);");
                    //Resetting Remembered ID to Empty because we have set already
                    XSPrefManager.setRememberID(getApplicationContext(), "");
                }
                showActivityInWebViewMode();
                if (mRetryClicked) { //if page is loaded after retry is clicked in Webview mode, cache is cleared.
                    view.clearHistory();
                    view.clearCache(true);
                    mRetryClicked = false;
                    Log.d(TAG, "Cleared History.");
                }
            } else {
                // Posted through the handler so the layout changes after this callback returns.
                showRetryModeHandler.sendEmptyMessage(SHOW_RETRY_MODE);
            }
            // When the finished URL has the redirect scheme, the login request is still running,
            // so the dialog stays open until onEventMainThread handles the result.
            if (!Uri.parse(url).getScheme().equalsIgnoreCase(mRedirectURI.getScheme())) {
                dismissProgressDialog();
            }
        }

        private void hideSoftKeyboard(View view) {
            // Requires the WebView's context to be an Activity, as it is here.
            InputMethodManager imm = (InputMethodManager) ((Activity) view.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


    }

    /**
     * The httpStatusCode parameter receives the WebViewClient error code from onReceivedError, and
     * it is recorded under both "rc" and "err".
     */
    private void logErrorAnalytics(int httpStatusCode, String descr, String url) {
        AnalyticsData.UserError error = AnalyticsData.UserError.ERROR;
        AnalyticsData.AttributeBundler req = new AnalyticsData.AttributeBundler();
        req.with("rc", String.valueOf(httpStatusCode));
        req.with("api", "CIMA Web Login");
        req.with("mt", "text/html"); // mime type
        req.with("err", String.valueOf(httpStatusCode));
        req.with("serv", "CIMA");
        req.with("resp", descr);
        req.with("url", "GET" + "  " + url);
        error.setAttributes(req.build());

        XShareAnalytics.logUserError(getApplicationContext(), error);
    }

    @Override
    public void onEventMainThread(EBO_Login login) {
        if (login == null) {
            Log.d(TAG, "Received a null login response event-bus");
        } else {
            Log.d(TAG, "Received login response event-bus: " + login.toString());
            if (login.isInProgressButTokenRenewed()) {
                // reset progress bar as login request was holding up while
                // token was renewed
                if (mProgressDialog != null) {
                    mProgressDialog.setTitle(getString(R.string.checking_subscription));
                }
            } else if (login.isSessionValid()) { // if login is successful
                // onLoginSuccess dismisses the dialog itself.
                onLoginSuccess();
            } else {
                if (login.isSessionIneligibilityFailure()) {
                    dismissProgressDialog();

                    DialogBuilder.createBuilder(getSupportFragmentManager())
                            .setButtonLabels(new int[]{R.string.ok})
                            .setCancellable(false)
                            .setTitle(R.string.error)
                            .setMessage(login.getMessage())
                            .show(getApplicationContext(), TAG);

                } else if (login.isClientSunset()) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), login.getMessage(), Toast.LENGTH_LONG).show();
                    LogoutService.startLogout(getApplicationContext(), false, true);
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), login.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The next screen is started before finish. If navigateNextScreen throws IOException, sign-in
     * logging and finish are skipped and only the dialog is dismissed, so the user stays on this
     * screen.
     */
    private void onLoginSuccess() {
        try {
            ShareAppStateHandler.setStreamProgress(false);
            navigateNextScreen();
            logSignIn(getApplicationContext());
            finish();
            dismissProgressDialog();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            dismissProgressDialog();
        }
    }

    /**
     * Checks run in order and the first match wins: EULA screen, then first sync, then a new
     * login, which also marks the activity feed dirty before first sync, then home.
     */
    private void navigateNextScreen() throws IOException {
        // ensure daily task schedule on session sign-in
        DailyTaskAlarmReceiver.rescheduleDailyTaskAlarm(getApplicationContext());
        // navigation control
        if (TOCActivity.isShowEulaScreen(getApplicationContext(), true)) {
            TOCActivity.startActivityAsNewTask(this);
        } else if (XSPrefManager.isFirstSync(getApplicationContext())) {
            FirstSyncActivity.startActivity(this);
        } else if (SessionService.isNewLogin()) {
            Log.d(TAG, "New Login ...");
            XSPrefManager.setActivityFeedFlagAsDirty(getApplicationContext());
            FirstSyncActivity.startActivity(this);
        } else {
            HomeActivity.startActivity(this);
        }
    }

    private void logSignIn(Context ctx) {
        // set analytics user id
        AnalyticsData.UserData userData = new AnalyticsData.UserData();
        userData.setID(XSPrefManager.getUserID(ctx));
        userData.setRoutingId(XSPrefManager.getRoutingID(ctx));
        // Gives analytics the stored user and routing IDs before the sign-in event below is
        // logged.
        XShareAnalytics.setUserInfo(getApplicationContext(), userData);

        // log account sign in
        AnalyticsData.Event loggedInEvent = AnalyticsData.Event.LOGGED_IN;
        AnalyticsData.AttributeBundler b = new AnalyticsData.AttributeBundler();
        b.with("traceId", XTaskTracker.getTrackerId());
        loggedInEvent.setAttributes(b.build());
        XShareAnalytics.logEventData(ctx, loggedInEvent);

        // log environment
        XShareAnalytics.setEnvironmentInfo(ctx, EnvironmentManager.getEnvironment(ctx));
    }

    @Override
    public void onClick(View v) {
        // loadWebView only queues the load, so the flags reset after it still apply before the
        // page callbacks run. If the device is offline, loadWebView shows retry mode again.
        if (v.getId() == mLytRetry.getId()) {
            Log.d(TAG, "Retry page option clicked");
            showActivityInSplashMode();
            loadWebView();
            mErrorOccured = false;
            mRetryClicked = true;
        } else if (v.getId() == mEnvSelector.getId()) {
            Log.d(TAG, "Environment option clicked");
            buildEnvironmentDialog();
            // This click is registered only when the selector is enabled, and onCreate then fills
            // mBuildVersion first.
            Toast.makeText(getApplicationContext(), mBuildVersion, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method is needed to handle the back button on the WebView
     */
    @Override
    public void onBackPressed() {
        // exit the activity if cannot go back
        if (mWVLoginPageBrowser.isShown() && mWVLoginPageBrowser.canGoBack()) {
            // Goes back inside the sign-in pages first, and leaves the activity only when there is
            // no page history.
            mWVLoginPageBrowser.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        return AnalyticsData.Screen.APP_LOGIN;
    }


    private void buildEnvironmentDialog() {
        int selectedIndex = 0;
        CharSequence items[] = null;
        String curEnv = EnvironmentManager.getEnvironmentDisplayName(getApplicationContext());

        items = mEnvValues.toArray(new CharSequence[mEnvValues.size()]);
        // If the current environment's name is not in the list, such as "Unknown", indexOf returns
        // -1 and no item starts checked.
        selectedIndex = mEnvValues.indexOf(curEnv);

        Log.d(TAG, "Displaying environment selector, current:" + curEnv);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select the Environment");
        // AlertDialog closes itself on a button click, so the empty listener is enough for Done.
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss the Dialog
            }
        });

        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int item) {
                Log.d(TAG, "Environment selected, item: " + item);
                // Each tap applies the environment at once, off the main thread, while the dialog
                // stays open until Done.
                new ChangeEnvironmentTask(getApplicationContext()).execute(mEnvValues.get(item));

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void updateBuildVersion() {
        // Builds "Version <versionName> | <environment name>". The environment part is added only
        // when the selector is enabled.
        StringBuilder sbStr = new StringBuilder(64);
        sbStr.append(VERSION);

        try {
            sbStr.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            if (EnvironmentManager.showEnvSelector()) {
                sbStr.append(" | ").append(EnvironmentManager.
                        getEnvironmentDisplayName(getApplicationContext()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package info lookup fails.
            sbStr.append(getResources().getString(R.string.app_version));
        }

        mBuildVersion = sbStr.toString();
    }

    /**
     * Saves the chosen environment off the main thread, then refreshes mBuildVersion on the main
     * thread so the next tap on the selector shows the new name.
     */
    private class ChangeEnvironmentTask extends AsyncTask<String, Void, Void> {

        private Context context = null;

        // constructor
        public ChangeEnvironmentTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            String newEnv = params[0];

            EnvironmentManager.setEnvironment(context, newEnv);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            //Re-load the Build version with new env
            updateBuildVersion();

        }
    }

    //This method is called in below scenarios
    //1: If Page is loading fresh
    //2: After error occured while loading page, if clicked on Retry
    private void showActivityInWebViewMode() {
        mWVLoginPageBrowser.setVisibility(View.VISIBLE);
        mLytWebView.setVisibility(View.VISIBLE);
        mLytSplash.setVisibility(View.GONE);
        mLytRetry.setVisibility(View.GONE);
    }

    private void showActivityInSplashMode() {
        mWVLoginPageBrowser.setVisibility(View.GONE);
        mLytWebView.setVisibility(View.GONE);
        mLytSplash.setVisibility(View.VISIBLE);
        mLytRetry.setVisibility(View.GONE);
        // Each mode change also closes the progress dialog, since no page or login request is in
        // progress while the splash is showing.
        dismissProgressDialog();
    }

    private void showActivityInRetryMode() {
        mWVLoginPageBrowser.setVisibility(View.GONE);
        mLytWebView.setVisibility(View.GONE);
        mLytSplash.setVisibility(View.GONE);
        mLytRetry.setVisibility(View.VISIBLE);
        // The retry layout is the only visible one, and its click handler in onClick reloads the
        // page.
        dismissProgressDialog();
    }

}
