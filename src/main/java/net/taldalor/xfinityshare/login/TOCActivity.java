/*
 * Shows the EULA text and records the user's answer, and its static isShowEulaScreen decides
 * whether the screen is needed. That check returns true when the EULA was never agreed to, or when
 * the agreed version is older than the server policy version and acceptance is forced. Agreeing
 * stores the policy version. When opened through startActivityAsNewTask, agreeing then goes on to
 * first sync or home; otherwise it sets RESULT_OK for the caller. Declining starts a logout. Both
 * buttons finish the screen.
 */
package net.taldalor.xfinityshare.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.policies.TOCPolicy;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.AudioUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.ThreadPoolExecutor;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class TOCActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TOCActivity.class.getSimpleName();

    /**
     * Intent extra saying who opened the screen. Without it, getIntExtra yields 0.
     */
    private static final String EXTRA_SOURCE = "extra_source";

    /**
     * Value put by startActivityAsNewTask. Agreeing then routes onward instead of returning a
     * result.
     */
    private static final int SOURCE_LOGIN = 1;

    private TOCPolicy mTOCPolicy;
    private int mSource;
    private TextView mTvwEula;
    private View mBtnAgree;
    private View mBtnDecline;

    private Toolbar mToolBar;
    private TextView_PBA mToolBarTitle;

    /**
     * Start the EULA screen as a new task
     */
    public static void startActivityAsNewTask(Context context) {
        Intent intent = new Intent(context, TOCActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Marks the launch as coming from login, so onClick routes to first sync or home.
        intent.putExtra(EXTRA_SOURCE, SOURCE_LOGIN);
        context.startActivity(intent);
    }

    /**
     * Example: agreed "1.2" against server "1.10" compares 2 with 10 numerically, so the result is
     * negative and the screen shows if forced. Equal versions, or an older server version, return
     * false.
     */
    public static boolean isShowEulaScreen(Context context, boolean forceEulaDownload)
            throws IOException {
        if (!XSPrefManager.hasUserAgreedToEula(context)) {
            Log.d(TAG, "Show eula screen, user has not yet agreed to eula");
            return true;
        }
        // check for version updates
        String appVersion = XSPrefManager.getEULAVersionAgreed(context);
        // An IOException from loading the policy propagates to the caller.
        final TOCPolicy policy = PolicyStub.getTermsAndConditionPolicy(context);

        final String serverVersion = policy.getVersion();
        // With no server version there is nothing to compare, so an agreed EULA is not shown
        // again.
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        // Versions are compared per dot-separated part, numerically when both parts are digits.
        if (XSStringUtils.compareVersions(appVersion, serverVersion) < 0) {
            // A newer version without force, from the argument or the policy, returns false, so
            // the earlier agreement still stands.
            if (forceEulaDownload || policy.isForceAcceptance()) {
                Log.d(TAG,
                        "Show eula screen, version change detected, app:" + appVersion + ", server:" + serverVersion
                                + ", force:" + policy.isForceAcceptance());
                return true;
            }
        }
        return false;
    }

    private void setToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The default title is hidden, and the text goes in the custom toolbar_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolBarTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
        mToolBarTitle.setText(R.string.eula_screen_tite);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSource = getIntent().getIntExtra(EXTRA_SOURCE, 0);

        setContentView(R.layout.login_eula);

        setToolBar();

        try {
            // If loading fails, the default policy supplies the text and the version stored on
            // agree.
            mTOCPolicy = PolicyStub.getTermsAndConditionPolicy(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
            mTOCPolicy = TOCPolicy.getDefaultPolicy(getApplicationContext());
        }

        mTvwEula = (TextView) findViewById(R.id.login_eula_text);
        // Linkify below turns the URLs in this text into tappable links, so it must run after the
        // text is set.
        mTvwEula.setText(mTOCPolicy.getMessage());

        mBtnAgree = findViewById(R.id.login_eula_agree_btn);
        mBtnAgree.setOnClickListener(this);

        mBtnDecline = findViewById(R.id.login_eula_decline_btn);
        mBtnDecline.setOnClickListener(this);

        Linkify.addLinks(mTvwEula, Linkify.WEB_URLS);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, and any other view only finishes the screen.
        if (v.getId() == mBtnAgree.getId()) {
            Log.d(TAG, "User accepted the eula");
            // setup to manage agree
            XSPrefManager.setEulaToAgreed(getApplicationContext(), mTOCPolicy.getVersion());

            if (mSource == SOURCE_LOGIN) {
                // launch dashboard
                if (XSPrefManager.isFirstSync(getApplicationContext())) {
                    FirstSyncActivity.startActivity(this);
                } else {
                    HomeActivity.startActivity(this);
                }
            } else {
                // Lets a caller that started this screen for a result know the user agreed.
                setResult(RESULT_OK);
            }

        } else if (v.getId() == mBtnDecline.getId()) {

            Log.d(TAG, "User has declined the eula");

            // Declining logs the user out. The screen still finishes below.
            LogoutService.startLogout(getApplicationContext(), false, true);
        }

        finish();
    }

    /**
     * Hands ThreadPoolExecutor.executeRunnable a task that adds five tones by name, three
     * ringtones followed by two alert tones, each with the same pair of flags.
     */
    private void addRingTones() {

        // add default ringtones
        ThreadPoolExecutor.executeRunnable(new Runnable() {

            @Override
            public void run() {

                AudioUtils.addRingtone(getApplicationContext(), "XFINITY Ringtone 1.mp3", false,
                        true);
                AudioUtils.addRingtone(getApplicationContext(), "XFINITY Ringtone 2.mp3", false,
                        true);
                AudioUtils.addRingtone(getApplicationContext(), "XFINITY Ringtone 3.mp3", false,
                        true);

                // Add alert tones
                AudioUtils.addRingtone(getApplicationContext(), "UserJoinedAlert", false,
                        true);
                AudioUtils.addRingtone(getApplicationContext(), "UserLeftAlert", false,
                        true);
            }
        });
    }
}
