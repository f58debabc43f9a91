/*
 * Runs the receiving side of a live video stream, from an incoming stream invitation to teardown.
 * onActivityCreated reads the invitation bundle from the activity intent, sets up the video
 * surface and wake lock, then calls enableStream. enableStream builds a WebRTCStack and an
 * incoming WebRTCSession and starts stats logging; the stack and session report back through this
 * fragment and the inner SessionObserver. The shared streamStatus field moves from NOT_STARTED to
 * IN_SESSION only when the session connects, and then to ENDED. Back, pause, errors and
 * confirmation dialogs all branch on that status. Teardown always ends the session before it
 * disposes the stack.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import net.taldalor.webrtcloggingsdk.webRTCLogger;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.policies.WebRtcSDKOptions;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinitywebrtcsdk.ConsoleLogger;
import net.taldalor.xfinitywebrtcsdk.Logger;
import net.taldalor.xfinitywebrtcsdk.LoggingAdditional;
import net.taldalor.xfinitywebrtcsdk.StreamOptions;
import net.taldalor.xfinitywebrtcsdk.StreamTypes;
import net.taldalor.xfinitywebrtcsdk.WebRTCError;
import net.taldalor.xfinitywebrtcsdk.WebRTCSession;
import net.taldalor.xfinitywebrtcsdk.WebRTCSessionOptions;
import net.taldalor.xfinitywebrtcsdk.WebRTCStack;
import net.taldalor.xfinitywebrtcsdk.WebRTCStackOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoTrack;

/**
 * Acts as the observer for both the stack callbacks and the SDK log lines. It also receives the
 * positive and negative button callbacks of the dialogs it opens as their target fragment.
 */
public class IncomingStreamFragment extends BaseFragment implements View.OnClickListener, Logger.LoggerObserver, WebRTCStack.WebRTCStackObserver {

  public  static final String TAG = IncomingStreamFragment.class.getSimpleName();
  /**
   * Request codes passed to DialogBuilder.setTargetFragment. onDialogPositiveBtnClick uses them to
   * tell the alert dialog from the back-press dialog.
   */
  private static final int ALERT_DIALOG_CONFIRMATION = 710;
  private static final int TIMEOUT_DIALOG_CONFIRMATION = 610;
  private static final String ALERT_DIALOG_TAG = "ALERT";
  private static final String TIMEOUT_DIALOG_TAG = "TIMEOUT";
  /**
   * Error code values compared in onWebRTCError. The first selects the branch that parses the
   * server's JSON error payload. The second selects the silent re-login branch.
   */
  private static int ERROR_CODE_SDK_RTCG = -499;
  private static int ERROR_CODE_SDK_INVALID_CREDENTIALS = -101;

  private webRTCLogger rtcLogger;
  private VideoTrack mVideoTrack;
  private VideoRenderer mVideoRenderer;
  private VideoRenderer.Callbacks localRender;
  String mWakeLockTag = "IncomingStream";
  private WebRTCStack mRTCStack;
  private WebRTCSession mSession;
  private TextView mStreamStrength;
  private ImageView mSignalStrength;
  private Chronometer mCallDuration;
  private ProgressDialog dialog;
  private DialogBuilder alertDialog;
  private DialogBuilder timeoutDialog;
  private PowerManager.WakeLock mWakeLock;
  private static String CONNECT_TONE = "BuddyAvailB0303.mp3";
  private MediaPlayer mPlayer;
  private WebRtcSDKOptions mSDKOptions;
  private Context mAppContext;
  private String mUserEmailId = "";
  private String mSource = "";
  private TextView mStatusText;
  private String mTraceId;
  /**
   * HTML-escaped copy of the sender, set in onActivityCreated. It is formatted into the "stream
   * ended" and "cancelled" dialog messages.
   */
  private String recepientLabel = "";
  /**
   * One-element array used both as the monitor and as the "already quitting" flag. It lets the
   * teardown in disconnectAndExit run at most once.
   */
  private final Boolean mQuit[] = { false };
  private String sRoomID;
  private PBPushData mRTCGData;
  private Activity mActivity;
  /**
   * Lifecycle of the stream. It is null until onActivityCreated and becomes IN_SESSION only inside
   * onSessionConnect. onBackPressed, onPause, onDestroy and the dialog handlers branch on it.
   */
  private StreamStatus streamStatus;
  private PhoneStateListener phoneStateListener;

  /**
   * Drawable levels passed to setImageLevel on the signal icon, from 0 (bad) up to 4 (excellent).
   */
  private static final int STREAM_STRENGTH_EXCELLENT = 4;
  private static final int STREAM_STRENGTH_GOOD = 3;
  private static final int STREAM_STRENGTH_FAIR = 2;
  private static final int STREAM_STRENGTH_POOR = 1;
  private static final int STREAM_STRENGTH_BAD = 0;

  private static String JSON_MESSAGES_TAG = "messages";
  private static String JSON_CODE_TAG = "code";
  private static String JSON_MESSAGE_TAG = "message";
  private static String JSON_TYPE_TAG = "type";
  private static String JSON_BYE_TAG = "bye";

  /** Incoming intent's extra key value for RTCG data */
  public static final String EXTRA_RTCG_SESSION_DATA = "net.taldalor.xfinityshare.stream.rtcg.data";

