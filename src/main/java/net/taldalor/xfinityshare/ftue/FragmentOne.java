/*
 * First intro page: welcome text, followed by a swipe hint. Once its activity is created, it posts
 * two delayed messages to a main-thread Handler, and each message fades in one text view. Unlike
 * the other pages it does not reset on visibility changes, so the sequence plays once per
 * onActivityCreated.
 */
package net.taldalor.xfinityshare.ftue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;

public class FragmentOne extends Fragment {
	protected static final int SHOW_PRIMARY = 1;
	protected static final int SHOW_SECONDARY = 2;

	TextView mWelcomeText, mSwipeText;

	/**
	 * Set in onAttach. The handler skips the animations while this is null.
	 */
	Context mAppContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity.getApplicationContext();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so both text views are set before the
		// messages can arrive.
		startTextAnimation();
	}

	private void startTextAnimation() {
		// The welcome text starts at 100 ms and fades in over 2000 ms. The swipe hint starts at
		// 1000 ms, when the welcome fade is 900 ms along, and fades in over 1500 ms.
		mHandler.sendEmptyMessageDelayed(SHOW_PRIMARY, 100);
		mHandler.sendEmptyMessageDelayed(SHOW_SECONDARY, 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are found in the inflated layout before it is returned, and the handler uses
		// them later.
		View view = inflater.inflate(R.layout.ftue_page_one, null);
		mWelcomeText = (TextView) view
				.findViewById(R.id.welcome_text);
		mSwipeText = (TextView) view
				.findViewById(R.id.swipe_text);
		return view;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_PRIMARY:
				if (mAppContext != null) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							mAppContext, R.anim.fade_in);
					fadeIn.setDuration(2000);
					mWelcomeText
							.setVisibility(View.VISIBLE);
					mWelcomeText.startAnimation(fadeIn);
				}

				break;

			case SHOW_SECONDARY:
				if (mAppContext != null) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							mAppContext, R.anim.fade_in);
					fadeIn.setDuration(1500);
					mSwipeText
							.setVisibility(View.VISIBLE);
					mSwipeText
							.startAnimation(fadeIn);
				}
				break;

			}

		}
	};

}
