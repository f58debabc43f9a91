/*
 * Plays a bundled share-cast video behind two captions that fade in one second and three seconds
 * after the page becomes visible. setUserVisibleHint drives this. Showing the page reloads and
 * starts the video and schedules the captions. Hiding it clears the captions and pending messages,
 * stops and rewinds the video, then pauses it half a second later. The video methods do nothing
 * until onCreateView has found the VideoView.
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
public class FragmentShareCast extends Fragment implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener, VideoPlayer {

	private static final String TAG = FragmentShareCast.class.getSimpleName();

	/**
	 * Start position in milliseconds, applied after the first load and after each reset, so the
	 * first quarter second of the clip is skipped.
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
	 * Handles the delayed caption messages on the thread that created the fragment. Each message
	 * fades in its matching caption through AnimationUtils_PBA with a value of 500.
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

	public FragmentShareCast() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ftue_share_cast, null);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		mMainVideo = (VideoView) v.findViewById(R.id.main);
		mMainVideo.setOnCompletionListener(this);
		mMainVideo.setOnErrorListener(this);
		// mAppContext is set in onAttach, which runs before onCreateView, so the package name is
		// available here.
		mVideoURI = Uri.parse("android.resource://" + mAppContext.getPackageName() + "/" + R.raw.share_cast);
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
			// This is posted after endTextAnimation has cleared the handler, so the pause
			// survives; a later endTextAnimation would cancel it.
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
		// Removes both caption messages and any pending pause runnable.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void startTextAnimation() {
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
		// Reloads the clip when it finishes but does not start it; playback resumes only through
		// playVideo.
		mMainVideo.setVideoURI(mVideoURI);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, String.format("Error playing video: %d", what));
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

}
