/*
 * Hosts XShareVideoPlayer full-screen for the URI in the launching intent's data, which
 * startActivity builds from a URL string. An http-prefixed URI with no network gives a toast and
 * finishes before any fragment is added. Otherwise the window is configured, the fragment is added
 * once, and key events go to it first. Transient audio focus and an analytics session are opened
 * in onStart and closed in onStop.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

public class XShareVideoPlayerActivity extends FragmentActivity {

  private static final String TAG = XShareVideoPlayerActivity.class.getSimpleName();

  private XShareVideoPlayer mPlayer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BaseActivity.checkForPermissions(this);
    Uri intenUri = getIntent().getData();

    // For example, an "https" URI with no network ends here, while a "file" URI plays regardless
    // of network state.
    if (!TextUtils.isEmpty(intenUri.getScheme()) && intenUri.getScheme().startsWith("http")
        && !DeviceStateUtils.isNetworkAvailable(getApplicationContext())) {
      Toast.makeText(getApplicationContext(),
          getResources().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
      finish();
    } else {

      Window wind = getWindow();
      wind.setFormat(PixelFormat.TRANSLUCENT);

      wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      wind.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.video_main);

      WindowManager.LayoutParams lp = wind.getAttributes();
      // A brightness of 0 turns off the hardware button backlight while the video plays.
      lp.buttonBrightness = 0;
      wind.setAttributes(lp);
      wind.setBackgroundDrawable(null);

      // After recreation the retained fragment is looked up again instead of a second one being
      // added to the container.
      if (savedInstanceState == null) {
        mPlayer = new XShareVideoPlayer();
        getSupportFragmentManager().beginTransaction().add(R.id.player_container, mPlayer).commit();
      } else {
        Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
        mPlayer = (XShareVideoPlayer) getSupportFragmentManager()
            .findFragmentById(R.id.player_container);
      }

      XShareAnalytics.logScreen(getApplicationContext(), AnalyticsData.Screen.NAVIGATE_VIDEO_PLAYER);
    }
  }

  @Override
  public void onStart() {
    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // With a null listener, later audio focus changes are not reported back to this activity.
    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

    XShareAnalytics.openSession(getApplicationContext());
    XShareAnalytics.logScreen(getApplicationContext(), AnalyticsData.Screen.NAVIGATE_VIDEO_PLAYER);
    super.onStart();
  }

  @Override
  protected void onStop() {
    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    am.abandonAudioFocus(null);
    XShareAnalytics.closeSession(getApplicationContext());
    super.onStop();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The fragment handles the key first; mPlayer is null on the no-network path, and a false
    // result falls through to the default handling.
    return (mPlayer != null ? mPlayer.onKeyDown(keyCode, event) : false)
        || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return (mPlayer != null ? mPlayer.onKeyUp(keyCode, event) : false)
        || super.onKeyUp(keyCode, event);
  }

  public static void startActivity(Activity activity, String url) {
    Intent intent = new Intent(activity, XShareVideoPlayerActivity.class);
    intent.setData(Uri.parse(url));
    activity.startActivity(intent);
  }

  @Override
  public void finish() {
    super.finish();
    // Replaces the default exit transition on every finish, including the no-network path.
    overridePendingTransition(0, R.anim.grow_fade_out_center);
  }
}
