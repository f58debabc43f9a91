/*
 * First tutorial page: shows the bundled single-sign-on video with two captions that fade in after
 * one second and three seconds. Unlike the other pages, it reacts to visibility changes only while
 * isFragmentActive holds, and it schedules the captions itself in onActivityCreated. Becoming
 * visible reloads and starts the clip. Becoming hidden hides the captions, clears queued messages,
 * stops and rewinds the clip, and pauses it 500 ms later.
 */
package net.taldalor.xfinityshare.ftue;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.utilities.AnimationUtils_PBA;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * This Fragment is leveraged for the First Time Using Experience (FTUE) workflow.
 */

public class FragmentTwo extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, VideoPlayer {

	private static final String TAG = FragmentTwo.class.getSimpleName();
	/**
	 * Start offset in milliseconds, used when loading and when resetting.
	 */
	private static final int SEEK_TO_VALUE = 250;
	private VideoView mMainVideo;
	private Uri mVideoURI;
	private Context mAppContext;

	private TextView mPrimaryText;
	private TextView mSecondaryText;

	protected static final int SHOW_PRIMARY = 1;
	protected static final int SHOW_SECONDARY = 2;

	/**
	 * Runs the caption fades on the thread that created the fragment; the message code selects
	 * which caption appears.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRIMARY:
				AnimationUtils_PBA.appear(mAppContext, mPrimaryText, 500);
				break;
			case SHOW_SECONDARY:
				AnimationUtils_PBA.appear(mAppContext, mSecondaryText, 500);
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ftue_page_two, null);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Schedules the captions when the page is first built, because setUserVisibleHint returns
		// early until the fragment is added.
		startTextAnimation();
	}

	public boolean isFragmentActive() {
		// Filters out visibility calls the pager makes before the fragment is added or while it is
		// being removed.
		return isAdded() && !isDetached() && !isRemoving();
	}

	private void initViews(View v) {
		mMainVideo = (VideoView) v.findViewById(R.id.main);
		mMainVideo.setOnCompletionListener(this);
		mMainVideo.setOnErrorListener(this);
		// Relies on mAppContext, which onAttach sets before onCreateView runs.
		mVideoURI = Uri.parse("android.resource://" + mAppContext.getPackageName() + "/" + R.raw.single_sign_on_on);
		mMainVideo.setVideoURI(mVideoURI);
		mMainVideo.requestFocus();
		mMainVideo.start();
		mMainVideo.seekTo(SEEK_TO_VALUE);
		mPrimaryText = (TextView) v.findViewById(R.id.primary_text);
		mSecondaryText = (TextView) v.findViewById(R.id.secondary_text);
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isFragmentActive()) {
			return;
		}
		if (isVisibleToUser) {
			playVideo();
			startTextAnimation();
		} else {
			endTextAnimation();
			resetVideo();
			// Queued after endTextAnimation emptied the handler, so the pause still runs half a
			// second later.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					pauseVideo();
				}
			}, 500l);
		}
	}

	private void endTextAnimation() {
		if (mPrimaryText != null && mSecondaryText != null) {
			mPrimaryText.setVisibility(View.INVISIBLE);
			mSecondaryText.setVisibility(View.INVISIBLE);
		}
		// Cancels both captions and any pause runnable still waiting.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void startTextAnimation() {
		// Both delays are measured from now, which places the secondary caption two seconds after
		// the primary one.
		mHandler.sendEmptyMessageDelayed(SHOW_PRIMARY, 1000);
		mHandler.sendEmptyMessageDelayed(SHOW_SECONDARY, 3000);
	}

	@Override
	public void playVideo() {
		if (mMainVideo != null) {
			mMainVideo.setVideoURI(mVideoURI);
			mMainVideo.requestFocus();
			mMainVideo.start();
		}
	}

	public void resetVideo() {
		if (mMainVideo != null) {
			mMainVideo.stopPlayback();
			mMainVideo.seekTo(SEEK_TO_VALUE);
		}
	}

	@Override
	public void pauseVideo() {
		if (mMainVideo != null) {
			mMainVideo.pause();
		}
	}

	@Override
	public void stopPlayBack() {
		if (mMainVideo != null) {
			mMainVideo.stopPlayback();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity.getApplicationContext();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the source after playback ends, leaving the clip stopped until playVideo starts
		// it.
		mMainVideo.setVideoURI(mVideoURI);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, String.format("Error playing video: %d", what));
		// Returning true stops MediaPlayer from calling onCompletion after the error.
		return true;
	}
}
