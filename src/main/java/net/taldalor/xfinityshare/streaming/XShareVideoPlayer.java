/*
 * Plays the video URI from the hosting activity's intent in a VideoView with a MediaController,
 * and shows a loading or paused status over it until playback is seen running. A self-reposting
 * handler task, mPlayingChecker, checks the view every 250 ms: while nothing has played it hides
 * the controller and shows the status views, and once playback is running or hasVideoStarted is
 * set it hides them and pins the controller on screen. Lifecycle callbacks carry the playback
 * position across a pause or recreation, and register an audio-becoming-noisy receiver from
 * onResume to onPause. Player errors are logged with a decoded reason and end in a non-cancellable
 * dialog whose OK button calls finishActivity.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.ButteryProgressBar;

public class XShareVideoPlayer extends BaseFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

  /**
   * Bundle key carrying mVideoPosition from onSaveInstanceState to onActivityCreated when the
   * fragment is recreated.
   */
  private static final String KEY_VIDEO_POSITION = "video-position";

  private static final String TAG = XShareVideoPlayer.class.getSimpleName();

  private Context mContext;

  private Uri mUri;

  private MediaController mController;

  private VideoView mVideoView;
  
  private TextView mVideoStatus;
  
  private ImageView mPlayBtn;
  
  private ButteryProgressBar mProgressBar;
  
  /**
   * Set by pauseVideo and onCompletion; once true, mPlayingChecker stops reposting itself and
   * shows the controller even when the video is not playing.
   */
  private boolean hasVideoStarted;

  /**
   * Position from VideoView.getCurrentPosition, in milliseconds; captured in onPause, reset to 0
   * on completion, and sought to when the play button resumes.
   */
  private int mVideoPosition = 0;

  /**
   * Chooses the paused rather than the loading status text, and is the only condition under which
   * the play button seeks and restarts.
   */
  private boolean mHasPaused = false;

  private AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
  
  /**
   * Delay in milliseconds before waitForFirstFrame makes the VideoView visible.
   */
  private static final long BLACK_TIMEOUT = 500;
  
  /**
   * Request code given to the error dialog as its target-fragment code; onDialogPositiveBtnClick
   * matches on it.
   */
  private static final int PLAYBACK_FAILED = 1055;
  
  private final Handler mHandler = new Handler();
  
  private final Runnable mPlayingChecker = new Runnable() {

    @Override
    public void run() {
      // Until playback is seen, the task reposts itself every 250 ms, so a slow stream keeps the
      // loading views up and the controller hidden.
      if (!mVideoView.isPlaying() && (!hasVideoStarted)) {
        mController.hide();
        showStatusViews();
        mHandler.postDelayed(mPlayingChecker, 250);
      } else {
        hideStatusViews();
        mController.setVisibility(View.VISIBLE);
        // A timeout of 0 keeps the MediaController shown until hide() is called.
        mController.show(0);
      }
    }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The application context is what the noisy-audio receiver registers and unregisters with and
    // what the error dialog is shown with.
    mContext = activity.getApplicationContext();
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // The retained instance keeps its fields across configuration changes, so mUri is read from
    // the intent only on first creation.
    setRetainInstance(true);
    mUri = getActivity().getIntent().getData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent view, so the container's layout params are not applied to the root.
    View view = inflater.inflate(R.layout.video_player, null);
    initViews(view);
    waitForFirstFrame();
    return view;
  }

  private void initViews(View view) {
    mVideoView = (VideoView) view.findViewById(R.id.videoview);
    mVideoStatus = (TextView) view.findViewById(R.id.videoStatus);
    mPlayBtn = (ImageView) view.findViewById(R.id.play);
    mProgressBar = (ButteryProgressBar) view.findViewById(R.id.progress);
    mVideoView.setOnErrorListener(this);
    mVideoView.setOnCompletionListener(this);
    mVideoView.setVideoURI(mUri);
    mController = new MediaController(getActivity());
    // The controller is only anchored here; it is bound to the VideoView later, in onPrepared.
    mController.setAnchorView(mVideoView);

    mVideoView.setOnTouchListener(this);
    mVideoView.setOnPreparedListener(this);
    mPlayBtn.setOnClickListener(this);
  }

  private void waitForFirstFrame() {
    mVideoView.postDelayed(new Runnable() {

      @Override
      public void run() {
        mVideoView.setVisibility(View.VISIBLE);
      }
    }, BLACK_TIMEOUT);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The saved position is restored, playback is started and then suspended at once, and the
    // fragment waits paused until the play button seeks to mVideoPosition.
    if (savedInstanceState != null) { // Re-start case
      mVideoPosition = savedInstanceState.getInt(KEY_VIDEO_POSITION, 0);
      // Start and suspend right away, then wait in the paused state
      mVideoView.start();
      mVideoView.suspend();
      mHasPaused = true;
    } else {
      startVideo();
    }
  }

  private void hideStatusViews() {
    mVideoStatus.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.GONE);
    mPlayBtn.setVisibility(View.GONE);
  }

  /**
   * Paused shows the paused text with the play button; otherwise the init-playback text with the
   * progress bar.
   */
  private void showStatusViews() {
    if (mHasPaused) {
      mVideoStatus.setText(R.string.video_paused);
      mVideoStatus.setVisibility(View.VISIBLE);
      mPlayBtn.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
    } else {
      mVideoStatus.setText(R.string.init_playback);
      mVideoStatus.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.VISIBLE);
      mPlayBtn.setVisibility(View.GONE);
    }
  }

  private void startVideo() {
    String scheme = mUri.getScheme();
    // Only schemes starting with "http" (so also "https") start the checker here; removing it
    // first keeps a single polling chain.
    if (!TextUtils.isEmpty(scheme) && scheme.startsWith("http")) {
      mHandler.removeCallbacks(mPlayingChecker);
      mHandler.postDelayed(mPlayingChecker, 250);
    }
    mVideoView.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "inside on Pause");
    mHasPaused = true;
    // Clears every pending task, including the checker, before saving the position; the checker is
    // then posted once more so the paused status appears.
    mHandler.removeCallbacksAndMessages(null);
    mVideoPosition = mVideoView.getCurrentPosition();
    // The receiver is created in onResume, which always precedes onPause, so it is non-null here.
    mAudioBecomingNoisyReceiver.unregister();
    mHandler.postDelayed(mPlayingChecker, 250);
    if (mVideoView.isPlaying()) {
      pauseVideo();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "inside on resume");
    // A new receiver is created on every resume and paired with the unregister call in onPause.
    mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
    mAudioBecomingNoisyReceiver.register();
    mHandler.postDelayed(mPlayingChecker, 250);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mVideoView.stopPlayback();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.play:
      // After a pause, seek to the saved position and restart; the checker is posted either way so
      // the status views update.
      if (mHasPaused) {
        mVideoView.requestFocus();
        Log.d(TAG, "on resume :: " + mVideoPosition);
        mVideoView.seekTo(mVideoPosition);
        playVideo();
      }
      mHandler.postDelayed(mPlayingChecker, 250);
      break;
    }
  }

  /**
   * Called from the activity's onKeyDown. Repeated presses of any media key are consumed without
   * acting, a first press of headset hook or play/pause toggles playback, and every other key
   * returns false so the activity's default handling runs.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    if (event.getRepeatCount() > 0) {
      result = isMediaKey(keyCode);
    } else {
      switch (keyCode) {
      case KeyEvent.KEYCODE_HEADSETHOOK:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        if (mVideoView.isPlaying()) {
          pauseVideo();
        } else {
          playVideo();
        }
        result = true;
        break;
      default:
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * Key-ups for the six media keys in isMediaKey return true; all others return false.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result;
    if (isMediaKey(keyCode)) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  private static boolean isMediaKey(final int keyCode) {
    return keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the position last captured in onPause or reset by onCompletion, not the live position.
    outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
    super.onSaveInstanceState(outState);
  }

  private void playVideo() {
    mVideoView.start();
  }

  private void pauseVideo() {
    // Marks playback as started so the checker shows the controller rather than the paused status.
    hasVideoStarted = true;
    mVideoView.pause();
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // Rewinds to 0 and pins the controller; hasVideoStarted keeps the checker from bringing back
    // the status views.
    hasVideoStarted = true;
    Log.d(TAG, "Media Player complete");
    mVideoPosition = 0;
    mVideoView.seekTo(mVideoPosition);
    mController.show(0);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {

    // Cancels the checker and any other pending handler work before the error dialog is shown.
    mHandler.removeCallbacksAndMessages(null);

    StringBuilder errorMesg = new StringBuilder(256);

    switch (what) {
    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
      errorMesg.append("MediaServer Died, ");
      break;
    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
      errorMesg.append("Media is NOT suitable for progressive Playback, ");
      break;
    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
      errorMesg.append("Unspecified MediaPlayer error, ");
      break;
    default:
      errorMesg.append("Undefined MediaPlayer error[").append(what).append("], ");
    }
    // The extra code only changes the logged text, except -1004, which also picks the no-network
    // message below.
    switch (extra) {
    case -1010:
      errorMesg
          .append("bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
      break;
    case -1007:
      errorMesg
          .append("bitstream is not conforming to the related coding standard or file spec.");
      break;
    case -110:
      errorMesg.append("some operation takes too long to complete more than 3-5 seconds.");
      break;
    case -1004:
      errorMesg.append("network Errors: check internet");
      break;
    default:
      errorMesg.append("undocumented error code");
      break;
    }

    Log.w(TAG, String.format("MediaPlayer#onError reported : %s", errorMesg.toString()));
    // For example, extra -1004 shows the no-network string; any other value shows the generic
    // playback-failed message.
    createErrorDialog(extra == -1004 ? getResources().getString(R.string.error_no_network)
        : getResources().getString(R.string.playback_failed_msgs));
    // Returning true marks the error as handled, so MediaPlayer does not go on to call
    // onCompletion.
    return true;
  }

  public void createErrorDialog(String mssg) {
    // Targeting this fragment with PLAYBACK_FAILED routes the OK press to
    // onDialogPositiveBtnClick.
    DialogBuilder builder = DialogBuilder.createBuilder(getFragmentManager());
    builder.setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setMessage(mssg)
        .setTargetFragment(this, PLAYBACK_FAILED).show(mContext, TAG);
  }

  @Override
  public void onDialogPositiveBtnClick(DialogFragment dialog, int actionCode) {
    switch (actionCode) {
    case PLAYBACK_FAILED:
      finishActivity();
      break;
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Buffering progress is only logged.
    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

      @Override
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, " ### bufferring ###, " + percent);
      }
    });

    // The controller is bound to the VideoView only once the media is prepared.
    mController.setMediaPlayer(mVideoView);

    mVideoView.setMediaController(mController);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The controller is shown only while the status text is hidden; the touch is consumed either
    // way.
    if (mVideoStatus.getVisibility() != View.VISIBLE) {
      mController.show();
    }
    return true;
  }

  /**
   * Pauses playing video when audio output is about to become noisy, such as when headphones are
   * unplugged; it is registered and unregistered through mContext.
   */
  private class AudioBecomingNoisyReceiver extends BroadcastReceiver {

    public void register() {
      mContext.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public void unregister() {
      mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (mVideoView.isPlaying()) {
        pauseVideo();
      }
    }

  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.d(TAG, "onStop()");
    // Cancels the checker that onPause reposted, along with every other pending handler task.
    mHandler.removeCallbacksAndMessages(null);
  }
}
