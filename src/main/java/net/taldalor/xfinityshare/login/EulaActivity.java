/*
 * Entry screen that logs an app-launch event and then shows the licence text, with web links made
 * clickable, plus agree and decline buttons. If the user has already agreed, it goes straight on
 * to the splash screen. Agreeing records acceptance and opens the splash screen. Either button
 * closes this screen.
 */
package net.taldalor.xfinityshare.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class EulaActivity extends Activity implements View.OnClickListener {
	private static final String TAG = EulaActivity.class.getSimpleName();
	private TextView eulaText;
	private Button agreeBtn, declineBtn;

	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);
		Log.d(TAG, "onCreate");
		XShareAnalytics.logEventData(getApplicationContext(),
				AnalyticsData.Event.APP_LAUNCH);
		if (XSPrefManager.hasUserAgreedToEula(getApplicationContext())) {
			// finish() does not end onCreate. The layout and listeners below are still set up on
			// the finishing activity.
			finish();
			startActivity(new Intent(this, SplashScreen.class));
		}
		setContentView(R.layout.login_eula);
		eulaText = (TextView) findViewById(R.id.login_eula_text);
		agreeBtn = (Button) findViewById(R.id.login_eula_agree_btn);
		declineBtn = (Button) findViewById(R.id.login_eula_decline_btn);
		eulaText.setTextColor(Color.DKGRAY);
		Linkify.addLinks(eulaText, Linkify.WEB_URLS);
		agreeBtn.setOnClickListener(this);
		declineBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == agreeBtn.getId()) {
			// Recording agreement makes later launches take the early exit in onCreate.
			XSPrefManager.setEulaToAgreed(getApplicationContext(), "0.0");
			startActivity(new Intent(getApplicationContext(),
					SplashScreen.class));
		}
		// Reached by both buttons. Declining records nothing, so the text is shown again on the
		// next launch.
		finish();
	}

}
