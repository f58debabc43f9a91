/*
 * Intro page that fades in its title and then its image each time it becomes visible to the user.
 * Delayed messages on a main-thread Handler drive the sequence. When the page is hidden, both
 * views are hidden again and any pending messages are dropped, so the next visit replays the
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

public class CollectionsFtueFragment extends Fragment{

		/**
		 * Message codes for mHandler. Each code selects which view to fade in.
		 */
		protected static final int SHOW_PRIMARY=1;
		protected static final int SHOW_IMAGE=3;

		View mPrimaryText, mImage;
		Context mAppContext;



		private void findAllViews(View view){

			mPrimaryText=view.findViewById(R.id.collection_ftue_title);
			mImage=view.findViewById(R.id.main_ftue);
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.collection_ftue,null);
			findAllViews(view);
			return view;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mAppContext=activity.getApplicationContext(); 
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// setUserVisibleHint can arrive before onCreateView, so the view fields may still be
			// null. endTextAnimation checks for this.
			if(isVisibleToUser){
				startTextAnimation();
			}else{
				endTextAnimation();
			}
		}

		private void endTextAnimation() {
			if(mPrimaryText!=null && mImage!=null){
				mPrimaryText.setVisibility(View.INVISIBLE);
				mImage.setVisibility(View.INVISIBLE);
			}

			// Passing null removes every pending message, so a half-played sequence does not
			// continue after the page has left the screen.
			mHandler.removeCallbacksAndMessages(null);
		}

		private void startTextAnimation() {
			// Timeline: the title appears at 300 ms and fades in over 2000 ms; the image appears
			// at 400 ms and fades in over 1500 ms.
			mHandler.sendEmptyMessageDelayed(SHOW_PRIMARY, 300);
			mHandler.sendEmptyMessageDelayed(SHOW_IMAGE, 400);
		}


		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case SHOW_PRIMARY:
					// mAppContext is set in onAttach, so the fade is skipped while the fragment is
					// not attached.
					if (mAppContext != null) {
						Animation fadeIn = AnimationUtils.loadAnimation(
								mAppContext, R.anim.fade_in);
						fadeIn.setDuration(2000);
						mPrimaryText
								.setVisibility(View.VISIBLE);
						mPrimaryText.startAnimation(fadeIn);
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