  /**
   * Starts the temporary cover-file cleanup in the background and loads the SDK policy options.
   * mAppContext is already set here because onAttach runs before onCreate.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new CleanThumbnailsAynch(getActivity().getApplicationContext()).execute();
    mSDKOptions = PolicyStub.getWebRTCSDKOptions(mAppContext);
    Log.d(TAG, "SDKOptions :: " + mSDKOptions);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.video_stream, container, false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mAppContext = activity.getApplicationContext();
  }

  /**
   * Must run after the view exists, because it looks up every widget through getView(). It ends by
   * starting the stream and adding window flags so the screen turns on and shows over the lock
   * screen.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    alertDialog = null;
    timeoutDialog = null;
    mActivity = getActivity();
    // The invitation data arrives as a bundle extra on the hosting activity's intent. It supplies
    // the room, trace ID, sender and target used by everything below.
    Bundle bundledData = mActivity.getIntent().getBundleExtra(EXTRA_RTCG_SESSION_DATA);
    mRTCGData = PBPushData.fromBundle(bundledData);

    mTraceId = mRTCGData.getTraceID();
    sRoomID = mRTCGData.getRoomID();
    mSource = mRTCGData.getFromSource();
    mUserEmailId = mRTCGData.deriveTarget();
    Log.d(TAG, String.format("RTCG ID : %s : Source : %s : ToField: %s", sRoomID, mSource, mUserEmailId));

    GLSurfaceView videoView = (GLSurfaceView) getView().findViewById(R.id.videoStream);
    videoView.setVisibility(View.VISIBLE);
    // Binds the WebRTC GL renderer to this surface. It must precede the VideoRendererGui.create
    // call just below, whose callbacks are later wrapped in a VideoRenderer when remote video
    // arrives.
    VideoRendererGui.setView(videoView, null);

    // remote stream renderer
    localRender = VideoRendererGui.create(0, 0, 100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FIT, false);

    // This local variable shadows the renderer field. It is the preview surface, which is hidden
    // because this side only receives video.
    SurfaceView localRender = (SurfaceView) getView().findViewById(R.id.videoStremPreview);
    localRender.setVisibility(View.GONE);

    View barBtn = getView().findViewById(R.id.start_stop_end_stream);
    ImageView barBtnIcon = (ImageView) getView().findViewById(R.id.start_stop_end_stream_icon);
    barBtn.setBackground(getResources().getDrawable(R.drawable.stop_end_stream_button_background_selector));
    barBtn.setContentDescription(getString(R.string.end_stream));
    barBtnIcon.setImageResource(R.drawable.end_stream_icon);

    mCallDuration = (Chronometer) getView().findViewById(R.id.mCallDuration);
    mStatusText = (TextView) getView().findViewById(R.id.statustxt);
    mStreamStrength = (TextView) getView().findViewById(R.id.stream_strength);
    mSignalStrength = (ImageView) getView().findViewById(R.id.signal_strength);

    barBtn.setOnClickListener(this);
    barBtnIcon.setOnClickListener(this);
    videoView.setClickable(true);
    videoView.setOnClickListener(this);

    // The dialogs parse their message as HTML, so the sender's address is escaped.
    recepientLabel = TextUtils.htmlEncode(mSource);

    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // A partial wake lock keeps the CPU running during the stream. It is acquired only if not
    // already held, and is released by the pause, destroy and disconnect paths.
    mWakeLock = ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mWakeLockTag);

    if (mWakeLock != null && !mWakeLock.isHeld()) {
      mWakeLock.acquire();
    }

    videoView.setVisibility(View.VISIBLE);
    mCallDuration.setVisibility(View.GONE);

    // Status is set before enableStream so that error callbacks and dialog handlers never see a
    // null status once the stream has started.
    streamStatus = StreamStatus.STATUS_NOT_STARTED;
    enableStream();
    setWindowFlags();
  }

  /**
   * Builds a slash-separated agent string sent in the stack headers. A phone, for example, gives
   * "Android/phone/<model>/android<os version>/ShareApp/<app version>", and a tablet gives
   * "tablet" in the second segment.
   */
  private static String getUserAgent(Context context) {
    String device_type = DeviceStateUtils.isTablet(context) ? "tablet" : "phone";
    StringBuilder deviceInfo = new StringBuilder(256);

    return deviceInfo
            .append("Android/")
            .append(device_type)
            .append("/")
            .append(DeviceStateUtils.getDeviceModel())
            .append("/")
            .append("android")
            .append(DeviceStateUtils.getOSVersion())
            .append("/")
            .append("ShareApp/")
            .append(context.getString(R.string.app_version))
            .toString();
  }

  @Override
  public void onResume() {
    // If a carrier call is already off-hook when the fragment resumes, the user gets an alert
    // instead of a call listener. Otherwise a listener is registered so that a later call tears
    // the stream down.
    super.onResume();
    Log.d(TAG, "Incomingstreamfragment onresume gets called");
    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    int imsStatus = telephonyManager.getCallState();
    if (imsStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
      createAlertDialog(0, getString(R.string.carrier_call_active_alert));
    } else {
      registerCarrierCallListener();
    }
  }

