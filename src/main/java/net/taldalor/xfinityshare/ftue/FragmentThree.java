/*
 * Second tutorial page: plays the bundled using-share video and fades in a primary caption after
 * one second and a secondary caption after three, each time the pager marks the page visible. When
 * the page is hidden, it makes both captions invisible, cancels queued messages, stops playback,
 * seeks back to the start offset and pauses half a second later. Every video method checks for a
 * null VideoView, so visibility calls made before onCreateView leave the video alone.
 */
package net.taldalor.xfinityshare.ftue;

import android.annotation.SuppressLint;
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

@SuppressLint("ValidFragment")
public class FragmentThree extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, VideoPlayer {

	private static final String TAG = FragmentThree.class.getSimpleName();

	/**
	 * Offset in milliseconds that the clip returns to on load and on reset.
	 */
	private static final int SEEK_TO_VALUE = 250;
	private VideoView mMainVideo;
	private Uri mVideoURI;
	private Context mAppContext;

	private TextView mPrimaryText;
	private TextView mSecondaryText;

	/**
	 * Message codes for the caption handler; the delays in startTextAnimation set the order in
	 * which they arrive.
	 */
	protected static final int SHOW_PRIMARY = 1;
	protected static final int SHOW_SECONDARY = 2;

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

	public FragmentThree() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ftue_page_three, null);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		mMainVideo = (VideoView) v.findViewById(R.id.main);
		mMainVideo.setOnCompletionListener(this);
		mMainVideo.setOnErrorListener(this);
		// Builds an android.resource URI from the package name and the raw resource id; this needs
		// mAppContext, which onAttach sets.
		mVideoURI = Uri.parse("android.resource://" + mAppContext.getPackageName() + "/" + R.raw.using_share);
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
		if (isVisibleToUser) {
			playVideo();
			startTextAnimation();
		} else {
			endTextAnimation();
			resetVideo();
			// Posted after the handler was cleared, so it runs 500 ms later unless the handler is
			// cleared again first.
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
		mHandler.removeCallbacksAndMessages(null);
	}

	private void startTextAnimation() {
		// Both messages are queued at once with delays of 1000 ms and 3000 ms from now, so the
		// second caption appears two seconds after the first.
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

	@Override
	public void pauseVideo() {
		if (mMainVideo != null) {
			mMainVideo.pause();
		}
	}

	public void resetVideo() {
		if (mMainVideo != null) {
			mMainVideo.stopPlayback();
			mMainVideo.seekTo(SEEK_TO_VALUE);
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
		// Loads the clip again after it ends but does not start it; only playVideo starts it.
		mMainVideo.setVideoURI(mVideoURI);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, String.format("Error playing video: %d", what));
		// Returning true tells MediaPlayer the error is handled, which keeps onCompletion from
		// running.
		return true;
	}
}
