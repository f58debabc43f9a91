/*
 * Intro page that, each time it becomes visible, fades in a title, an image and a second text in
 * sequence. Delayed messages on a main-thread Handler drive this. When the page is hidden, all
 * three views are made invisible and pending messages are removed, so every visit replays the
 * sequence from the start.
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

import net.taldalor.xfinityshare.R;

public class MobileFtueFragment extends Fragment{


	/**
	 * Message codes for mHandler. The display order comes from the delays in startTextAnimation,
	 * not from these values.
	 */
	protected static final int SHOW_PRIMARY=1;
	protected static final int SHOW_SECONDARY=2;
	protected static final int SHOW_IMAGE=3;
	/**
	 * Null until onAttach. The handler skips the fades while it is null.
	 */
	protected Context mAppContext=null;

	View mPrimaryText,mSecondaryText,mImage;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext=activity.getApplicationContext();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			startTextAnimation();
		}else{
			endTextAnimation();
		}
	}
	private void endTextAnimation() {
		// The hint can arrive before onCreateView, while the views are still null. Hiding only
		// happens once all three exist.
		if(mPrimaryText!=null&&mSecondaryText!=null&&mImage!=null){
			mPrimaryText.setVisibility(View.INVISIBLE);
			mSecondaryText.setVisibility(View.INVISIBLE);
			mImage.setVisibility(View.INVISIBLE);
		}

		// Drops every pending fade message so a sequence cut short by a swipe does not finish
		// off-screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void startTextAnimation() {
		// Timeline: title at 200 ms (2000 ms fade), image at 500 ms (1500 ms fade), second text at
		// 1000 ms (1500 ms fade). SHOW_SECONDARY runs last because of its delay, even though its
		// code is lower.
		mHandler.sendEmptyMessageDelayed(SHOW_PRIMARY, 200);
		mHandler.sendEmptyMessageDelayed(SHOW_IMAGE, 500);
		mHandler.sendEmptyMessageDelayed(SHOW_SECONDARY, 1000);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.mobile_to_mobile_ftue,null);
		findAllViews(view);
		return view;
	}

	/**
	 * Fills the view fields that the handler and endTextAnimation use.
	 */
	private void findAllViews(View view){

		mPrimaryText=view.findViewById(R.id.mobile_to_mobile_title);
		mImage=view.findViewById(R.id.mobile_ftue);
		mSecondaryText=view.findViewById(R.id.mobile_to_mobile_text);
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
					mPrimaryText
					.setVisibility(View.VISIBLE);
					mPrimaryText.startAnimation(fadeIn);
				}

				break;

			case SHOW_SECONDARY:
				if (mAppContext != null) {
					Animation fadeIn = AnimationUtils.loadAnimation(
							mAppContext, R.anim.fade_in);
					fadeIn.setDuration(1500);
					mSecondaryText
					.setVisibility(View.VISIBLE);
					mSecondaryText.startAnimation(fadeIn);
				}
				break;

			case SHOW_IMAGE:
				if (mAppContext != null) {
					Animation fadeIn1 = AnimationUtils.loadAnimation(
							mAppContext, R.anim.fade_in);
					fadeIn1.setDuration(1500);
					mImage
					.setVisibility(View.VISIBLE);
					mImage.startAnimation(fadeIn1);
				}

				break;


			}

		}
	};

}