  /**
   * Starts the whole connection in order: mark the stream in progress, check the network, build
   * the stack options, create the stack, create the session on it, start the UI timer, then set up
   * stats logging. createSession and initializeStatLogs both need mRTCStack, so they must stay
   * after the stack is created.
   */
  public void enableStream() {

    ShareAppStateHandler.setStreamProgress(true);
    // With no active network, only an alert is shown. No stack, session or stats logger is
    // created, and streamStatus stays NOT_STARTED.
    if (!isNetworkAvailable()) {
      String errMsg = APIStub.getErrorMessage(getActivity(), APIStub.GeneralError.ERROR_NO_NETWORK);
      createAlertDialog(R.string.error_alert_title, errMsg);
    } else {

      LoggingAdditional logging = new LoggingAdditional(ConsoleLogger.sharedInstance, this);
      logging.setLogLevel(0);
      // The access token is wrapped as {"token": <access token>} for the stack options. If put
      // fails, the object stays empty and only a log entry is written.
      JSONObject token = new JSONObject();
      try {
        token.put("token", EStub.getAccessToken(mActivity));
      } catch (JSONException e) {
        Log.e(TAG, e.getMessage(), e);
      }

      String trackId = XTaskTracker.getTrackerId();
      String serverName = mAppContext.getString(R.string.rtcgsm_server_name_header);
      String deviceid = DeviceStateUtils.getDeviceId(mActivity);
      String userAgent = getUserAgent(mActivity);
      // The tenant header is the app version prefixed with "v". callerId below is the same device
      // ID as deviceid.
      String tenantid = "v" + mAppContext.getString(R.string.app_version);
      String custGuid = XSPrefManager.getCustGuid(mAppContext);
      String callerId = DeviceStateUtils.getDeviceId(mActivity);
      String traceId = mRTCGData.getTraceID();

      // The sender's target from the invitation is the user ID. The existing room ID from the
      // invitation is passed so the stack joins that room rather than making a new one.
      WebRTCStackOptions options = new WebRTCStackOptions(getSessionManagerURL(), getResourcesURL(), mUserEmailId, token, 80, "", sRoomID);
      JSONObject additionalFields = new JSONObject();
      try {
        if (mUserEmailId != null) {
          additionalFields.put("uid", mUserEmailId);
        }
        additionalFields.put("fromDisplay", EStub.getDisplayName(mActivity));
        options.setAdditionalKeys(additionalFields);
      } catch (JSONException e) {
        Log.e(TAG, e.getMessage(), e);
      }

      // Each transport and codec switch comes from the policy-driven SDK options loaded in
      // onCreate. Audio management, call receiving and broadcast mode are fixed to true.
      options.setDtlsOn(mSDKOptions.shouldUseDTLS());
      options.setUseChannel(mSDKOptions.shouldUseChannel());
      options.setNwSwitchFlag(mSDKOptions.shouldUseNetworkSwitch());
      options.setH264(mSDKOptions.shouldUseH264());
      options.setAudioManagerFlag(true);
      options.setXmppEnable(mSDKOptions.shouldUseXMPP());
      options.setReceive_call(true);
      options.setVideobridge(mSDKOptions.shouldUseVideoBridge());
      options.setJoinRoomReqRetryCount(mSDKOptions.getJoinRoomRetries());
      options.setHttpConnectionTimeout(mSDKOptions.getHttpConnectionTimeout());
      options.setSocketTimeOut(mSDKOptions.getHttpSocketTimeout());
      options.setDisplayName(EStub.getDisplayName(mAppContext));
      options.setBroadCast(true);
      options.setHeaders(trackId, serverName, "Android", "mobile", deviceid, userAgent, "share", tenantid, custGuid, traceId);
      options.setPayloadOptions("true", "video", callerId, "mobile", "", "", "livestream", mRTCGData.getOriginInstanceID(), false);
      // Only the sender from the invitation is listed as a participant.
      options.setParticipantInfo(new String[]{mSource});
      options.setRoutingId(XSPrefManager.getRoutingID(mAppContext));
      mRTCStack = new WebRTCStack(options, this, mActivity);
      mRTCStack.setLogSeverity(Logging.TraceLevel.TRACE_ALL, Logging.Severity.LS_INFO, true);
      createSession();

      startStreamUI();
      initializeStatLogs();
    }
  }

  /**
   * Clears the status text, retitles the activity, announces the title for accessibility and
   * starts the call timer.
   */
  private void startStreamUI() {
    mStatusText.setText("");
    mActivity.setTitle(getString(R.string.viewing_stream));
    mStatusText.announceForAccessibility(getString(R.string.viewing_stream));
    startTimer();
  }

  private void setWindowFlags() {
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
  }

  /**
   * The chronometer base is the current elapsed realtime. onWebRTCError later subtracts this base
   * to get the stream duration.
   */
  private void startTimer() {
    mCallDuration.setBase(SystemClock.elapsedRealtime());
    mCallDuration.start();

    mCallDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
      @Override
      public void onChronometerTick(Chronometer cArg) {
        CharSequence duration = cArg.getText();
        // Pads the chronometer text to hours:minutes:seconds. "01:23" (length 5) becomes
        // "00:01:23", and "1:02:03" becomes "01:02:03".
        if (duration.length() == 5) {
          duration = "00:" + duration;
        } else {
          duration = "0" + duration;
        }
        cArg.setText(duration);
      }
    });
  }

  /**
   * Pausing the fragment ends a live stream instead of keeping it running in the background.
   */
  @Override
  public void onPause() {
    super.onPause();
    disConnectStreamActions();
  }

  /**
   * Shared by onPause and the off-hook call listener. It unregisters the call listener, releases
   * the wake lock and stops the timer. Only a stream that is IN_SESSION is torn down and followed
   * by a "disconnected" alert. Once the user confirms that alert, onDialogPositiveBtnClick sees a
   * status other than IN_SESSION and finishes the activity.
   */
  private void disConnectStreamActions() {
    unregisterCarrierCallListener();
    if (mWakeLock != null && mWakeLock.isHeld()) {
      mWakeLock.release();
    }

    if (mCallDuration != null) {
      mCallDuration.stop();
    }

    if (streamStatus != null && streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {
      disconnectStream();
      createAlertDialog(R.string.disconnect_title, getString(R.string.stream_disconnected_message));
    }
  }

  /**
   * Releases the wake lock and the connect tone before any stream teardown.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mWakeLock != null && mWakeLock.isHeld()) {
      mWakeLock.release();
    }
    stopRingTone();

    // A stream that never reached IN_SESSION is disposed here without finishing the activity.
    if (streamStatus != null && streamStatus.equals(StreamStatus.STATUS_IN_SESSION))
      disconnectAndExit();
    else if (streamStatus != null)
      disconnectStream();
  }

  /**
   * The end-stream button and its icon both end the session and finish the activity. The video
   * view also has this listener but matches no case, so taps on it do nothing.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.start_stop_end_stream:
      case R.id.start_stop_end_stream_icon: {
        Log.d(TAG, "onClick Ending the session...");
        disconnectAndExit();
        break;
      }
    }
  }

  /**
   * Only checks that an active network is reported. It returns false when getActiveNetworkInfo
   * returns null.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null;
  }

  /**
   * Central error handler for both stack and session errors. While the re-login progress dialog is
   * showing, every error is only logged. Otherwise the error code picks a branch: parse the server
   * payload, re-login silently, or show a generic error. Every path except the ignored one then
   * logs a stream failure with its duration.
   */
  public void onWebRTCError(String errorDomain, WebRTCError.ErrorCode error_code, final JSONObject userData) {
    String errMsg = "Error in \"" + errorDomain + "\" domain. Error code: "
            + error_code.getValue();
    Log.d(TAG, errMsg);
    if (dialog != null && dialog.isShowing()) {
      Log.i(TAG, "++++ Renewing the session : ignore this error from SDK");
    } else {
      int rc = error_code.getValue();
      // Server errors come with a userData JSON object in one of three forms. It can hold a
      // "messages" array, a "type" such as "bye" when the sender leaves, or a plain "message"
      // containing "Error occurred". Any parse failure is caught and logged.
      if (userData != null && rc == ERROR_CODE_SDK_RTCG) {
        Log.d(TAG, userData.toString());

        try {
          // "messages" holds a JSON array encoded as a string. Only its first element's code and
          // message are used to look up the text shown to the user.
          if (userData.has(JSON_MESSAGES_TAG) && !userData.getString(JSON_MESSAGES_TAG).isEmpty()) {
            String err = userData.getString(JSON_MESSAGES_TAG);
            JSONArray error = new JSONArray(err);
            JSONObject rtcgError = error.getJSONObject(0);

            String errorCode = rtcgError.getString(JSON_CODE_TAG);
            String errorMsg = rtcgError.getString(JSON_MESSAGE_TAG);

            Log.d(TAG, "Error message from server for session -> " + errorCode + ":" + errorMsg);
            String errorMessage = APIStub.getErrorMessage(getActivity(), APIStub.APIName.LIB_SDK, rc, errorCode);

            // Alert user about the errors
            disconnectStream();
            createAlertDialog(R.string.error_alert_title, errorMessage);
            AnalyticsData.UserError error_data = AnalyticsData.UserError.ERROR_SDK_RTCG;
            error_data.setAttributes(new AnalyticsData.AttributeBundler().with("rc", String.valueOf(rc)).with("api", APIStub.APIName.LIB_SDK.getApiName())
                    .with("mt", "application/json").with("resp", errorMsg).with("err", errorCode)
                    .with("serv", APIStub.APIName.LIB_SDK.getApiService()).with("stype", "livestream")
                    .with("roomId", sRoomID).with("dir", "I").build());
            XShareAnalytics.logUserError(mAppContext, error_data);
          } else if (userData.has(JSON_TYPE_TAG)) {
            String type = userData.getString(JSON_TYPE_TAG);
            if (type.equalsIgnoreCase(JSON_BYE_TAG)) {
              // A "bye" during a live stream reads as the stream ending. A "bye" before the
              // session connected reads as the sender cancelling. Neither case calls
              // disconnectStream here.
              if (streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {
                createAlertDialog(R.string.stream_ended_title, getString(R.string.stream_ended_message, recepientLabel));
              } else {
                createAlertDialog(R.string.stream_cancelled, getString(R.string.recepient_cancelled, recepientLabel));
              }
              mStatusText.setText("");
            }
          } else if (userData.has(JSON_MESSAGE_TAG) && userData.getString(JSON_MESSAGE_TAG).contains("Error occurred")) {
            String errId = "RTCG-WS-9001";
            String errMsg1 = APIStub.getErrorMessage(getActivity(), APIStub.APIName.LIB_SDK, rc, errId);
            AnalyticsData.UserError.ERROR_SDK_RTCG.setAttributes(new AnalyticsData.AttributeBundler().with("rc", String.valueOf(rc)).with("api", APIStub.APIName.LIB_SDK.getApiName())
                    .with("mt", "application/json").with("resp", userData.getString(JSON_MESSAGE_TAG)).with("err", errId)
                    .with("serv", APIStub.APIName.LIB_SDK.getApiService()).with("roomId", sRoomID).with("stype", "livestream")
                    .with("dir", "I").build());
            XShareAnalytics.logUserError(mAppContext, AnalyticsData.UserError.ERROR_SDK_RTCG);
            disconnectStream();
            createAlertDialog(R.string.error_alert_title, errMsg1);
          }
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      } else {
        // On invalid credentials, the stream is not torn down. Instead, a non-cancelable progress
        // dialog is shown and a silent login is started through SessionService. While that dialog
        // shows, later errors are ignored by the check above.
        if (rc == ERROR_CODE_SDK_INVALID_CREDENTIALS) {
          // The callback can arrive off the main thread, so the dialog is created and shown on the
          // UI thread.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialog = new ProgressDialog(mActivity);
              dialog.setIndeterminate(true);
              dialog.setCancelable(false);
              dialog.setMessage(getString(R.string.stream_connect_progress));
              dialog.show();
              mAppContext.startService(SessionService.getSilentLoginIntent(mAppContext));
            }
          });

        } else {
          disconnectStream();
          String errMsg1 = getErrorMessage(rc);
          createAlertDialog(R.string.error_alert_title, errMsg1);
          AnalyticsData.UserError.ERROR_SDK_RTCG.setAttributes(new AnalyticsData.AttributeBundler().with("rc", String.valueOf(rc)).with("api", APIStub.APIName.LIB_SDK.getApiName())
                  .with("mt", "application/json")
                  .with("serv", APIStub.APIName.LIB_SDK.getApiService()).with("roomId", sRoomID).with("stype", "livestream")
                  .with("traceId", mTraceId).with("dir", "I").build());
          XShareAnalytics.logUserError(mAppContext, AnalyticsData.UserError.ERROR_SDK_RTCG);
        }
      }
      // Duration in milliseconds since startTimer set the chronometer base. If the timer started
      // 4500 ms ago, "dur" is "4500".
      long streamDuration = SystemClock.elapsedRealtime() - mCallDuration.getBase();
      AnalyticsData.Event.FAILURE_STREAM.setAttributes(new AnalyticsData.AttributeBundler().with("tar", mSource)
              .with("roomId", sRoomID).with("stype", "livestream")
              .with("dur", String.valueOf(streamDuration)).with("traceId", mTraceId).with("dir", "I").build());
      XShareAnalytics.logEventData(mAppContext, AnalyticsData.Event.FAILURE_STREAM);
    }
  }

  /**
   * Rebuilds the connection from scratch. It tears down any session and stack, dismisses the
   * re-login progress dialog so errors are handled again, resets the status and reruns
   * enableStream.
   */
  public void restartStreamSession() {
    disconnectStream();
    Log.i(TAG, "+++++++++++++  Restarting the stream session +++++++++++++++++");
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    streamStatus = StreamStatus.STATUS_NOT_STARTED;
    enableStream();
  }

  private String getErrorMessage(int rc) {
    return APIStub.getErrorMessage(getActivity(), APIStub.APIName.LIB_SDK, rc, null);
  }

  /**
   * Ends the stream and finishes the activity. The status change and timer stop happen on every
   * call. The guarded block runs once: it flushes stats only when the network is available,
   * releases the wake lock, then ends the session before disposing the stack. A second call
   * returns inside the lock before finish is reached.
   */
  public void disconnectAndExit() {
    ShareAppStateHandler.setStreamProgress(false);
    mCallDuration.stop();
    streamStatus = StreamStatus.STATUS_ENDED;
    synchronized (mQuit) {
      Log.i(TAG, "disconnectAndExit called " + mQuit[0]);
      if (mQuit[0]) {
        return;
      }
      mQuit[0] = true;
      try {
        if (rtcLogger != null) {
          if (isNetworkAvailable()) {
            Log.i(TAG, "++++++++++++++++++++  Log the report +++++++++++++++");
            rtcLogger.flush();
          } else {
            Log.i(TAG, "++++++++++++++++++++  Log the report : No Network +++++++++++++++");
          }
        }
      } catch (Exception ex) {
        Log.w(TAG, "Exception while reporting stats on disconnect", ex);
      }

      if (mWakeLock != null && mWakeLock.isHeld()) {
        mWakeLock.release();
      }

      // run() is called directly, so this block runs on the current thread before finish(). It
      // does not start a new thread. Any exception from end or dispose is logged and does not stop
      // the exit.
      new Runnable() {
        @Override
        public void run() {
          try {
            if (mSession != null) {
              mSession.end();
              mSession = null;
            }
            if (mRTCStack != null) {
              mRTCStack.dispose();
              mRTCStack = null;
            }
          } catch (Exception e) {
            Log.e(TAG, "Exception in disconnect stream", e);
          }
        }
      }.run();
    }
    mActivity.finish();
  }

  /**
   * Tears down the session and stack and releases the wake lock without finishing the activity and
   * without changing streamStatus. Callers set the status themselves or rely on a following dialog
   * to exit.
   */
  private void disconnectStream() {
    ShareAppStateHandler.setStreamProgress(false);
    mCallDuration.stop();
    if (mWakeLock != null && mWakeLock.isHeld()) {
      mWakeLock.release();
    }
    new Runnable() {
      @Override
      public void run() {
        try {
          if (mSession != null) {
            mSession.end();
            mSession = null;
          }
          if (mRTCStack != null) {
            mRTCStack.dispose();
            mRTCStack = null;
          }
        } catch (Exception e) {
          Log.e(TAG, "Exception in disconnect stream", e);
        }
      }
    }.run();
  }

  /**
   * Both server URLs come from the API URL builder, with the service-ID tag replaced by the app's
   * configured service ID.
   */
  private String getResourcesURL() {
    return APIStub.getURLBuilder(mAppContext, APIStub.APIName.XCOMM_RESOURCES).substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, mAppContext.getString(R.string.sas_service_id)).createNew().getUrl();
  }

  private String getSessionManagerURL() {
    return APIStub.getURLBuilder(mAppContext, APIStub.APIName.RTCG_SM).substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, mAppContext.getString(R.string.sas_service_id)).createNew().getUrl();
  }

  /**
   * Replaces the room ID used in later analytics records and session creation with the one the
   * stack reports.
   */
  @Override
  public void onCreateRoomSuccess(String sRoomID) {
    this.sRoomID = sRoomID;
    Log.i(TAG, " Oncreate Room Success ");
  }

  @Override
  public void onXmppJoined(String roomToJoin) {
    Log.d(TAG, "XMPP onJoinRoomSuccess with room name : " + roomToJoin);

  }

  @Override
  public void onSMJoinRoomReqSuccess() {
    Log.d(TAG, "onSMJoinRoomReqSuccess");
  }

  @Override
  public void onSMCreateRoomReqSuccess() {
    Log.d(TAG, "onSMCreateRoomReqSuccess");
  }

  @Override
  public void onSMCloseRoomReqSuccess() {
    Log.d(TAG, "onSMCloseRoomReqSuccess");
  }

  @Override
  public void onXmppConnect() {
    Log.d(TAG, "Xmpp Connect:: WebSocket Opened Successfully");
  }

  @Override
  public void onXmppDisconnect() {
    Log.d(TAG, "Xmpp DisConnect:: WebSocket disconnected");
  }

  @Override
  public void onXmppParticipantJoined(String userId) {
    Log.d(TAG, "XMPP onParticipantJoined " + userId);
  }

  @Override
  public void onXmppParticipantLeft(String arg0) {
    Log.d(TAG, "XMPP onParticipantLeft " + arg0);
  }

  @Override
  public void onXmppParticipantKicked(String arg0) {
    Log.d(TAG, "XMPP onParticipantKicked " + arg0);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onReady(String[] arg0) {
    Log.d(TAG, "@ onReady");
  }

  /**
   * Builds the session for the incoming stream: mid resolution, automatic camera, not broadcast
   * and not one-way. The session options add the token, device, app ID, ping timings and the relay
   * and IPv6 policy. Nothing is created if enableStream did not build a stack.
   */
  private void createSession() {
    Log.d(TAG, "@ createSession");

    StreamTypes streamTypes = new StreamTypes();

    StreamOptions streamOptions = new StreamOptions();
    streamOptions.setResolution(StreamOptions.Resolution.resolution_mid);
    streamOptions.setCameraType(StreamOptions.CameraType.auto);
    streamOptions.setBroadcast(false);
    streamOptions.setOneWay(false);

    if (mRTCStack != null) {
      WebRTCSessionOptions options = new WebRTCSessionOptions(streamTypes, streamOptions);
      options.setUseChannelToken(true);
      options.setUseCapability(mSDKOptions.shouldUseCapability());
      options.setCimaToken(EStub.getAccessToken(mActivity));
      options.setDeviceID(DeviceStateUtils.getDeviceId(mActivity));
      options.setBandwidthLimit(false);
      options.setAppID(mAppContext.getResources().getString(R.string.appID));
      options.setPingInterval(mSDKOptions.getPingInterval());
      options.setPingResponseTimeout(mSDKOptions.getPingResponseTimeout());
      options.setIPv6(mSDKOptions.shouldUseIPv6());
      options.setForceRelay(mSDKOptions.shouldForceRelay());
      WebRTCSession.WebRTCSessionObserver o = new SessionObserver();
      // Joins the sender's existing room as an incoming session. Session callbacks go to a new
      // SessionObserver.
      mSession = mRTCStack.createIncomingSession(mSource, options, o, null, sRoomID);
    }
  }

  @Override
  public void onRegistered() {
    Log.d(TAG, "client has registered for calls over its socket connection");
  }

  @Override
  public void onSession(WebRTCSession arg0) {
    Log.d(TAG, "onSession()");
  }

  @Override
  public void onLocalPreview() {
    Log.d(TAG, "onLocalPreview()");
  }

  /**
   * Logs the code as 0 when no error code is given, then hands the error to onWebRTCError.
   */
  @Override
  public void onError(String domain, WebRTCError.ErrorCode error_code, JSONObject userData) {
    Log.d(TAG, "In onError: domain: " + domain + " Error code : " + error_code);
    int code = error_code != null ? error_code.getValue() : 0;
    Log.d(TAG, "In onError " + code);
    onWebRTCError(domain, error_code, userData);
  }

  /**
   * Stats callbacks are forwarded only once initializeStatLogs has created the logger. Otherwise
   * they are dropped.
   */
  @Override
  public void statsDataAppend(JSONObject data, String errorResponse) {
    if (rtcLogger != null) {
      Log.i(TAG, "++++++++++++  Stats Data Append +++++++++++++++");
      rtcLogger.addCallLogEntry(data, errorResponse);
    }
  }

  @Override
  public void onLogToAnalytics(String state) {
    Log.d(TAG, " Log to Analytics :: " + state);
    AnalyticsData.Event.STREAM_CONNECTION_STATE_CHANGED.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", sRoomID).with("state", state).with("traceId", mTraceId).with("dir", "I").build());
    XShareAnalytics.logEventData(mAppContext, AnalyticsData.Event.STREAM_CONNECTION_STATE_CHANGED);
  }

  @Override
  public void onReceiveResources(String resources) {
    Log.d(TAG, "onReceiveResources =  " + resources);
  }

  @Override
  public void statsDataUpdate(JSONObject data, String errorResponse) {
    if (rtcLogger != null) {
      Log.i(TAG, "++++++++++++  Stats Data Update +++++++++++++++");
      rtcLogger.putData(data, errorResponse);
    }
  }

  /**
   * The alert's OK button exits. Before the session connected, this means only clearing the
   * progress flag and finishing. During a live session it goes through disconnectAndExit. The
   * timeout dialog's positive button, "End", always goes through disconnectAndExit.
   */
  @Override
  public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
    if (requestCode == ALERT_DIALOG_CONFIRMATION) {
      alertDialog = null;
      if (!streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {
        ShareAppStateHandler.setStreamProgress(false);
        mActivity.finish();
      } else {
        disconnectAndExit();
      }
    } else if (requestCode == TIMEOUT_DIALOG_CONFIRMATION) {
      timeoutDialog = null;
      disconnectAndExit();
    }
  }

  /**
   * A negative answer, such as "Continue" on the back-press dialog, just forgets both dialog
   * references and leaves the stream running.
   */
  @Override
  public void onDialogNegativeBtnClick(DialogFragment dialog, int requestCode) {
    super.onDialogNegativeBtnClick(dialog, requestCode);
    alertDialog = null;
    timeoutDialog = null;
  }

  /**
   * Sends the given JSON to the remote side through the session. mSession must be non-null here.
   */
  private void prepareAppMessage(JSONObject stats) {
    mSession.onUserConfigSelection(stats);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (streamStatus != null && streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {
      Log.i(TAG, "Orientation changed during live stream: " + newConfig.orientation);
    }
  }

  /**
   * Creates the stats logger from the stack's metadata plus its alias, the logger URL and the
   * configured password. Call logging is off. If construction throws, rtcLogger stays null, so
   * later stats callbacks and the flush on exit are skipped.
   */
  public void initializeStatLogs() {
    JSONObject statsFields = mRTCStack.getMetaData(mAppContext);
    try {
      statsFields.put("alias", mRTCStack.getAlias());
    } catch (JSONException e) {
      Log.e(TAG, e.getMessage(), e);
    }
    String url = APIStub.getURLBuilder(mAppContext, APIStub.APIName.LOGGER_SDK).createNew().getUrl();
    Log.i(TAG, "++++++++++ STATS URL : ++++++++++++++ " + url);
    String pin = ConfigStub.getStatsPwd(mAppContext);
    try {
      rtcLogger = new webRTCLogger(url, pin, statsFields);
      rtcLogger.setCallLogEnabled(false);
    } catch (Exception e) {
      Log.d(TAG, "Unable to connect to endpoint " + url);
    }
  }

  /**
   * During a live stream, Back is consumed and opens the end-or-continue dialog. In any other
   * state it returns false so the default Back handling runs.
   */
  @Override
  public boolean onBackPressed() {
    Log.d(TAG, "BackPressed ------");
    if (streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {
      createTimeOutDialog();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Shows a single non-cancelable alert with an OK button. Any open alert or timeout dialog is
   * closed first, so at most one is visible. Nothing is shown when the fragment is not active.
   */
  private void createAlertDialog(int titleResId, String msg) {
    if (isFragmentActive()) {
      clearDialogs();
      alertDialog = DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[]{R.string.ok})
              .setCancellable(false).setTitle(titleResId).setMessage(msg).setTargetFragment(this, ALERT_DIALOG_CONFIRMATION);
      alertDialog.show(mAppContext, ALERT_DIALOG_TAG);
    }
  }

  /**
   * Two-button dialog whose first label is "end" and second is "continue". Its result returns with
   * TIMEOUT_DIALOG_CONFIRMATION.
   */
  private void createTimeOutDialog() {
    clearDialogs();
    timeoutDialog = DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[]{R.string.end, R.string.continue_stream}).setCancellable(false)
            .setTitle(R.string.disconnect_title).setMessage(getString(R.string.disconnect_message)).setTargetFragment(this, TIMEOUT_DIALOG_CONFIRMATION);
    timeoutDialog.show(mAppContext, TIMEOUT_DIALOG_TAG);
  }

  /**
   * Dismisses each open dialog found by its tag. If the lookup or dismissal throws, the exception
   * is logged and the reference is still cleared, so a later dialog can open.
   */
  private void clearDialogs() {
    if (alertDialog != null && isFragmentActive()) {
      try {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(ALERT_DIALOG_TAG);
        dialog.getDialog().dismiss();
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      alertDialog = null;
    }

    if (timeoutDialog != null && isFragmentActive()) {
      try {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(TIMEOUT_DIALOG_TAG);
        dialog.getDialog().dismiss();
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      timeoutDialog = null;
    }
  }

  private class SessionObserver implements WebRTCSession.WebRTCSessionObserver {

    /**
     * Acts only when the stream was live. It tears the stream down, marks it ENDED and posts the
     * "ended" alert to the UI thread, whose OK then finishes the activity because the status is no
     * longer IN_SESSION. The analytics event is logged in every case.
     */
    @Override
    public void onSessionEnd() {
      Log.d(TAG, "onSessionEnd ------ ");
      AnalyticsData.Event.STREAM_SESSION_END.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", sRoomID).with("traceId", mTraceId).with("dir", "I").build());
      XShareAnalytics.logEventData(mAppContext, AnalyticsData.Event.STREAM_SESSION_END);
      if (streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {
        disconnectStream();
        streamStatus = StreamStatus.STATUS_ENDED;
        /* Activity can either be in foreground or background.
           Once stream is over alert can be displayed by checking whether
           activity is active or not
         */
        getActivity().runOnUiThread(new Runnable() {

          @Override
          public void run() {
            createAlertDialog(R.string.stream_ended_title, getString(R.string.stream_ended_message, recepientLabel));
          }
        });
      }
    }

    @Override
    public void onSessionConnecting(WebRTCSession sess) {
      Log.d(TAG, "Stream session is trying to connect");
    }

    @Override
    public void onSessionAck(String side) {

      AnalyticsData.Event.STREAM_SESSION_ACK.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", sRoomID).with("traceId", mTraceId).with("dir", "I").build());
      XShareAnalytics.logEventData(mAppContext, AnalyticsData.Event.STREAM_SESSION_ACK);
    }

    @Override
    public void onDataChannelConnect() {
      Log.d(TAG, "Data session established");
    }

    @Override
    public void onSessionRenegotiation() {
      Log.d(TAG, "Stream session requires renegotiation reoffer received.");
    }

    /**
     * Only network-quality events are handled. The level defaults to bad if the payload cannot be
     * read, and is then shown on the UI thread.
     */
    @Override
    public void onSessionEvent(WebRTCSession.EventType type, JSONObject data) {
      if (type == WebRTCSession.EventType.NetworkQualityIndicator) {
        WebRTCSession.NetworkQuality state = WebRTCSession.NetworkQuality.WebRTCBadNetwork;

        try {
          state = (WebRTCSession.NetworkQuality) data.get("WebRTCNetworkQualityLevelKey");
          String reason = data.getString("WebRTCNetworkQualityReasonKey");
          Log.i(TAG, "onSessionEvent state =  " + state + " Reason: " + reason);
        } catch (JSONException e) {
          Log.e(TAG, e.getMessage(), e);
        }

        final WebRTCSession.NetworkQuality currentState = state;

        mActivity.runOnUiThread(new Runnable() {
          @SuppressWarnings("deprecation")
          @Override
          public void run() {
            mSignalStrength.setVisibility(View.VISIBLE);
            // Each quality maps to a signal image level. Bad, poor and fair also show a warning
            // text ("low" for bad, "weak" for poor and fair). Good and excellent hide the text.
            switch (currentState) {
              case WebRTCBadNetwork:
                mSignalStrength.setImageLevel(STREAM_STRENGTH_BAD);
                mStreamStrength.setVisibility(View.VISIBLE);
                mStreamStrength.setText(R.string.stream_strength_low);
                break;
              case WebRTCFairNetwork:
                mSignalStrength.setImageLevel(STREAM_STRENGTH_FAIR);
                mStreamStrength.setVisibility(View.VISIBLE);
                mStreamStrength.setText(R.string.stream_strength_weak);
                break;
              case WebRTCGoodNetwork:
                mSignalStrength.setImageLevel(STREAM_STRENGTH_GOOD);
                mStreamStrength.setVisibility(View.INVISIBLE);
                break;

              case WebRTCExcellentNetwork:
                mSignalStrength.setImageLevel(STREAM_STRENGTH_EXCELLENT);
                mStreamStrength.setVisibility(View.INVISIBLE);
                break;

              case WebRTCPoorNetwork:
                mSignalStrength.setImageLevel(STREAM_STRENGTH_POOR);
                mStreamStrength.setVisibility(View.VISIBLE);
                mStreamStrength.setText(R.string.stream_strength_weak);
                break;
            }
          }
        });
      }
    }

    @Override
    public void onSessionError(WebRTCError.ErrorCode errorCode, JSONObject arg1) {
      if (errorCode != null) {
        Log.d(TAG, "Received Error from session: " + errorCode.getValue());
        onWebRTCError("Session", errorCode, arg1);
      }
    }

    /**
     * Tells the remote side through the session whether video is muted or unmuted for bandwidth
     * reasons. The reason text is sent as {"reason": ...}.
     */
    @Override
    public void onBandwidthDrop(boolean drop, String msg) {
      Log.d(TAG, msg);
      JSONObject userData = new JSONObject();
      try {
        if (drop) {
          Log.i(TAG, "Bandwidth dropped; Stopping video");
          userData.put("reason", "Video is muted");
        } else {
          Log.i(TAG, "Bandwidth regained; Resuming video");
          userData.put("reason", "Video is unmuted");
        }
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      prepareAppMessage(userData);
    }

    @Override
    public void toastOnLowBandwidth_remote(String arg0) {
    }

    /**
     * Reads the optional "reason" field sent by the remote side and only logs it. It logs null
     * when the field is absent.
     */
    @Override
    public void onConfigChangeReceived(JSONObject config) {
      String message = null;
      try {
        if (config.has("reason")) {
          message = config.getString("reason");
        }
      } catch (Exception e) {
        Log.e(TAG, e.getMessage(), e);
      }
      Log.i(TAG, "Configuration changed from remote party :: " + message);
    }

    @Override
    public void onReceiveStats(JSONObject arg0) {
      Log.d(TAG, "Stats received from SDK to Application ==> " + arg0.toString());
    }

    @Override
    public void onSessionDataWithImage(String arg0) {
    }

    @Override
    public void onSessionDataWithText(String arg0) {
    }

    @Override
    public void toastOnLowBandwidth(boolean isLowBandwidth) {
      if (isLowBandwidth) {
        Log.i(TAG, "toastOnLowBandwidth : Low Bandwidth reported from library");
      } else {
        Log.i(TAG, "toastOnLowBandwidth : Bandwidth recovered");
      }
    }

    /**
     * Wraps the renderer callbacks created in onActivityCreated and attaches them only when the
     * stream has exactly one video track. Any other count leaves the video unrendered.
     */
    @Override
    public void onSessionRemoteVideoAvailable(final MediaStream stream, String arg1) {
      Log.d(TAG, "onRemoteStreamAdded");
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mVideoRenderer = new VideoRenderer(localRender);
          if (stream.videoTracks.size() == 1) {
            mVideoTrack = stream.videoTracks.get(0);
            mVideoTrack.addRenderer(mVideoRenderer);
            Log.d(TAG, "RemoteStream added");
          }
        }
      });
    }

    @Override
    public void onSessionRemoteVideoUnavailable(final MediaStream stream, String arg1) {
      Log.d(TAG, "onRemoteStreamRemoved");
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          stream.videoTracks.get(0).dispose();
        }
      });
    }

    /**
     * The only place that sets IN_SESSION. It is set on the UI thread together with the connect
     * tone, after the connection analytics are logged.
     */
    @Override
    public void onSessionConnect() {
      Log.d(TAG, "Stream session connected offer/answer exchanged.");
      AnalyticsData.Event event = AnalyticsData.Event.LIVE_STREAM_CONNECTED;
      event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", sRoomID).with("dir", "I")
              .with("traceId", mTraceId).build());
      event.setLabel("Live Stream connected");
      XShareAnalytics.logEventData(mAppContext, event);
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          playRingTone(CONNECT_TONE);
          mStatusText.setText("");
          streamStatus = StreamStatus.STATUS_IN_SESSION;
        }
      });
    }
  }

  /**
   * Stops any tone already playing, then plays the named asset file once at half volume. Any
   * failure, such as a missing asset, is logged and no sound plays.
   */
  public void playRingTone(String audioName) {
    try {
      stopRingTone();
      mPlayer = new MediaPlayer();
      AssetFileDescriptor afd = mActivity.getAssets().openFd(audioName);
      mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      mPlayer.prepare();
      mPlayer.setVolume(0.5f, 0.5f);
      mPlayer.start();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }

  /**
   * Clears mPlayer even when stopping fails, so the next playRingTone always starts with a new
   * player.
   */
  public void stopRingTone() {
    try {
      stopMediaPlayer();
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    } finally {
      mPlayer = null;
    }
  }

  /**
   * Stops the player only if it is playing, then releases it. An IllegalStateException from either
   * step is logged.
   */
  private void stopMediaPlayer() {
    try {
      if (mPlayer != null && mPlayer.isPlaying()) {
        mPlayer.stop();
      }
      if (mPlayer != null) {
        mPlayer.release();
        mPlayer = null;
      }
    } catch (IllegalStateException e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }

  @Override
  public void onLogging(String message) {
    Log.i("WebRTCSDK", message);
  }

  /**
   * Registers at most one call-state listener. When a call goes off-hook, it runs the same
   * teardown as onPause, and that teardown also unregisters this listener.
   */
  private void registerCarrierCallListener() {
    if (phoneStateListener == null) {
      phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
          super.onCallStateChanged(state, incomingNumber);

          switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
              Log.d(TAG, "Idle called");
              break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
              Log.d(TAG, "Off Hook called");
              disConnectStreamActions();
              break;
            case TelephonyManager.CALL_STATE_RINGING:
              Log.d(TAG, "Ringing called");
              break;
          }
        }
      };

      TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
  }

  /**
   * Stops call-state updates for the current listener and clears the field, so the next onResume
   * can register again.
   */
  private void unregisterCarrierCallListener() {
    if (phoneStateListener != null) {
      TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    phoneStateListener = null;
  }

  /**
   * Background task started from onCreate. It holds the application context and clears temporary
   * cover files off the main thread.
   */
  private static class CleanThumbnailsAynch extends AsyncTask<Void, Void, Void> {

    private Context mContext;

    CleanThumbnailsAynch(Context context) {
      mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
      XSFileUtils.clearTemporaryCoverFiles(mContext);
      return null;
    }
  }
}
