/*
 * Drives an outgoing one-way live video broadcast to one selected contact, with optional local
 * recording of the same camera stream. Once the location, camera and microphone permissions are
 * granted, initValues binds the views and calls enableStream, which builds a WebRTCStack and
 * starts the local camera stream; tapping the start button then creates the session to the target
 * and, when HomeActivity.showDescriptionActivity() is true, starts recording. Two state fields,
 * streamStatus and localRecordingState, are shared by the click handlers, the SDK callbacks in
 * SessionObserver and StreamObserver, and the threshold event. At exit they decide whether the
 * user goes back home or on to the description screen for the recorded file. disconnectStream
 * releases the wake lock, stops recording, ends the session and disposes the stack, and
 * disconnectAndExit runs that teardown once, guarded by mQuit.
 */
package net.taldalor.xfinityshare.streaming;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.taldalor.webrtcloggingsdk.webRTCLogger;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Threshold;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.policies.WebRtcSDKOptions;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.service.ThresholdCheckerService;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.utilities.AnimationUtils_PBA;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.DisplayUtils;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.LocationUtil;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.RoundDrawable;
import net.taldalor.xfinityshare.view.TextDrawable;
import net.taldalor.xfinityshare.view.XfinityFontProvider;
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
import net.taldalor.xfinitywebrtcsdk.WebRTCStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoTrack;

/**
 * The fragment is its own click handler, location-client callback, SDK log observer and stack
 * observer. Session-level and stream-level SDK callbacks go to the inner SessionObserver and
 * StreamObserver, which write to the same fields. Many SDK callbacks can arrive off the UI thread,
 * which is why view updates inside them are wrapped in runOnUiThread.
 */
public class VideoStreamFragment extends BaseFragment
        implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        Logger.LoggerObserver, WebRTCStack.WebRTCStackObserver {

    public static final String TAG = VideoStreamFragment.class.getSimpleName();

    /**
     * Asset file name that playRingTone opens through AssetManager.openFd when the session
     * connects, so the asset must ship uncompressed in the APK for openFd to succeed.
     */
    private static String CONNECT_TONE = "BuddyAvailB0303.mp3";

    /**
     * JSON keys read from the errorData payload in onWebRTCError, and only in the
     * ERROR_CODE_SDK_RTCG branch: "messages" holds an array string, "type" is compared with "bye",
     * and "message" is searched for a fixed phrase.
     */
    private static String JSON_MESSAGES_TAG = "messages";
    private static String JSON_CODE_TAG = "code";
    private static String JSON_MESSAGE_TAG = "message";
    private static String JSON_TYPE_TAG = "type";
    private static String JSON_BYE_TAG = "bye";

    /**
     * Levels passed to mSignalStrength.setImageLevel in onSessionEvent, so the signal drawable
     * must define levels 0 through 4, ordered from worst to best network quality.
     */
    private static final int STREAM_STRENGTH_BAD = 0;
    private static final int STREAM_STRENGTH_POOR = 1;
    private static final int STREAM_STRENGTH_FAIR = 2;
    private static final int STREAM_STRENGTH_GOOD = 3;
    private static final int STREAM_STRENGTH_EXCELLENT = 4;
    /**
     * Request codes handed to setTargetFragment so onDialogPositiveBtnClick can tell which dialog
     * was confirmed. The two tags are the fragment tags the dialogs are shown under, and
     * clearDialogs uses them to look each dialog up again.
     */
    private static final int RTC2TV_DIALOG_REQ_CODE = 200;
    private static final int STREAM_DISCONNECTED = 710;
    private static final int TIMEOUT_DIALOG_CONFIRMATION = 610;
    private static final String TIMEOUT_DIALOG_TAG = "TIMEOUT";
    private static final int ALERT_DIALOG_CONFIRMATION = 810;
    private static final String ALERT_DIALOG_TAG = "ALERT";

    /**
     * Values compared with WebRTCError.ErrorCode.getValue() in onWebRTCError. Each one selects its
     * own branch; any other code falls through to the generic disconnect-and-alert path.
     */
    private static final int ERROR_CODE_SDK_INVALID_CREDENTIALS = -101;
    private static final int ERROR_CODE_SDK_CONNECTION_LOST = -412;
    private static final int ERROR_CODE_SDK_RTCG = -499;
    /**
     * Start/stop button and its icon share one click case in onClick; which action runs is decided
     * by streamStatus, not by which view was tapped.
     */
    private View mStartStream;
    private ImageView_PBA streamIcon;
    private Context mAppContext;
    private Activity mActivity;

    /**
     * Non-null only while the matching dialog is on screen. clearDialogs uses that to know there
     * is something to dismiss, and both button handlers reset the fields.
     */
    private DialogBuilder alertDialog;
    private DialogBuilder timeoutDialog;
    private SharedContact selectedContact;

    private Chronometer mCallDuration;
    private GLSurfaceView mStreamView;
    private TextView mStatusText;
    private TextView mStatusDesc;
    private ImageView mContactImage;
    private TextView mStreamStrength;
    private ImageView mSignalStrength;
    private ImageView mFlipCamera;
    private ImageView mMute;
    private boolean mIsMute;

    /**
     * mRTCStack is built in enableStream and disposed and nulled in disconnectStream. lStream is
     * created from it in StartLocalStream, and mSession is created from both in
     * startStreamSession, so the three must be set up in that order.
     */
    private WebRTCStack mRTCStack;
    private WebRTCStream lStream;
    private WebRTCSession mSession;

    /**
     * Tag given to PowerManager.newWakeLock; it only labels the partial wake lock acquired in
     * initValues.
     */
    String mWakeLockTag = "VideoStreaming";
    private PowerManager.WakeLock mWakeLock;

    /**
     * Mapped user id read in onActivityCreated; it is sent as "uid" in both JSON key sets given to
     * the stack options and logged as the user name.
     */
    private String mUserEmailId = "";
    /**
     * Recipient address taken from the contact's mode value; for phone contacts it holds digits
     * only, and getTarget uses it for every contact type except email.
     */
    private String mRecepient = "";

    // guards disconnectAndExit so its flow runs only once
    private final Boolean mQuit[] = {Boolean.valueOf(false)};

    /**
     * Contact list passed in the activity intent extras; only its first entry is used.
     */
    private ArrayList<SharedContact> selectedContactList;

    /**
     * Session options and stream options are built once in StartLocalStream and reused by
     * createSession in startStreamSession, so the session runs with the same resolution, recording
     * and participant settings as the local stream.
     */
    WebRTCSessionOptions options;
    StreamOptions streamOptions;
    private String recepientLabel = "";

    /**
     * Created in onCreate, connected in onStart and disconnected in onStop; onConnected then
     * requests low-power location updates into onLocationChanged.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Cached "city, country" text used for the "loc" analytics attribute; null until
     * onLocationChanged or getLocationForAnalytics fills it.
     */
    private String mLocation;
    /**
     * Path of the local recording file, set in StartLocalStream only when recording is enabled and
     * not started. finishAfterRecording hands it to the description screen.
     */
    private String mVideoFilePath;

    /**
     * Room id from onCreateRoomSuccess, empty until then, and sent as "roomId" in the error and
     * connection-state analytics. The session-ack id in mRTCGSessionID is what the start, end and
     * connect events report instead.
     */
    private String sRoomID = "";
    /**
     * Contact photo size in pixels, from 40dp in initValues; loadContactImage decodes the photo to
     * this width and height.
     */
    private int imageRect;
    /**
     * Non-null only while registered with TelephonyManager. registerCarrierCallListener registers
     * only when it is null, and unregisterCarrierCallListener clears it, so there is at most one
     * active registration.
     */
    private PhoneStateListener phoneStateListener;
    private Animation anim_fade_in;
    private Animation anim_fade_out;
    private Animation device_full_anim_fade_in;
    private Animation device_full_anim_fade_out;
    private OrientationEventListener orientationListener = null;
    /**
     * Foreground task id read in onCreate and attached as "traceId" to every analytics event and
     * header list.
     */
    private String mTraceID = "";

    /**
     * First lines of the configured live-stream status texts, loaded in initValues. Each may
     * contain a "{contact}" placeholder that getDisplayText replaces with recepientLabel.
     */
    private String LIVESTREAM_RECIPIENT_INVITE_DISPOSITION_PRIMARY;

    private String LIVESTREAM_RECIPIENT_UNAVAILABLE_DISPOSITION_PRIMARY;
    private String LIVESTREAM_RECIPIENT_VIEWING_DISPOSITION_PRIMARY;

    private String LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY;

    /**
     * Tracks which camera the local renderer was built for; it starts true with an unmirrored
     * renderer, and switchVideoCapturer toggles it on every successful flip.
     */
    private boolean isBackCamera;
    /**
     * localRender is the on-screen render target; mVideoRenderer wraps it and is attached to
     * mVideoTrack. switchVideoCapturer swaps all three, so mVideoTrack must already be set by
     * showLocalStream.
     */
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer mVideoRenderer;
    private VideoTrack mVideoTrack;

    /**
     * Stats logger created in initializeStatLogs when the user starts the session. Stats callbacks
     * arriving before that are dropped, and disconnectAndExit flushes it when a network is
     * available.
     */
    private webRTCLogger rtcLogger;
    /**
     * False while a permission request is pending. onPause checks it so the pause caused by the
     * system permission dialog does not tear the stream down.
     */
    private boolean mbLocationPermissionValidated = true;
    private RequestPermissionHelper mPermissionFragment;
    private TextView mStorageText;

    /**
     * Set once lStream.startRecording() has been called. For an aborted recording it decides
     * between opening the description screen (a file exists) and going home.
     */
    private boolean isRecordingStartCalled;
    /**
     * Stream lifecycle: NOT_STARTED until the user taps start, INVITED after the tap, IN_SESSION
     * once SessionObserver.onSessionConnect runs, ENDED when the user ends the stream, and ERROR
     * after any onWebRTCError call.
     */
    private StreamStatus streamStatus;
    /**
     * Recording lifecycle: NOT_STARTED, INPROGRESS after startRecording, STOPPED from
     * disconnectStream, ABORTED from the storage threshold, FAILURE from a recording error or
     * warning, and COMPLETED in finishAfterRecording.
     */
    LocalRecordingState localRecordingState;

    /**
     * Blinking recording indicator, made visible when recording starts and hidden when recording
     * stops, is aborted or fails.
     */
    private ImageView mLowBlinkAlert;

    /**
     * Alternates the storage message on each fade-in of the looping storage animation; it starts
     * false, so the first cycle shows the recording-stopped or not-recording text.
     */
    private boolean bSwitchDeviceFullText = false;

    /**
     * Player for the connect tone. Non-null only while a tone is loaded; stopMediaPlayer releases
     * it and stopRingTone nulls it.
     */
    private MediaPlayer mPlayer;

    private LinearLayout mMessageLayout;
    private LinearLayout mTitleLayout;

    // stores platform session ID
    private String mRTCGSessionID = "";

    /**
     * SDK policy options read in onCreate. enableStream and StartLocalStream dereference them, so
     * onCreate must have run first.
     */
    private WebRtcSDKOptions mSDKOptions;

    /**
     * Blocking progress dialog shown during the silent re-login for invalid credentials;
     * restartStreamSession dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Immutable width and height pair; both values are fixed in the constructor and are only
     * readable through the getters.
     */
    private class BestResolutionSizePojo {
        private int width;

        public int getWidth() {
            return width;
        }

        private int height;

        public int getHeight() {
            return height;
        }

        BestResolutionSizePojo(int width, int height) {
            super();
            this.width = width;
            this.height = height;
        }

    }

    /**
     * Public no-argument constructor, as the platform needs to re-create the fragment; lStream
     * starts null, so code that reaches the stream before StartLocalStream must check it.
     */
    public VideoStreamFragment() {
        lStream = null;
    }

    /**
     * Runs the permission chain. Location is asked first. If location is held, both camera and
     * microphone must also be held before initValues runs; otherwise the camera is requested
     * before the microphone. Each request clears mbLocationPermissionValidated so the resulting
     * pause is ignored, and onRequestPermissionsResult continues the chain.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserEmailId = EStub.getMappedUid(mAppContext);

        // Only the location permission is requested here; after its result,
        // onRequestPermissionsResult calls initValues directly.
        if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.ACCESS_FINE_LOCATION
                .getPermissions())) {
            mbLocationPermissionValidated = false;
            requestPermissions(RequestPermissionHelper.XSharePermission.ACCESS_FINE_LOCATION.getPermissions(),
                    RequestPermissionHelper.XSharePermission.ACCESS_FINE_LOCATION.getRequestCode());
            Log.d(TAG, "requested location permission");
        } else if (PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CAMERA
                .getPermissions())
                && PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.MICROPHONE
                .getPermissions())) {
            initValues();
        } else {
            // Camera or microphone is missing: only one request is issued, camera first, and
            // onRequestPermissionsResult asks for the microphone after the camera result if it is
            // still missing.
            mbLocationPermissionValidated = false;
            if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CAMERA
                    .getPermissions())) {
                requestPermissions(RequestPermissionHelper.XSharePermission.CAMERA.getPermissions(),
                        RequestPermissionHelper.XSharePermission.CAMERA.getRequestCode());
            } else if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.MICROPHONE
                    .getPermissions())) {
                requestPermissions(RequestPermissionHelper.XSharePermission.MICROPHONE.getPermissions(),
                        RequestPermissionHelper.XSharePermission.MICROPHONE.getRequestCode());
            }
        }
    }

    /**
     * onCreate has already built mGoogleApiClient, and the connection is repeated on every start
     * because onStop disconnects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Location service status in app: " + LocationUtil.isLocationServiceEnabled(mAppContext));
        mGoogleApiClient.connect();
    }

    /**
     * Sets up everything the stream needs once permissions are held: contact and recipient, the
     * renderer, view bindings, the header text, screen and CPU wake locks, the optional home
     * dialog, the status labels and contact image. It ends with enableStream. It requires the
     * fragment view to exist and reads the contact list from the activity intent extras.
     */
    private void initValues() {
        mbLocationPermissionValidated = true;

        alertDialog = null;
        timeoutDialog = null;

        selectedContact = new SharedContact();

        mActivity = getActivity();
        Bundle arguments = mActivity.getIntent().getExtras();
        selectedContactList = arguments
                .getParcelableArrayList("net.taldalor.xfinityshare.contacts.SharedContact");

        // With a null or empty list, selectedContact stays a fresh SharedContact and mRecepient
        // stays empty.
        if (selectedContactList != null && !selectedContactList.isEmpty()) {

            selectedContact = selectedContactList.get(0);

            if (!TextUtils.isEmpty(selectedContact.getModeValue())) {

                // use mode value instead of display name as display name can be null
                mRecepient = selectedContact.getModeValue();

                // strip out all non-digit values from phone number
                if (selectedContact.getModeType() == ContactModeType.SHARE_PHONE) {
                    // Removes every non-digit, for example "+1 (201) 555-0143" becomes
                    // "12015550143".
                    mRecepient = mRecepient.replaceAll("\\D", "");
                }
            }
            Log.d(TAG, selectedContact.toString() + " Recipient :: "
                    + mRecepient);
        }

        // lock screen to landscape - in case the feature is enabled
        if (ConfigStub.getBroadcastLockToLandscape(mAppContext)) {
            getActivity()
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // VideoRendererGui.setView must run before VideoRendererGui.create. The render area
        // 0,0,100,100 covers the whole view in percent, and the final false means no mirroring,
        // which matches the back camera selected below.
        mStreamView = (GLSurfaceView) this.getView().findViewById(
                R.id.videoStream);
        VideoRendererGui.setView(mStreamView, null);
        mStreamView.setVisibility(View.VISIBLE);

        // local render
        localRender = VideoRendererGui.create(
                0, 0,
                100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FIT, false);

        // Back camera is the assumed start, matching the unmirrored renderer just created.
        isBackCamera = true;

        mStartStream = this.getView().findViewById(R.id.start_stop_end_stream);

        streamIcon = (ImageView_PBA) this.getView().findViewById(R.id.start_stop_end_stream_icon);

        mCallDuration = (Chronometer) this.getView().findViewById(
                R.id.mCallDuration);
        mCallDuration.setVisibility(View.GONE);

        mStatusText = (TextView) this.getView().findViewById(R.id.statustxt);
        mContactImage = (ImageView) this.getView().findViewById(R.id.contact_image);
        mStatusDesc = (TextView) this.getView().findViewById(R.id.statusdesc);

        mMessageLayout = (LinearLayout) this.getView().findViewById(R.id.message_display_layout);
        mTitleLayout = (LinearLayout) this.getView().findViewById(R.id.title_layout);
        mLowBlinkAlert = (ImageView) this.getView().findViewById(R.id.low_blink_alert);

        mStreamStrength = (TextView) this.getView().findViewById(
                R.id.stream_strength);
        mSignalStrength = (ImageView) this.getView().findViewById(
                R.id.signal_strength);

        mMute = (ImageView) this.getView().findViewById(R.id.mute_unmute);
        mMute.setOnClickListener(this);
        mFlipCamera = (ImageView) this.getView().findViewById(R.id.flip_camera);
        mFlipCamera.setOnClickListener(this);

        // The stream view and contact image get the fragment as listener too; taps on the stream
        // view fall to the default case in onClick, while the contact image toggles the status
        // text.
        mStartStream.setOnClickListener(this);
        streamIcon.setOnClickListener(this);
        mStreamView.setClickable(true);
        mStreamView.setOnClickListener(this);
        mContactImage.setOnClickListener(this);

        //set the header text
        if (TextUtils.isEmpty(selectedContact.getDisplayName()) && selectedContact.getModeType() == ContactModeType.SHARE_PHONE) {
            // With no display name, a phone contact is shown as its formatted number and an email
            // contact as the raw address; otherwise the display name is used.
            recepientLabel = TelephoneNumberUtils.formatTN(mRecepient);
        } else if (TextUtils.isEmpty(selectedContact.getDisplayName()) && selectedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
            recepientLabel = mRecepient;
        } else {
            recepientLabel = selectedContact.getDisplayName();
        }

        // StringUtils.abbreviate keeps the text within the limit by ending it with "...", so a
        // 20-character name becomes its first 12 characters plus "..." in the title (limit 15) and
        // stays whole in the status text (limit 25). The accessibility announcement uses the full
        // label.
        mActivity.setTitle(getString(R.string.recepient_to_be_invited, truncateRecepient(recepientLabel)));
        mStatusText.announceForAccessibility(getString(R.string.recepient_to_be_invited, recepientLabel));
        mStatusText.setText(getString(R.string.recepient_to_be_invited, previewTruncateRecepient(recepientLabel)));

        mStorageText = (TextView) this.getView().findViewById(R.id.storagetxt);

        // don't allow the screen to be turned off while streaming
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // keep the CPU on as well
        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        // Partial wake lock keeps the CPU running with the screen off. It is released in
        // disConnectStreamActions, disconnectStream and onDestroy, and re-acquired after the
        // location permission result.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mWakeLockTag);
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        // One-element list, because toSelf is true only for exactly one destination that isHome.
        ArrayList<SharedContact> selectedDestination = new ArrayList<>();

        selectedDestination.add(selectedContact);

        // The home dialog is only offered when streaming to the user's own home; showRTC2TVDialog
        // adds further checks.
        if (toSelf(selectedDestination)) {
            showRTC2TVDialog();
        }

        // Both states are reset before enableStream, because StartLocalStream configures a
        // recording file only while localRecordingState is NOT_STARTED.
        localRecordingState = LocalRecordingState.STATUS_NOT_STARTED;
        streamStatus = StreamStatus.STATUS_NOT_STARTED;
        isRecordingStartCalled = false;

        // get the live stream disposition labels
        LIVESTREAM_RECIPIENT_INVITE_DISPOSITION_PRIMARY = ConfigStub.getLiveStreamInviteDisposition(mAppContext).getFirstLine();
        // getFirstLine is taken from each configured disposition; the text keeps its "{contact}"
        // placeholder until getDisplayText runs.
        LIVESTREAM_RECIPIENT_UNAVAILABLE_DISPOSITION_PRIMARY = ConfigStub.getLiveStreamRecipientUnavailableDisposition(mAppContext).getFirstLine();
        LIVESTREAM_RECIPIENT_VIEWING_DISPOSITION_PRIMARY = ConfigStub.getRecipientViewingCopy(mAppContext).getFirstLine();
        LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY = ConfigStub.getRecipientLeftCopy(mAppContext).getFirstLine();

        // 40dp converted for the current density, for example 80 pixels at a density factor of 2.
        imageRect = DisplayUtils.convertDPToPX(mAppContext, 40);

        // The contact photo is skipped when streaming to home.
        if (!toSelf(selectedDestination)) {
            loadContactImage();
        }
        // Animations are prepared before enableStream, as the SDK callbacks it triggers start
        // anim_fade_in.
        statusTextFadeAnimation();

        // clear the paused state on this fragment
        isAppPaused = false;

        Log.i(TAG, "UserName : " + mUserEmailId);

        // Last step, since the stack and local stream it starts report back through callbacks that
        // use the views and state set up above.
        enableStream();

    }

    /**
     * Builds the status-text cycle: a 1.5 s fade-in whose end schedules a fade-out 10 s later
     * through start10SecondTimer, and a 1 s fade-out that ends with the text GONE. A status
     * message is therefore visible for about 12.5 s. The contact-image tap relies on the GONE
     * state to pick which animation to run.
     */
    private void statusTextFadeAnimation() {

        anim_fade_in = AnimationUtils.loadAnimation(mAppContext, R.anim.fade_in);

        anim_fade_out = AnimationUtils.loadAnimation(mAppContext, R.anim.fade_out);

        anim_fade_in.setDuration(1500);
        anim_fade_out.setDuration(1000);

        // GONE rather than INVISIBLE, because onClick on the contact image checks for GONE to
        // decide whether to fade the text back in.
        anim_fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mStatusText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Every completed fade-in posts a new delayed fade-out; earlier posts are not cancelled,
        // so repeated fade-ins each schedule their own fade-out.
        anim_fade_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                start10SecondTimer();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setBackground(mActivity.getResources().getDrawable(R.drawable.grey_oval));

            }
        });

    }

    /**
     * Starts an endless loop on the storage text: each 2 s fade-in ends by starting the 2 s
     * fade-out and vice versa, giving a 4 s cycle. It is started when recording is off at session
     * start and when the storage threshold is breached; each call creates fresh animation objects.
     */
    private void storageTextFadeAnimation() {

        device_full_anim_fade_in = AnimationUtils.loadAnimation(mAppContext, R.anim.fade_in);
        device_full_anim_fade_out = AnimationUtils.loadAnimation(mAppContext, R.anim.fade_out);

        device_full_anim_fade_in.setDuration(2000);
        device_full_anim_fade_out.setDuration(2000);

        device_full_anim_fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mStorageText.startAnimation(device_full_anim_fade_in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        device_full_anim_fade_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mStorageText.startAnimation(device_full_anim_fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

                mStorageText.setVisibility(View.VISIBLE);

                // The text alternates on each fade-in start. Cycle 1 sets the flag true and shows
                // the recording-stopped text (recording enabled) or the not-recording text; cycle
                // 2 sets it false and shows the device-full text; cycle 3 repeats cycle 1.
                if (bSwitchDeviceFullText == true) {
                    bSwitchDeviceFullText = false;
                    mStorageText.setText(getString(R.string.device_full_text));
                    mStorageText.setContentDescription(getString(R.string.device_full_text));
                } else {
                    bSwitchDeviceFullText = true;

                    if (HomeActivity.showDescriptionActivity()) {
                        mStorageText.setText(getString(R.string.recording_stopped_text));
                        mStorageText.setContentDescription(getString(R.string.recording_stopped_text));
                    } else {
                        mStorageText.setText(getString(R.string.not_recording_text));
                        mStorageText.setContentDescription(getString(R.string.not_recording_text));
                    }
                }
            }
        });
        mStorageText.startAnimation(device_full_anim_fade_in);
    }

    /**
     * Shown only when the EStub.isRtc2TVEnabled check is false, the stored display preference is
     * still true and the fragment is active. The "don't remind" checkbox is read in
     * onDialogPositiveBtnClick under RTC2TV_DIALOG_REQ_CODE.
     */
    private void showRTC2TVDialog() {
        if (!EStub.isRtc2TVEnabled(mAppContext) && XSPrefManager.getX1DetectionDisplayStatus(mAppContext, true) &&
                isFragmentActive()) {
            DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[]{R.string.ok})
                    .setCancellable(false)
                    .setTitle(R.string.stream_x1_info_label)
                    .setMessage(APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_STREAM_TO_HOME_NO_X1, R.string.stream_to_home_x1))
                    .setContentView(R.layout.stream_without_x1_dialog)
                    .setTargetFragment(this, RTC2TV_DIALOG_REQ_CODE).show(mAppContext, TAG);
        }
    }

    /**
     * Any open alert or timeout dialog is closed first, so the two tracked dialogs are never
     * stacked. OK routes back under ALERT_DIALOG_CONFIRMATION.
     */
    private void createAlertDialog(int aTitle, String message) {
        if (isFragmentActive()) {
            clearDialogs();
            alertDialog = DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[]{R.string.ok})
                    .setCancellable(false)
                    .setTitle(aTitle)
                    .setMessage(message)
                    .setTargetFragment(this, ALERT_DIALOG_CONFIRMATION);
            alertDialog.show(mAppContext, ALERT_DIALOG_TAG);
        }
    }

    /**
     * Dismisses each tracked dialog through its fragment tag. Exceptions are swallowed, which
     * covers a tag lookup that returns null, and each field is cleared once the fragment is
     * active, whether or not the dismiss succeeded.
     */
    private void clearDialogs() {
        if (alertDialog != null && isFragmentActive()) {
            try {
                DialogFragment frag = (DialogFragment) getFragmentManager().findFragmentByTag(ALERT_DIALOG_TAG);
                frag.getDialog().dismiss();
            } catch (Exception e) {
            }
            alertDialog = null;
        }
        if (timeoutDialog != null && isFragmentActive()) {
            try {
                DialogFragment frag = (DialogFragment) getFragmentManager().findFragmentByTag(TIMEOUT_DIALOG_TAG);
                frag.getDialog().dismiss();
            } catch (Exception e) {
            }
            timeoutDialog = null;
        }
    }

    /**
     * Dispatches on the request code of the confirmed dialog. The disconnect case decides where
     * the user goes after a pause or carrier-call teardown, the timeout case ends the stream, and
     * the alert case either finishes before any stream exists or runs the full exit.
     */
    @Override
    public void onDialogPositiveBtnClick(DialogFragment aFragment, int aRequestCode) {
        // The preference is only written when the box is checked, so leaving it unchecked keeps
        // the dialog for the next home stream.
        if (aRequestCode == RTC2TV_DIALOG_REQ_CODE) {
            CheckBox x1CheckBox = (CheckBox) aFragment.getDialog().findViewById(R.id.dont_remind_check);
            if (x1CheckBox.isChecked()) {
                XSPrefManager.setX1DetectionDisplayStatus(mAppContext, false);
            }
            aFragment.dismiss();
        } else if (aRequestCode == STREAM_DISCONNECTED) {
            //local recording is completed and recording moves to Title screen
            logStreamCompleted();

            // Routing after a disconnect: with recording disabled the user goes home; STOPPED
            // opens the description screen; ABORTED opens it only if recording was actually
            // started. Any other recording state takes no action in this branch.
            Log.d(TAG, "local Recording State :: " + localRecordingState.toString());
            Log.d(TAG, "Stream Status State   :: " + streamStatus.toString());

            if (!HomeActivity.showDescriptionActivity()) {

                HomeActivity.startActivity(mActivity);
                mActivity.finish();

            } else if (localRecordingState.equals(LocalRecordingState.STATUS_STOPPED)) {

                finishAfterRecording();

            } else if (localRecordingState.equals(LocalRecordingState.STATUS_ABORTED)) {


                Log.d(TAG, "recording state aborted");
                if (isRecordingStartCalled) {
                    finishAfterRecording();
                } else {
                    HomeActivity.startActivity(mActivity);
                    mActivity.finish();
                }
            }
        } else if (aRequestCode == TIMEOUT_DIALOG_CONFIRMATION) {
            // Positive on the timeout dialog ends the stream; the negative handler only clears the
            // fields, so the stream keeps running.
            timeoutDialog = null;
            disconnectAndExit();
        } else if (aRequestCode == ALERT_DIALOG_CONFIRMATION) {
            alertDialog = null;
            // Before the user taps start there is no session to tear down, so clearing the
            // stream-progress flag and finishing is enough; otherwise disconnectAndExit does the
            // full teardown and routing.
            if (streamStatus
                    .equals(StreamStatus.STATUS_NOT_STARTED)) {
                // set the flag that the stream has ended
                ShareAppStateHandler.setStreamProgress(false);

                mActivity.finish();
            } else {
                disconnectAndExit();
            }
        }
    }

    /**
     * Either tracked dialog is forgotten on the negative button; nothing else changes.
     */
    @Override
    public void onDialogNegativeBtnClick(DialogFragment aFragment, int aRequestCode) {
        alertDialog = null;
        timeoutDialog = null;
    }

    /**
     * Title limit: a name longer than 15 characters keeps its first 12 characters plus "...".
     */
    private String truncateRecepient(String recipient) {
        return StringUtils.abbreviate(recipient, 15);
    }

    /**
     * Status-text limit: a name longer than 25 characters keeps its first 22 characters plus
     * "...".
     */
    private String previewTruncateRecepient(String recipient) {
        return StringUtils.abbreviate(recipient, 25);
    }

    /**
     * Replaces every "{contact}" occurrence; for example "Inviting {contact}" with label "Sam"
     * becomes "Inviting Sam".
     */
    private String getDisplayText(String source) {
        return source.replace("{contact}", recepientLabel);
    }

    /**
     * onAttach has already set mAppContext, so the location client, SDK options and trace id built
     * here are ready before onActivityCreated and onStart use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //cleanup cached files
        new CleanThumbnailsAynch(getActivity().getApplicationContext()).execute();

        // The fragment is passed as both callback types, so onConnected, onConnectionSuspended and
        // onConnectionFailed land in this class.
        mGoogleApiClient = new GoogleApiClient
                .Builder(mAppContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
        mLocation = null;

        //get Webrtc SDK Policies
        mSDKOptions = PolicyStub.getWebRTCSDKOptions(mAppContext);
        Log.d(TAG, "SDKOptions :: " + mSDKOptions);
        // associate with a logical traceID
        mTraceID = XTaskTracker.getInstance().fetchForegroundTaskID();

    }

    /**
     * Static, and given only the application context, so the background task keeps no reference to
     * the fragment or activity.
     */
    private static class CleanThumbnailsAynch extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        CleanThumbnailsAynch(Context ctx) {
            mContext = ctx;
        }

        /**
         * Runs on the AsyncTask worker thread; the result is unused, hence null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            XSFileUtils.clearTemporaryCoverFiles(mContext);
            return null;
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_stream, container, false);
    }

    /**
     * If a carrier call is already off-hook on resume, an alert is shown instead of listening.
     * Otherwise the listener is registered so a call answered later tears the stream down through
     * disConnectStreamActions.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "videostreamfragment onresume gets called");

        //display alert dialog for carrier call
        final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Call state read fresh on each resume, because a call may have started while the fragment
        // was paused.
        final int state = telephonyManager.getCallState();
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            createAlertDialog(0, getString(R.string.carrier_call_active_alert));
        } else {
            //for carrier call received while stream is active
            registerCarrierCallListener();
        }
    }

    /**
     * Paired with the connect in onStart, so location updates stop while the fragment is not
     * visible.
     */
    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
        Log.d(TAG, "videostreamfragment onstop gets called");
    }

    /**
     * Set when a pause or carrier call tears the stream down, and cleared in initValues and after
     * the location permission result. onRecordingEvent reads it so a recording-ended event after a
     * pause does not open the description screen, since the disconnect dialog handles that route.
     */
    private boolean isAppPaused;

    /**
     * Every pause outside a pending permission request ends the stream; there is no resume path
     * back into a running session.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "videostreamfragment onpause gets called");
        // The flag is false only while a permission request is pending. The system
        // permission dialog pauses the fragment, and without this check that pause would end the
        // stream and finish the activity before initValues ran.
        if (mbLocationPermissionValidated) {
            // Pausing while a stream exists therefore ends it and shows the disconnect dialog;
            // pausing before start finishes the activity.
            disConnectStreamActions();
        }
    }

    /**
     * Shared teardown for onPause and an off-hook carrier call. The listener is unregistered first
     * so it cannot re-enter, then the fragment is marked paused, the wake lock and timer stopped,
     * and the stream disconnected. If the stream had started the user confirms a dialog whose
     * result routes the exit; otherwise the activity finishes at once.
     */
    private void disConnectStreamActions() {
        Log.d(TAG, "disConnectStreamActions");
        unregisterCarrierCallListener();

        isAppPaused = true;
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();

        if (mCallDuration != null) mCallDuration.stop();

        // disconnectStream sets the recording state to STOPPED before the disconnect dialog
        // appears, which is the state the STREAM_DISCONNECTED handler checks.
        disconnectStream();
        if (streamStatus != null && !streamStatus.equals(StreamStatus.STATUS_NOT_STARTED)) {
            showDisconnectDialog(R.string.stream_x1_info_label, mAppContext.getString(R.string.stream_has_ended_message));
        } else {
            mActivity.finish();
        }
        // Closes the save-progress dialog that onClick may have opened, so it does not stay over
        // the disconnect dialog.
        dismissDialog();
    }


    /**
     * Uses STREAM_DISCONNECTED as its request code, so confirming it runs the recording-aware
     * routing in onDialogPositiveBtnClick.
     */
    private void showDisconnectDialog(int aTitle, String aDisconnectMsg) {

        if (isFragmentActive()) {
            DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[]{R.string.ok})
                    .setCancellable(false)
                    .setMessage(aDisconnectMsg)
                    .setTitle(aTitle)
                    .setTargetFragment(this, STREAM_DISCONNECTED).show(mAppContext, TAG);
        }
    }

    /**
     * Dismisses the progress dialog registered under the "CLOSE" tag; any failure, such as no such
     * dialog, is ignored.
     */
    private void dismissDialog() {
        if (isFragmentActive()) {
            try {
                OTTDialogManager.dismissProgressDialog(getFragmentManager(), "CLOSE");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Confirmation shown from the back button during a stream. It replaces any open alert, and
     * positive ends the stream through TIMEOUT_DIALOG_CONFIRMATION.
     */
    private void createTimeOutDialog() {
        if (isFragmentActive()) {
            clearDialogs();
            timeoutDialog = DialogBuilder
                    .createBuilder(getFragmentManager())
                    .setButtonLabels(new int[]{R.string.end, R.string.continue_stream})
                    .setCancellable(false)
                    .setTitle(R.string.disconnect_title)
                    .setMessage(Html.fromHtml(getString(R.string.disconnect_message)))
                    .setTargetFragment(this, TIMEOUT_DIALOG_CONFIRMATION);
            timeoutDialog.show(mAppContext, TIMEOUT_DIALOG_TAG);
        }
    }

    /**
     * Last-chance cleanup: release the wake lock, stop the tone, and run the exit flow if a stream
     * was started. disconnectAndExit returns at once if it has already run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        stopRingTone(mAppContext);
        if (streamStatus != null && !streamStatus
                .equals(StreamStatus.STATUS_NOT_STARTED)) {
            disconnectAndExit();
        }
    }

    /**
     * Get an appropriate city and country code value for location
     * Or the string indicating unavailability
     */
    private String getLocationForAnalytics() {
        // Fallback text returned whenever no location could be resolved.
        String loc = getString(R.string.location_unavailable);

        // The lookup runs only when fine location is granted and nothing is cached, so it happens
        // at most until it produces a non-empty value.
        if (PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.ACCESS_FINE_LOCATION
                .getPermissions()) && TextUtils.isEmpty(mLocation)) {
            mLocation = LocationUtil.getLocationCityCountry(mAppContext);
        }

        if (mLocation != null && !TextUtils.isEmpty(mLocation)) {
            loc = mLocation;
        }

        return loc;
    }

    /**
     * Whole seconds since startTimer, updated on each chronometer tick while the status is not
     * ERROR; logStreamCompleted reports it as "dur".
     */
    private int mElapsedTime;

    /**
     * Routes taps: the start/stop button toggles the stream by streamStatus, the contact image
     * toggles the status text, and the mute and flip buttons act on the stream and session.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.start_stop_end_stream:
            case R.id.start_stop_end_stream_icon:
                // NOT_STARTED means the local preview is up but no session exists yet, so the tap
                // starts one; any other state ends the stream.
                if (streamStatus.equals(StreamStatus.STATUS_NOT_STARTED)) {
                    // handle network error bubble up
                    if (!isNetworkAvailable()) {
                        createAlertDialog(
                                R.string.error_alert_title,
                                APIStub.getErrorMessage(getActivity(),
                                        APIStub.GeneralError.ERROR_NO_NETWORK));
                        return;
                    }

                    // Start path order: network check, STREAM_START analytics, overlay restyle,
                    // orientation lock, then startStreamSession.
                    Log.d(TAG, "onClick Starting stream process");

                    String targetStr = selectedContact.getModeValue();
                    Log.i(TAG, "+++++++++++  Target: " + targetStr);

                    // log that stream UI started
                    AnalyticsData.Event streamAttemptEvent = AnalyticsData.Event.STREAM_START;
                    AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                            .with("tar", targetStr)
                            .with("loc", getLocationForAnalytics())
                            .with("traceId", mTraceID)
                            .with("dir", "O");
                    streamAttemptEvent.setAttributes(bundler.build());
                    XShareAnalytics.logEventData(mAppContext, streamAttemptEvent);

                    // Margin values are in pixels, as LayoutParams margins are; they move the
                    // status text to the top-left corner beside the timer.
                    FrameLayout.LayoutParams reSizeLayout = (FrameLayout.LayoutParams) mMessageLayout.getLayoutParams();
                    reSizeLayout.topMargin = 15;
                    reSizeLayout.leftMargin = 20;
                    reSizeLayout.rightMargin = 110;
                    reSizeLayout.setMarginEnd(110);
                    reSizeLayout.gravity = Gravity.START | Gravity.TOP;

                    mMessageLayout.setLayoutParams(reSizeLayout);

                    mStatusText.setTextSize(13);
                    mStatusText.setTypeface(XfinityFontProvider.getFont(mAppContext, XfinityFontProvider.REGULAR));

                    LinearLayout.LayoutParams timerLayout = (LinearLayout.LayoutParams) mTitleLayout.getLayoutParams();
                    timerLayout.setMarginEnd(190);

                    mTitleLayout.setLayoutParams(timerLayout);

                    LinearLayout.LayoutParams msg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    msg.gravity = Gravity.CENTER;

                    mStatusText.setLayoutParams(msg);

                    mStatusText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                    mContactImage.setVisibility(View.VISIBLE);
                    mFlipCamera.setVisibility(View.VISIBLE);

                    // before we actually start stream, lock the orientation
                    // to the sensor based variant of the current one
                    if (!ConfigStub.getBroadcastLockToLandscape(mAppContext)) {
                        // Locks to the sensor variant of the current orientation, so the screen
                        // can still turn 180 degrees but cannot switch between portrait and
                        // landscape mid-stream. Skipped when config already locked it to
                        // landscape.
                        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            getActivity()
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                        } else {
                            getActivity()
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                        }
                    }

                    startStreamSession();

                } else {
                    // End path: analytics first, then the state change, the optional save-progress
                    // dialog, and the exit flow.
                    Log.d(TAG, "onClick Ending the session...");

                    v.setContentDescription(getString(R.string.start_stream));

                    AnalyticsData.Event streamEnd = AnalyticsData.Event.STREAM_END;
                    AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                            .with("roomId", mRTCGSessionID)
                            .with("traceId", mTraceID)
                            .with("dir", "O");
                    streamEnd.setAttributes(bundler.build());
                    XShareAnalytics.logEventData(mAppContext, streamEnd);

                    // set cached state first
                    streamStatus = StreamStatus.STATUS_ENDED;
                    // streamStatus is set to ENDED just above, so onError drops SDK errors raised
                    // while the session is torn down. The progress dialog covers the wait for the
                    // recording to be saved and is closed by dismissDialog or
                    // finishAfterRecording.
                    if (isRecordingStartCalled && isFragmentActive()) {
                        //show progress
                        OTTDialogManager.showProgressDialog(getFragmentManager(), getString(R.string.close_tag), getString(R.string.save_record_message), false);
                    }
                    disconnectAndExit();
                }
                break;

            case R.id.contact_image:

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // GONE means the last fade-out finished, so the text fades back in;
                        // otherwise it fades out now.
                        if (mStatusText.getVisibility() == View.GONE) {
                            mStatusText.startAnimation(anim_fade_in);
                        } else {
                            mStatusText.startAnimation(anim_fade_out);
                        }
                    }
                });

                break;
            case R.id.mute_unmute:
                Log.d(TAG, "(Un)Mute stream button clicked");
                if (mIsMute) {
                    Log.d(TAG, "UnMute stream button clicked");
                    // Mute state and icon change only when the SDK reports success; with no stream
                    // the tap does nothing.
                    if (lStream != null && lStream.unmuteLocalAudio()) {
                        mIsMute = false;
                        mMute.setImageResource(R.drawable.icn_video_volume);
                    }
                } else {
                    Log.d(TAG, "Mute stream button clicked");
                    if (lStream != null && lStream.muteLocalAudio()) {
                        mIsMute = true;
                        mMute.setImageResource(R.drawable.icn_video_mute);
                    }
                }

                break;
            // Flipping needs a session, so before the user starts the stream switchVideoCapturer
            // does nothing.
            case R.id.flip_camera:
                Log.d(TAG, "onClick Switching camera...");

                switchVideoCapturer();
                break;

            default:
                break;

        }
    }

    /**
     * Builds a header string like "Android/phone/<model>/android<os version>/ShareApp/<app
     * version>", with "tablet" in place of "phone" on tablets.
     */
    private static String getUserAgent(Context ct) {
        String deviceType = DeviceStateUtils.isTablet(ct) ? "tablet" : "phone";
        StringBuilder sb = new StringBuilder(256);
        sb.append("Android/")
                .append(deviceType)
                .append("/")
                .append(DeviceStateUtils.getDeviceModel())
                .append("/")
                .append("android")
                .append(DeviceStateUtils.getOSVersion())
                .append("/ShareApp/")
                .append(ct.getString(R.string.app_version));
        return sb.toString();
    }

    /**
     * Marks a stream as in progress, checks the network, builds the stack options from SDK policy,
     * user data and recipient, creates the WebRTCStack with this fragment as observer, and starts
     * the local camera stream. Called from initValues and again from restartStreamSession after a
     * teardown.
     */
    public void enableStream() {

        // set the enable stream flag on
        ShareAppStateHandler.setStreamProgress(true);

        mStreamView.setOnClickListener(this);

        // handle network error bubble up
        if (!isNetworkAvailable()) {
            // With no network the stack is never created, so mRTCStack and lStream stay null and a
            // later start tap skips createSession.
            createAlertDialog(
                    R.string.error_alert_title,
                    APIStub.getErrorMessage(getActivity(),
                            APIStub.GeneralError.ERROR_NO_NETWORK));
            return;
        }

        //enable sdk internal logger and set logging level
        LoggingAdditional loggingSettings = new LoggingAdditional(ConsoleLogger.sharedInstance, this);
        loggingSettings.setLogLevel(0);

        // Token and uid go to the stack constructor. A second key set with uid and fromDisplay is
        // applied below through setAdditionalKeys.
        JSONObject additionalKeys = new JSONObject();
        try {
            additionalKeys.put("token", EStub.getAccessToken(mActivity));
            additionalKeys.put("uid", mUserEmailId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Header values sent on SDK requests; both channelId and fromResource are the device id.
        String traceId = XTaskTracker.getTrackerId();
        String serverName = mAppContext.getString(R.string.rtcgsm_server_name_header);
        String clientType = "Android";
        String channelId = DeviceStateUtils.getDeviceId(mAppContext);
        String usrAgent = getUserAgent(mActivity);
        String appname = "share";
        String appVersion = "v" + mAppContext.getString(R.string.app_version);
        String xhApiKey = XSPrefManager.getCustGuid(mAppContext);
        String traceIdList = mTraceID;
        String fromResource = DeviceStateUtils.getDeviceId(mAppContext);
        String sFromPhone;
        // Only phone-mode contacts fill the phone payload field; other contact types send an empty
        // string.
        if (selectedContact.getModeType() == ContactModeType.SHARE_PHONE) {
            sFromPhone = selectedContact.getModeValue();
        } else {
            sFromPhone = "";
        }
        String autoAcceptURIs = "";

        String invitePrefix = "livestream";
        String inviteKeySet = "";

        // create the WebRTCStack options
        WebRTCStackOptions stackOptions = new WebRTCStackOptions(
                getSessionManagerURL(), getResourcesURL(),
                mUserEmailId, additionalKeys, 80, "");

        JSONObject addKeysJson = new JSONObject();
        try {
            if (mUserEmailId != null) {
                addKeysJson.put("uid", mUserEmailId);
            }
            // send the app display name instead of the user id
            addKeysJson.put("fromDisplay", EStub.getDisplayName(mActivity));
            stackOptions.setAdditionalKeys(addKeysJson);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        //use DTLS
        stackOptions.setDtlsOn(mSDKOptions.shouldUseDTLS());
        // Each transport feature follows the SDK policy loaded in onCreate; only the audio manager
        // flag and broadcast mode are fixed here.
        stackOptions.setUseChannel(mSDKOptions.shouldUseChannel());
        stackOptions.setNwSwitchFlag(mSDKOptions.shouldUseNetworkSwitch());
        //H264 Support
        stackOptions.setH264(mSDKOptions.shouldUseH264());


        stackOptions.setAudioManagerFlag(true);
        //xmpp enablement boolean flag
        stackOptions.setXmppEnable(mSDKOptions.shouldUseXMPP());
        // create video bridge flag
        stackOptions.setVideobridge(mSDKOptions.shouldUseVideoBridge());
        //set join room req retry count
        stackOptions.setJoinRoomReqRetryCount(mSDKOptions.getJoinRoomRetries());
        //set http connect time out
        stackOptions.setHttpConnectionTimeout(mSDKOptions.getHttpConnectionTimeout());
        //set socket time out
        stackOptions.setSocketTimeOut(mSDKOptions.getHttpSocketTimeout());

        stackOptions.setDisplayName(EStub.getDisplayName(mAppContext));

        // Header order matches the WebRTCStackOptions.setHeaders parameters; the list-style trace
        // id comes from mTraceID, while traceId comes from XTaskTracker.getTrackerId().
        stackOptions.setHeaders(traceId, serverName, clientType, "mobile",
                channelId, usrAgent, appname, appVersion, xhApiKey, traceIdList);

        stackOptions.setPayloadOptions("true", "video", fromResource,
                "Android", sFromPhone, autoAcceptURIs, invitePrefix,
                inviteKeySet, false);

        // Single participant, the same target used for the session and stream options.
        stackOptions.setParticipantInfo(new String[]{getTarget()});

        // routing id for the platform
        stackOptions.setRoutingId(XSPrefManager.getRoutingID(mAppContext));

        //set broadcast param to true
        stackOptions.setBroadCast(true);


        // create the WebRTCStack instance
        mRTCStack = new WebRTCStack(stackOptions, this,
                mActivity);

        // SDK tracing at full trace level with info severity; the SDK's log lines arrive through
        // onLogging.
        mRTCStack.setLogSeverity(Logging.TraceLevel.TRACE_ALL, Logging.Severity.LS_INFO, true);

        // start the local camera stream
        StartLocalStream();

    }

    /**
     * Configures the local camera stream: resolution from a preference, automatic camera,
     * broadcast and one-way mode, plus a recording file when recording is enabled and not yet
     * started. With a stack present it builds the session options, creates the stream with a
     * StreamObserver and starts it. A start error goes straight to onWebRTCError with domain
     * "Stream".
     */
    private void StartLocalStream() {
        // configure camera - use default camera on device
        streamOptions = new StreamOptions();
        //set local resolution
        if (XSPrefManager.shouldSetDefaultResolution(mAppContext)) {
            // set resolution to resolution_default
            streamOptions
                    .setResolution(StreamOptions.Resolution.resolution_default);
        } else {
            // set resolution to resolution_mid
            streamOptions
                    .setResolution(StreamOptions.Resolution.resolution_mid);
        }

        // set camera type
        streamOptions.setCameraType(StreamOptions.CameraType.auto);

        // Broadcast and one-way together: video is sent to the recipient and no remote media is
        // expected back.
        streamOptions.setBroadcast(true);

        streamOptions.setOneWay(true);

        //recording options
        if (HomeActivity.showDescriptionActivity() && localRecordingState == LocalRecordingState.STATUS_NOT_STARTED) {
            //create file path for the recording
            mVideoFilePath = XSFileUtils.createFileForRecording();
            Log.i(TAG, "Video File Path : " + mVideoFilePath);
            //file Path for recording
            streamOptions.setRecordedFilePath(mVideoFilePath);
            //recording  quality
            streamOptions.setRecordingQuality(StreamOptions.RecordingQuality.recording_quality_mid);
        }

        // set stream type
        StreamTypes streamTypes = new StreamTypes();

        // configure options for session
        if (mRTCStack != null) {
            // Stored in the field because startStreamSession passes the same options to
            // createSession.
            options = new WebRTCSessionOptions(streamTypes, streamOptions);

            options.setUseChannelToken(true);

            options.setUseCapability(mSDKOptions.shouldUseCapability());
            options.setCimaToken(EStub.getAccessToken(mActivity));
            options.setDeviceID(DeviceStateUtils.getDeviceId(mActivity));
            options.setBandwidthLimit(mSDKOptions.shouldUseBandwidthLimit());

            //app id
            String appid_key = mAppContext.getResources().getString(R.string.appID);
            options.setAppID(appid_key);
            //ping interval and ping response time
            options.setPingInterval(mSDKOptions.getPingInterval());
            options.setPingResponseTimeout(mSDKOptions.getPingResponseTimeout());

            options.setIPv6(mSDKOptions.shouldUseIPv6());

            options.setForceRelay(mSDKOptions.shouldForceRelay());

            // One-element participant list holding getTarget(), mirroring the stack-level
            // participant info.
            String[] sParticipant = new String[1];
            sParticipant[0] = getTarget();
            options.setParticipantInfo(sParticipant);

            // delaying ice candidates
            options.setDelaySendingCandidates(
                    mSDKOptions.ismDelaySendingCandidates());

            // create the stream
            StreamObserver streamObserver = new StreamObserver();

            // StreamObserver.onLocalStreamAdded passes the video track to showLocalStream, which
            // attaches the on-screen renderer.
            lStream = mRTCStack.createStream(options, streamObserver);

            WebRTCError.ErrorCode error = lStream.start();

            // onWebRTCError sets the status to ERROR even before a session exists, so a failed
            // local start also changes how a later tap and exit behave.
            if (!error.equals(WebRTCError.ErrorCode.OK_NO_ERROR)) {
                Log.d(TAG, "In onCreate");
                onWebRTCError("Stream", error, null);
            }
        }
    }

    /**
     * Runs on the start tap: shows the in-stream UI and timer, creates the stats logger, marks the
     * stream INVITED, creates the session to the target, and starts recording when it is enabled.
     * initializeStatLogs uses mRTCStack, so the stack from enableStream must exist.
     */
    private void startStreamSession() {
        Log.d(TAG, "stream ui starts");
        startStreamUI();
        initializeStatLogs();
        ArrayList<SharedContact> selectedContact1 = new ArrayList<SharedContact>();
        selectedContact1.add(selectedContact);
        // Set before createSession, so onError reports any session error from here on instead of
        // ignoring it as NOT_STARTED.
        streamStatus = StreamStatus.STATUS_INVITED;
        Log.d(TAG, "@ createSession");
        if (lStream != null) {
            mSession = mRTCStack.createSession(getTarget(),
                    options, new SessionObserver(), lStream);
        }

        // Recording runs only with recording enabled, a local stream present and no earlier
        // recording start; the low-storage warning is shown next to the blinking indicator, which
        // toggles every 500 ms.
        if (HomeActivity.showDescriptionActivity()) {
            //if local stream created properly then start recording
            if (lStream != null && localRecordingState == LocalRecordingState.STATUS_NOT_STARTED) {
                // start recording
                Log.i(TAG, "Recording Started ...");
                lStream.startRecording();
                localRecordingState = LocalRecordingState.STATUS_INPROGRESS;
                isRecordingStartCalled = true;
                if (HomeActivity.isDeviceStorageLow()) {

                    mStorageText.setVisibility(View.VISIBLE);
                    mStorageText.setText(R.string.device_low_storage_text);
                    mStorageText.announceForAccessibility(mStorageText.getText());

                }
                mLowBlinkAlert.setVisibility(View.VISIBLE);
                AnimationUtils_PBA.blink(mAppContext, mLowBlinkAlert, 500);
            } else {
                Log.i(TAG, "Local recording not started no space notification received from Threshold Service");
            }
        } else {
            // With recording disabled, a no_space recording failure is logged and the alternating
            // storage message starts instead of the indicator.
            AnalyticsData.Event event_failure_record = AnalyticsData.Event.FAILURE_RECORD;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("type", "no_space")
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            event_failure_record.setAttributes(bundler.build());
            XShareAnalytics.logEventData(mAppContext, event_failure_record);

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    storageTextFadeAnimation();
                    mLowBlinkAlert.setVisibility(View.INVISIBLE);

                }
            });
        }
    }

    /**
     * True whenever the platform reports any active network, whether or not it is connected yet;
     * false when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * The application context is kept rather than the activity, and later lifecycle steps,
     * including onCreate, rely on it being set here first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    /**
     * Central error handler. It records the previous status and sets ERROR, then picks a branch by
     * code: RTCG errors with data are parsed for a server message, a bye, or a timeout phrase;
     * invalid credentials trigger a silent login; a lost connection only updates the overlay;
     * anything else disconnects, alerts and logs a FAILURE_STREAM event with the elapsed duration.
     */
    public void onWebRTCError(final String domain, final WebRTCError.ErrorCode code,
                              JSONObject errorData) {
        final String message = "Error in \"" + domain + "\" domain. Error code: " + code.getValue();
        Log.d(TAG, message);
        int iErrorCode = code.getValue();

        // remember the state before it is replaced by the error state
        StreamStatus previousStatus = streamStatus;

        //set state to error
        streamStatus = StreamStatus.STATUS_ERROR;

        // Without errorData, an RTCG code falls through to the generic branch below.
        if (errorData != null && iErrorCode == ERROR_CODE_SDK_RTCG) {
            Log.d(TAG, errorData.toString());
            try {
                //get error message from server
                if (errorData.has(JSON_MESSAGES_TAG)
                        && !errorData.getString(JSON_MESSAGES_TAG).isEmpty()) {
                    // "messages" holds a JSON array as a string; only the first entry's code and
                    // message are used, and the code picks the user text through
                    // APIStub.getErrorMessage.
                    JSONArray errm = new JSONArray(
                            errorData.getString(JSON_MESSAGES_TAG));
                    JSONObject jsonRoot = errm.getJSONObject(0);
                    String code1 = jsonRoot.getString(JSON_CODE_TAG);
                    String message1 = jsonRoot.getString(JSON_MESSAGE_TAG);

                    Log.d(TAG, "Error message from server for session -> "
                            + code1 + ":" + message1);
                    String errorMessage = APIStub.getErrorMessage(getActivity(), APIStub.APIName.LIB_SDK, iErrorCode, code1);
                    //close flow - should disconnect stream session
                    disconnectStream();

                    createAlertDialog(R.string.error_alert_title, errorMessage);

                    // log analytics
                    AnalyticsData.UserError error = AnalyticsData.UserError.ERROR_SDK_RTCG;
                    AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                            .with("rc", String.valueOf(iErrorCode))
                            .with("roomId", sRoomID)
                            .with("api", APIStub.APIName.LIB_SDK.getApiName())
                            .with("mt", "application/json")
                            .with("resp", message1)
                            .with("err", code1)
                            .with("serv", APIStub.APIName.LIB_SDK.getApiService())
                            .with("traceId", mTraceID)
                            .with("stype", "livestream")
                            .with("traceId", mTraceID)
                            .with("dir", "O");
                    error.setAttributes(bundler.build());
                    XShareAnalytics.logUserError(mAppContext, error);

                    // invalid invite error scenarios
                } else if (errorData.has(JSON_TYPE_TAG)) {
                    // A bye after the recipient was viewing means they left; any earlier status
                    // means they declined or cancelled the invite.
                    if (errorData.getString(JSON_TYPE_TAG).equalsIgnoreCase(
                            JSON_BYE_TAG)) {

                        if (StreamStatus.STATUS_IN_SESSION.equals(previousStatus)) {
                            // live stream ended
                            createAlertDialog(R.string.stream_ended_title, getDisplayText(LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY));

                            AnalyticsData.Event evt2 = AnalyticsData.Event.STREAM_RECIPIENT_LOST;
                            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                                    .with("roomId", sRoomID)
                                    .with("stype", "livestream")
                                    .with("traceId", mTraceID)
                                    .with("dir", "O");
                            evt2.setAttributes(bundler.build());
                            XShareAnalytics.logEventData(mAppContext, evt2);

                        } else {
                            createAlertDialog(R.string.stream_cancelled, getString(R.string.recepient_cancelled, recepientLabel));
                        }
                    }
                    // SAS timeout error scenarios
                } else if (errorData.has(JSON_MESSAGE_TAG)
                        && errorData.getString(JSON_MESSAGE_TAG).contains(
                        "Error occurred")) {
                    // A fixed code string is passed so the message lookup and the "err" analytics
                    // attribute use the same key for this case.
                    String errorMessage = APIStub.getErrorMessage(getActivity(), APIStub.APIName.LIB_SDK, iErrorCode, "RTCG-WS-9001");

                    //log analytics
                    AnalyticsData.UserError error = AnalyticsData.UserError.ERROR_SDK_RTCG;
                    AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                            .with("rc", String.valueOf(iErrorCode))
                            .with("api", APIStub.APIName.LIB_SDK.getApiName())
                            .with("mt", "application/json")
                            .with("resp", errorData.getString(JSON_MESSAGE_TAG))
                            .with("err", "RTCG-WS-9001")
                            .with("serv", APIStub.APIName.LIB_SDK.getApiService())
                            .with("stype", "livestream")
                            .with("roomId", sRoomID)
                            .with("traceId", mTraceID)
                            .with("dir", "O");
                    error.setAttributes(bundler.build());
                    XShareAnalytics.logUserError(mAppContext, error);

                    disconnectStream();

                    createAlertDialog(R.string.error_alert_title, errorMessage);
                }
            } catch (Exception e) {
                // A malformed payload is only logged, leaving the status ERROR with no dialog and
                // the session still up.
                Log.e(TAG, e.getMessage(), e);
            }
        } else if (iErrorCode == ERROR_CODE_SDK_INVALID_CREDENTIALS) {
            // Shows a non-cancelable progress dialog and starts the silent-login service; the
            // dialog is kept in the field so restartStreamSession can dismiss it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    dialog = new ProgressDialog(mActivity);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.stream_connect_progress));
                    dialog.show();
                    mAppContext.startService(SessionService
                            .getSilentLoginIntent(mAppContext));
                }
            });
        } else if (iErrorCode == ERROR_CODE_SDK_CONNECTION_LOST) {
            // A lost connection keeps the stream running and only marks the recipient as gone:
            // recipient-left text, inactive border, hidden signal indicators.
            AnalyticsData.Event evt = AnalyticsData.Event.STREAM_RECIPIENT_LOST;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("rc", String.valueOf(iErrorCode))
                    .with("api", APIStub.APIName.LIB_SDK.getApiName())
                    .with("mt", "application/json")
                    .with("resp", "SDK connection lost")
                    .with("serv", APIStub.APIName.LIB_SDK.getApiService())
                    .with("stype", "livestream")
                    .with("roomId", sRoomID)
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            evt.setAttributes(bundler.build());
            XShareAnalytics.logEventData(mAppContext, evt);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mStatusText.setText(getDisplayText(LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY));
                    mStatusText.startAnimation(anim_fade_in);

                    mContactImage.setBackground(mActivity.getResources().getDrawable(R.drawable.border_inactive));
                    mStreamStrength.setVisibility(View.INVISIBLE);
                    mSignalStrength.setVisibility(View.INVISIBLE);
                    mStatusText.announceForAccessibility(getDisplayText(LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY));

                }
            });


        } else {
            // UI work and the alert need an attached fragment; the duration analytics below are
            // logged either way.
            if (isFragmentActive()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        //close flow
                        disconnectStream();

                        createAlertDialog(R.string.error_alert_title, getErrorMessage(domain, iErrorCode));

                        // log analytics
                        AnalyticsData.UserError error = AnalyticsData.UserError.ERROR_SDK_RTCG;
                        AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                                .with("rc", String.valueOf(iErrorCode))
                                .with("api", APIStub.APIName.LIB_SDK.getApiName())
                                .with("mt", "application/json")
                                .with("roomId", sRoomID)
                                .with("serv", APIStub.APIName.LIB_SDK.getApiService())
                                .with("stype", "livestream")
                                .with("traceId", mTraceID)
                                .with("dir", "O");
                        error.setAttributes(bundler.build());
                        XShareAnalytics.logUserError(mAppContext, error);
                    }
                });
            }
            // Milliseconds since the chronometer base was set in startTimer; for example a base of
            // 1,000,000 and an error at 1,045,000 report "dur" as 45000.
            long tempDuration = SystemClock.elapsedRealtime() - mCallDuration.getBase();

            String targetStr = selectedContact.getModeValue();
            Log.i(TAG, "+++++++++++  Target: " + targetStr);

            // analytics for received error
            AnalyticsData.Event streamSessionError = AnalyticsData.Event.FAILURE_STREAM;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("tar", targetStr)
                    .with("dur", String.valueOf(tempDuration))
                    .with("roomId", sRoomID)
                    .with("stype", "livestream")
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            streamSessionError.setAttributes(bundler.build());
            XShareAnalytics.logEventData(mAppContext, streamSessionError);
        }
    }

    // restarts the stream flow
    public void restartStreamSession() {
        // Tears down the old session and stack first, since enableStream creates a new WebRTCStack
        // and local stream.
        disconnectStream();
        Log.i(TAG, "+++++++++++++  Restarting the stream session +++++++++++++++++");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        enableStream();

    }

    /**
     * Looks up the user-facing text for an SDK error code through APIStub with no server code;
     * sdkError takes no part in the lookup.
     */
    private String getErrorMessage(final String sdkError, final int iErrorCode) {
        String errorMessage = getString(R.string.user_error_message);
        errorMessage = APIStub.getErrorMessage(getActivity(), APIStub.APIName.LIB_SDK, iErrorCode, null);
        return errorMessage;
    }

    /**
     * Switches the screen to streaming mode: bottom bar, invite text and title, stop-style button.
     * It then starts the call timer, which drives the invite timeouts.
     */
    private void startStreamUI() {
        getView().findViewById(R.id.streamScreenBottomBar).setVisibility(
                View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show Invite title
                // show text view

                mStatusText.setText(getDisplayText(LIVESTREAM_RECIPIENT_INVITE_DISPOSITION_PRIMARY));
                mStatusText.startAnimation(anim_fade_in);
                mStatusText.announceForAccessibility(getDisplayText(LIVESTREAM_RECIPIENT_INVITE_DISPOSITION_PRIMARY));
                mStatusDesc.setVisibility(View.GONE);
                mActivity.setTitle(getDisplayText(LIVESTREAM_RECIPIENT_INVITE_DISPOSITION_PRIMARY));

                mStartStream.setBackground(getResources()
                        .getDrawable(R.drawable.stop_end_stream_button_background_selector));
                mStartStream.setContentDescription(getString(R.string.stop_stream));
                streamIcon.setBackgroundTint(null);
                streamIcon.setDrawableTint(null);
                streamIcon.setImageResource(R.drawable.stop_stream_icon);

            }
        });
        // start the timer as we start the stream
        startTimer();
    }

    /**
     * Ends the stream exactly once: the first caller sets mQuit under its lock, flushes stats when
     * online, and disconnects. Routing then goes home when recording is disabled or failed, to the
     * description screen for an aborted recording that had started, or to it for a stopped
     * recording after an error. A stopped recording without an error is left to onRecordingEvent,
     * whose recording-ended event opens the description screen.
     */
    public void disconnectAndExit() {
        synchronized (mQuit) {
            Log.i(TAG, "disconnectAndExit called " + mQuit[0]);
            if (mQuit[0]) {
                return;
            }
            mQuit[0] = true;
            try {
                // A failure while flushing stats is logged and does not stop the disconnect below.
                if (rtcLogger != null) {
                    // report all stats before disconnecting and cleaning up
                    // resources
                    if (isNetworkAvailable()) {
                        Log.i(TAG, "++++++++++++++++++++  Log the report +++++++++++++++");
                        rtcLogger.flush();
                    } else {
                        Log.i(TAG, "++++++++++++++++++++  Log the report : No Network +++++++++++++++");
                    }
                }
            } catch (Exception er) {
                // ignore any errors
                Log.w(TAG, "Exception while reporting stats on disconnect", er);
            }
            disconnectStream();
        }
        // mQuit is set so this flow can run only once

        logStreamCompleted();
        Log.d(TAG, "local Recording State :: " + localRecordingState.toString());
        Log.d(TAG, "Stream Status State   :: " + streamStatus.toString());
        // disconnectStream has just turned INPROGRESS into STOPPED, so the branches below see the
        // final recording state.
        if (!HomeActivity.showDescriptionActivity() || localRecordingState.equals(LocalRecordingState.STATUS_FAILURE)) {

            HomeActivity.startActivity(mActivity);
            mActivity.finish();

        } else if (localRecordingState.equals(LocalRecordingState.STATUS_ABORTED)) {
            Log.d(TAG, "recording state aborted");
            if (isRecordingStartCalled) {
                finishAfterRecording();
            } else {
                HomeActivity.startActivity(mActivity);
                mActivity.finish();
            }

        } else if (localRecordingState.equals(LocalRecordingState.STATUS_STOPPED) && streamStatus.equals(StreamStatus.STATUS_ERROR)) {

            finishAfterRecording();
        }

    }

    /**
     * Logs the completion event with the elapsed seconds and location; home streams use the home
     * event, other contacts add the target address.
     */
    private void logStreamCompleted() {
        AnalyticsData.Event data = null;
        if (selectedContact != null && selectedContact.isHome(mAppContext)) {
            data = AnalyticsData.Event.STREAM_TO_HOME_COMPLETED;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("dur", String.valueOf(mElapsedTime))
                    .with("loc", getLocationForAnalytics())
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            data.setAttributes(bundler.build());
        } else if (selectedContact != null) {
            String targetStr = selectedContact.getModeValue();
            data = AnalyticsData.Event.STREAM_TO_OTHER_COMPLETED;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("dur", String.valueOf(mElapsedTime))
                    .with("tar", targetStr)
                    .with("loc", getLocationForAnalytics())
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            data.setAttributes(bundler.build());
        }
        XShareAnalytics.logEventData(mAppContext, data);
    }

    /**
     * Teardown shared by every exit path: clear the progress flag, stop the timer and wake lock,
     * stop an in-progress recording, end the session and dispose the stack, then stop the
     * threshold service. Session and stack are nulled so a repeated call skips them.
     */
    private void disconnectStream() {
        // set the flag that the stream has ended
        ShareAppStateHandler.setStreamProgress(false);
        mCallDuration.stop();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        if (lStream != null && localRecordingState.equals(LocalRecordingState.STATUS_INPROGRESS)) {
            Log.i(TAG, "disconnectStream : Stopping the LocalRecording");
            // The state becomes STOPPED before stopRecording, so the recording-ended event it
            // triggers already sees STOPPED in onRecordingEvent.
            localRecordingState = LocalRecordingState.STATUS_STOPPED;
            lStream.stopRecording();
            mLowBlinkAlert.clearAnimation();
            mLowBlinkAlert.setVisibility(View.INVISIBLE);

        }

        // The Runnable is run directly on the calling thread; it only groups the end and dispose
        // calls under one try so a failure is logged instead of thrown.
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

        // Stop the threshold service
        Context appContext = mAppContext;
        // The threshold service started in startTimer is stopped here, so no storage events arrive
        // after teardown.
        Intent stopServiceIntent = new Intent(appContext, ThresholdCheckerService.class);
        appContext.stopService(stopServiceIntent);
    }

    /**
     * Restarts the visible call timer from zero. When recording is enabled it also starts the
     * threshold service, and it installs a tick listener that formats the time and drives the
     * invite-stage texts.
     */
    private void startTimer() {
        mCallDuration.setBase(SystemClock.elapsedRealtime());
        mElapsedTime = 0;
        mCallDuration.start();
        // Integer division by 2000: for a configured value of 60000 this is 30, so the unavailable
        // text appears at the 30-second tick.
        final int totalRestartInviteTimer = (int) (ConfigStub.getStreamInviteTimeout(mAppContext) / 2000);
        if (HomeActivity.showDescriptionActivity()) {
            ThresholdCheckerService.startService(mAppContext, false);
        }
        mCallDuration.setVisibility(View.VISIBLE);
        mCallDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                CharSequence time = chronometer.getText();

                // The chronometer shows "MM:SS" below an hour and "H:MM:SS" after it; both are
                // padded to "HH:MM:SS", for example "01:05" becomes "00:01:05" and "1:02:03"
                // becomes "01:02:03".
                if (time.length() == 5) {
                    chronometer.setText("00:" + time);
                } else {
                    chronometer.setText("0" + time);
                }
                if (streamStatus != StreamStatus.STATUS_ERROR) {

                    long elapsedTime = SystemClock.elapsedRealtime()
                            - chronometer.getBase();
                    mElapsedTime = (int) TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
                    // Invite-stage texts run only until the recipient connects. The equality
                    // checks depend on the listener firing once per second, so each text is
                    // triggered on a single tick.
                    if (streamStatus != StreamStatus.STATUS_IN_SESSION) {
                        if (mElapsedTime == totalRestartInviteTimer) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mStatusText.setText(getDisplayText(LIVESTREAM_RECIPIENT_UNAVAILABLE_DISPOSITION_PRIMARY));
                                    mStatusText.startAnimation(anim_fade_in);

                                }
                            });
                        }
                        // At 10 seconds the invite text is faded out before the recipient joins.
                        if (mElapsedTime == 10) {
                            Log.d(TAG, "Hiding the Invite title text before joining.");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mStatusText.startAnimation(anim_fade_out);
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * Flips the camera through the session and, on success, rebuilds the local renderer so only
     * the front camera is mirrored. Needs mVideoTrack from showLocalStream. A missing second
     * camera is only logged, and any other error goes through onError.
     */
    private void switchVideoCapturer() {
        if (mSession != null) {
            WebRTCError.ErrorCode error = mSession.flipCamera();
            Log.d(TAG, "WebRTCError.ErrorCode :: " + error.toString());
            if (error == WebRTCError.ErrorCode.OK_NO_ERROR) {
                Log.i(TAG, "Flipped Camera");
                mVideoTrack.removeRenderer(mVideoRenderer);
                VideoRendererGui.remove(localRender);
                // The flag still names the old camera: leaving the back camera means the new front
                // view is mirrored (true), and the reverse case uses false.
                if (isBackCamera) {
                    localRender = VideoRendererGui.create(
                            0, 0,
                            100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FIT, true);
                    isBackCamera = false;
                } else {
                    localRender = VideoRendererGui.create(
                            0, 0,
                            100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FIT, false);
                    isBackCamera = true;
                }
                mVideoRenderer = new VideoRenderer(localRender);
                mVideoTrack.addRenderer(mVideoRenderer);
            } else if (error == WebRTCError.ErrorCode.ERR_CAMERA_NOT_FOUND) {
                Log.i(TAG, "No Other camera found");
            } else {
                onError("Session", error, null);
            }
        }

    }

    /**
     * True only for a list of exactly one contact that isHome; a null list or any other size gives
     * false.
     */
    private boolean toSelf(ArrayList<SharedContact> destination) {
        return !(destination == null || destination.size() != 1) && destination.get(0).isHome(mAppContext);
    }

    /**
     * Continues the chain from onActivityCreated. A location result resets the paused flag and
     * wake lock, a denial is logged, and a camera result with the microphone still missing asks
     * for the microphone and returns. Every other result calls initValues, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
        if (requestCode == RequestPermissionHelper.XSharePermission.ACCESS_FINE_LOCATION.getRequestCode()) {
            // reset the paused state and reacquire the wake lock
            isAppPaused = false;
            if (mWakeLock != null && !mWakeLock.isHeld()) mWakeLock.acquire();
        }
        if (PermissionUtil.verifyPermissions(grantResults)) {
            Log.d(TAG, " Permission granted");

        } else {
            Log.d(TAG, "Permission denied");
            // XSharePermission.getPermission maps the request code back to the permission group
            // for the analytics event.
            logPermissionDenial(RequestPermissionHelper.XSharePermission.getPermission(requestCode));
        }
        // The microphone is asked for after the camera, one request at a time.
        if (requestCode == RequestPermissionHelper.XSharePermission.CAMERA.getRequestCode()
                && !PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.MICROPHONE
                .getPermissions())) {
            requestPermissions(RequestPermissionHelper.XSharePermission.MICROPHONE.getPermissions(),
                    RequestPermissionHelper.XSharePermission.MICROPHONE.getRequestCode());
            return;
        }
        initValues();
    }

    private void logPermissionDenial(RequestPermissionHelper.XSharePermission aPermission) {
        // Arrays.toString gives text like "[android.permission.CAMERA]".
        String permission = Arrays.toString(aPermission.getPermissions());
        AnalyticsData.Event event = AnalyticsData.Event.PERMISSION_DENIED;
        AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                .with("permit", permission);
        event.setAttributes(bundler.build());
        Log.d(TAG, " Permission denied :: " + event.toString());
        XShareAnalytics.logEventData(mAppContext, event);
    }

    /**
     * Location updates are only turned into city/country text while a network is active; otherwise
     * the previous value stays.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (isNetworkAvailable()) {
            mLocation = LocationUtil.processLocation(mAppContext, location);
        }
        Log.d(TAG, "Location fetched: " + mLocation);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connResult) {
        Log.w(TAG, "Location retrieval has failed, code: " + connResult.getErrorCode());
    }

    /**
     * Once the location client connects, low-power updates are requested, and only if fine
     * location is granted, with this fragment as the listener.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest locationReq = LocationRequest.create();
        locationReq.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        if (PermissionUtil.hasSelfPermission(mAppContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationReq, this);
        }
    }

    @Override
    public void onConnectionSuspended(int meta) {
        Log.w(TAG, "Location retrieval suspended, meta: " + meta);
    }

    /**
     * The resources URL and the session manager URL below are built the same way, each with the
     * service id substituted into its template.
     */
    private String getResourcesURL() {

        String baseURL = APIStub.getURLBuilder(mAppContext, APIStub.APIName.XCOMM_RESOURCES)
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, mAppContext.getString(R.string.sas_service_id)).createNew().getUrl();
        return baseURL;

    }

    private String getSessionManagerURL() {

        String baseURL = APIStub.getURLBuilder(mAppContext, APIStub.APIName.RTCG_SM)
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, mAppContext.getString(R.string.sas_service_id)).createNew().getUrl();
        return baseURL;

    }

    /**
     * Marks the recording COMPLETED, closes the save-progress dialog, opens the description screen
     * with the recorded file and single destination, and finishes this activity.
     */
    private void finishAfterRecording() {
        localRecordingState = LocalRecordingState.STATUS_COMPLETED;
        dismissDialog();
        ArrayList<SharedContact> selectedDestination = new ArrayList<SharedContact>();
        selectedDestination.add(selectedContact);
        VideoThumbnailInfo videoInfo = new VideoThumbnailInfo(mVideoFilePath, 1);
        DescriptionHolderActivity
                .startActivityForStream(mActivity, mVideoFilePath, videoInfo, selectedDestination, "");
        mActivity.finish();
    }

    /**
     * Called from StreamObserver.onLocalStreamAdded. A null stream or track is reported as an
     * invalid-constraints error; otherwise the track is kept and the renderer from initValues is
     * attached on the UI thread.
     */
    public void showLocalStream(MediaStream localStream, VideoTrack mediaTrack, String streamPresentationName) {
        if (localStream == null || mediaTrack == null) {
            Log.d(TAG, "From showLocalStream");
            onWebRTCError("Stream", WebRTCError.ErrorCode.ERR_INVALID_CONSTRAINTS, null);
            return;
        }

        mVideoTrack = mediaTrack;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoRenderer = new VideoRenderer(localRender);
                mVideoTrack.addRenderer(mVideoRenderer);
            }
        });
    }

    /**
     * The room id is kept for the error and connection-state analytics.
     */
    @Override
    public void onCreateRoomSuccess(String roomID) {
        sRoomID = roomID;
        Log.i(TAG, " Oncreate Room Success ");
    }

    /**
     * The stack callbacks from here through onLocalPreview only log; none of them change state.
     */
    @Override
    public void onXmppJoined(String roomName) {
        Log.d(TAG, "XMPP onJoinRoomSuccess with room name : " + roomName);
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
    public void onXmppParticipantJoined(String userID) {
        Log.d(TAG, "XMPP onParticipantJoined " + userID);
    }

    @Override
    public void onXmppParticipantLeft(String userID) {
        Log.d(TAG, "XMPP onParticipantLeft " + userID);
    }

    @Override
    public void onXmppParticipantKicked(String userID) {
        Log.d(TAG, "XMPP onParticipantKicked " + userID);
    }

    @Override
    public void onReady(String[] users) {
        Log.d(TAG, "@ onReady");
    }

    @Override
    public void onRegistered() {
        Log.d(TAG, "client has registered for calls over its socket connection");
    }

    @Override
    public void onSession(WebRTCSession session) {
        Log.d(TAG, "onSession()");
    }

    @Override
    public void onLocalPreview() {
        Log.d(TAG, "onLocalPreview()");
    }

    /**
     * Stats are forwarded only once initializeStatLogs has created rtcLogger; earlier stats are
     * dropped.
     */
    @Override
    public void statsDataAppend(JSONObject stats, String id) {
        if (rtcLogger != null) {
            Log.i(TAG, "++++++++++++  Stats Data Append +++++++++++++++");
            rtcLogger.addCallLogEntry(stats, id);
        }

    }

    @Override
    public void statsDataUpdate(JSONObject stats, String id) {
        if (rtcLogger != null) {
            Log.i(TAG, "++++++++++++  Stats Data Update +++++++++++++++");
            rtcLogger.putData(stats, id);
        }

    }

    /**
     * Each SDK connection-state string is logged as a connection-state event tagged with the room
     * id from onCreateRoomSuccess.
     */
    @Override
    public void onLogToAnalytics(String state) {

        Log.i("WebRTCSDK-Analytics :: ", state);
        AnalyticsData.Event connEvt = AnalyticsData.Event.STREAM_CONNECTION_STATE_CHANGED;
        AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                .with("roomId", sRoomID)
                .with("state", state)
                .with("traceId", mTraceID)
                .with("dir", "O");
        connEvt.setAttributes(bundler.build());
        XShareAnalytics.logEventData(mAppContext, connEvt);

    }

    @Override
    public void onReceiveResources(String resources) {
        // - method implemented for Resources handling for webrtc-lib-sdk
        Log.d(TAG, "onReceiveResources =  " + resources);
    }

    /**
     * Filter for SDK errors: nothing is reported before the user starts the session or after the
     * user ends it; errors in every other state go through onWebRTCError.
     */
    @Override
    public void onError(String domain, WebRTCError.ErrorCode errorDomain, JSONObject errorData) {
        Log.d(TAG, "In onError: domain: " + domain + " Error code : " + errorDomain);
        int iErrorCode = 0;
        if (errorDomain != null) {
            iErrorCode = errorDomain.getValue();
        }
        Log.d(TAG, "In onError " + iErrorCode);
        if (!streamStatus.equals(StreamStatus.STATUS_NOT_STARTED)) {
            if (!streamStatus.equals(StreamStatus.STATUS_ENDED)) {
                onWebRTCError(domain, errorDomain, errorData);
            }
        }
    }

    /**
     * Email contacts are addressed by their mapped id; every other contact type uses mRecepient,
     * which holds only digits for phone contacts.
     */
    private String getTarget() {
        // email contacts use the mapped id, everything else the recipient
        String target = this.mRecepient;
        if (selectedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
            target = selectedContact.getMappedId();
        }
        return target;
    }

    /**
     * The Handler binds to the calling thread's looper; it is created from the fade-in callback,
     * so the fade-out runs on the UI thread.
     */
    private void start10SecondTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mStatusText.startAnimation(anim_fade_out);
            }
        }, 10000);
    }

    /**
     * Sends the JSON to the peer through the session; callers must have a live mSession.
     */
    private void prepareAppMessage(JSONObject list) {
        mSession.onUserConfigSelection(list);
    }

    /**
     * Configuration changes only log during a stream; the stream objects are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (streamStatus != null && !streamStatus.equals(StreamStatus.STATUS_NOT_STARTED)) {
            Log.i(TAG, "Orientation changed during live stream: " + newConfig.orientation);
        }
    }


    /**
     * Creates the stats logger with the stack's metadata plus its alias. If construction fails,
     * rtcLogger stays null, so stats are dropped and nothing is flushed on exit.
     */
    public void initializeStatLogs() {

        JSONObject metaData = mRTCStack.getMetaData(mAppContext);
        try {
            metaData.put("alias", mRTCStack.getAlias());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        String loggerURL = APIStub.getURLBuilder(mAppContext, APIStub.APIName.LOGGER_SDK).createNew().getUrl();

        Log.i(TAG, "++++++++++ STATS URL : ++++++++++++++ " + loggerURL);

        String pwd = ConfigStub.getStatsPwd(mAppContext);

        try {
            rtcLogger = new webRTCLogger(loggerURL, pwd, metaData);
            // Per-call log entries are switched off right after creation.
            rtcLogger.setCallLogEnabled(false);

        } catch (Exception er) {
            Log.d(TAG, "Unable to connect to endpoint " + loggerURL);
        }

    }

    /**
     * Before the stream starts, back is not handled and the caller's default applies; afterwards
     * back shows the end/continue dialog and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        boolean handled = false;
        if (!streamStatus.equals(StreamStatus.STATUS_NOT_STARTED)) {
            createTimeOutDialog();
            handled = true;
        }
        return handled;
    }

    /**
     * Stops any earlier tone first so only one player exists, then plays the asset at half volume
     * on both channels. Any failure is only logged, and no tone plays.
     */
    public void playRingTone(final String connectTone) {
        try {
            stopRingTone(mActivity);
            mPlayer = new MediaPlayer();
            AssetManager am = mActivity.getAssets();
            AssetFileDescriptor afd = am.openFd(connectTone);
            mPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once setDataSource has consumed it; the player keeps its
            // own reference to the data.
            afd.close();
            mPlayer.prepare();
            mPlayer.setVolume(0.5f, 0.5f);
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * The finally block nulls mPlayer even when stopping threw.
     */
    public void stopRingTone(Context context) {
        try {
            stopMediaPlayer();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            mPlayer = null;
        }
    }

    /**
     * stop is called only while playing, and release always follows, so a prepared but idle player
     * is freed too.
     */
    private void stopMediaPlayer() {
        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Logging callback from the SDK
     */
    @Override
    public void onLogging(String log) {
        Log.i("WebRTCSDK", log);
    }

    // Local Recording Threshold Breached
    public void onEventMainThread(EBO_Threshold threshold) {
        // A null event is only logged; an event whose status is true marks the storage threshold
        // as breached.
        if (threshold == null) {
            Log.d(TAG, "Received a null threshold full service event-bus");
        } else {
            Log.d(TAG, "Received threshold service response event-bus: " + threshold.toString());
            //stop the recording and set localrecording state to aborted
            if (threshold.getStatus()) {

                // Breach handling: show the alternating storage message, log a truncated-recording
                // failure, hide the indicator, stop an in-progress recording, and set ABORTED. On
                // exit, ABORTED opens the description screen only if recording had started.
                storageTextFadeAnimation();
                AnalyticsData.Event event_failure_record = AnalyticsData.Event.FAILURE_RECORD;
                AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                        .with("type", "truncated")
                        .with("traceId", mTraceID)
                        .with("dir", "O");
                event_failure_record.setAttributes(bundler.build());
                XShareAnalytics.logEventData(mAppContext, event_failure_record);

                AnimationUtils_PBA.fadeOut(mAppContext, mLowBlinkAlert, 100);
                mLowBlinkAlert.clearAnimation();
                mLowBlinkAlert.setVisibility(View.INVISIBLE);

                if (localRecordingState.equals(LocalRecordingState.STATUS_INPROGRESS) && lStream != null) {
                    lStream.stopRecording();
                }
                localRecordingState = LocalRecordingState.STATUS_ABORTED;
            }
        }
    }

    /**
     * Fallback avatar: a round text drawable holding the initial of recepientLabel, in transparent
     * and gray.
     */
    private void setDefaultInitialText() {
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .withBorder(2)
                .textColor(getResources().getColor(R.color.primaryTxtColor))
                .fontSize(DisplayUtils.convertDPToPX(mAppContext, 13))
                .useFont(XfinityFontProvider.getFont(mAppContext, XfinityFontProvider.REGULAR))
                .endConfig()
                .buildRound(XSStringUtils.getInitial(recepientLabel), getResources().getColor(android.R.color.transparent), getResources().getColor(R.color.Gray));
        //set the drawable to the contact image.
        mContactImage.setImageDrawable(drawable);
    }

    /**
     * Picks the avatar. A cached contact is looked up by email when the mode value contains "@"
     * and by phone otherwise. The default avatar is used for an unknown phone contact with no
     * display name, or when the cached contact's name, normalized to ten digits, equals the mode
     * value. Otherwise the contact photo is shown, or the initials when there is no photo.
     */
    private void loadContactImage() {
        PhoneContact blockSender = null;
        Uri photoUri = null;
        //get Bitmap of Image and set it on mContactImage
        if (selectedContact.getModeValue().contains("@")) {
            blockSender = ContactsCacheUtil.getContactByEmailAddress(mAppContext, selectedContact.getModeValue());
            if (blockSender != null) {
                String imageUri = blockSender.getPhotoUri();
                if (!TextUtils.isEmpty(imageUri)) {
                    photoUri = Uri.parse(imageUri);
                }
            }

        } else {
            blockSender = ContactsCacheUtil.getContactByPhoneNumber(mAppContext, selectedContact.getModeValue());
            if (blockSender != null) {
                String photo = blockSender.getPhotoUri();
                if (!TextUtils.isEmpty(photo)) {
                    photoUri = Uri.parse(photo);
                }
            }
        }

        //0-setdefault image as userImage
        //1-if only email or phone
        //2-if both contact and name
        if ((blockSender == null && !selectedContact.getModeValue().contains("@") && TextUtils.isEmpty(selectedContact.getDisplayName())) ||
                (blockSender != null && TelephoneNumberUtils.formatTnTo10Digits(TelephoneNumberUtils.removeTNFormatting(blockSender.getDisplayName()))
                        .equalsIgnoreCase(selectedContact.getModeValue()))) {
            mContactImage.setImageResource(R.drawable.icn_avatar_default);
            mContactImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            if (photoUri != null) {
                // The photo is scaled to imageRect by imageRect pixels and shown as a round
                // drawable.
                Bitmap image = ImageUtils.getBitmap(mAppContext, photoUri, imageRect, imageRect, true);
                mContactImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mContactImage.setImageDrawable(RoundDrawable.fromBitmap(image));
            } else {
                setDefaultInitialText();
            }
        }

    }

    /**
     * Registers at most once; only an off-hook state acts, tearing the stream down through
     * disConnectStreamActions, while idle and ringing are only logged.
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
            //get the telephony manager and listen for phone state
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * LISTEN_NONE stops call-state updates; the field is cleared so a later resume can register
     * again.
     */
    private void unregisterCarrierCallListener() {

        if (phoneStateListener != null) {
            final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
    }

    /**
     * Session callbacks from the SDK. View updates are posted to the UI thread, and streamStatus
     * is changed here only in onSessionConnect.
     */
    private class SessionObserver implements WebRTCSession.WebRTCSessionObserver {


        @Override
        public void onDataChannelConnect() {

        }

        /**
         * The session-end event is always logged; the recipient-left UI only appears if the
         * recipient was viewing. The status is left unchanged.
         */
        @Override
        public void onSessionEnd() {
            Log.d(TAG, "onSessionEnd ----- ");
            AnalyticsData.Event event_session_end = AnalyticsData.Event.STREAM_SESSION_END;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("roomId", mRTCGSessionID)
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            event_session_end.setAttributes(bundler.build());
            XShareAnalytics.logEventData(mAppContext, event_session_end);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (streamStatus.equals(StreamStatus.STATUS_IN_SESSION)) {

                        mContactImage.setBackground(mActivity.getResources().getDrawable(R.drawable.border_inactive));
                        // update status text here
                        mStatusText.setText(getDisplayText(LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY));
                        mStatusText.startAnimation(anim_fade_in);
                        mStreamStrength.setVisibility(View.INVISIBLE);
                        mSignalStrength.setVisibility(View.INVISIBLE);
                        mStatusText.announceForAccessibility(getDisplayText(LIVESTREAM_RECIPIENT_LEFT_DISPOSITION_PRIMARY));
                    }
                }
            });

        }

        @Override
        public void onSessionConnecting(WebRTCSession session) {
            Log.d(TAG, "Stream session is trying to connect");
        }

        @Override
        public void onSessionRenegotiation() {
            Log.d(TAG, "Stream session requires renegotiation reoffer received.");
        }

        /**
         * On connect: play the tone, show the viewing text and active border, set IN_SESSION and
         * log the connected event. The status changes inside the UI runnable, so it becomes
         * IN_SESSION only when that runnable runs.
         */
        @Override
        public void onSessionConnect() {
            Log.d(TAG, "Stream session connected offer/answer exchanged.");

            //video stream to be shown when connection is established.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    playRingTone(CONNECT_TONE);
                    mContactImage.setBackground(mActivity.getResources().getDrawable(R.drawable.border_avatar_active));
                    mStatusText.setText(getDisplayText(LIVESTREAM_RECIPIENT_VIEWING_DISPOSITION_PRIMARY));
                    mStatusText.startAnimation(anim_fade_in);
                    mStatusDesc.setVisibility(View.GONE);
                    mStatusText.announceForAccessibility(getDisplayText(LIVESTREAM_RECIPIENT_VIEWING_DISPOSITION_PRIMARY));

                    streamStatus = StreamStatus.STATUS_IN_SESSION;
                    AnalyticsData.Event started_evt = AnalyticsData.Event.LIVE_STREAM_CONNECTED;
                    AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                            .with("dir", "O")
                            .with("roomId", mRTCGSessionID)
                            .with("traceId", mTraceID);
                    started_evt.setAttributes(bundler.build());
                    started_evt.setLabel("Live Stream connected");
                    XShareAnalytics.logEventData(mAppContext, started_evt);
                }
            });

        }

        @Override
        public void onSessionDataWithImage(String imageData) {

        }

        @Override
        public void onSessionDataWithText(String text) {
        }

        @Override
        public void onSessionRemoteVideoAvailable(MediaStream remoteStream,
                                                  String streamName) {
            Log.d(TAG, "remote stream added called in Activity");

        }

        /**
         * The first video track of the removed remote stream is disposed on the UI thread.
         */
        @Override
        public void onSessionRemoteVideoUnavailable(final MediaStream mediaStream, final String string) {
            Log.d(TAG, "Remote stream removed");
            //remove video track here

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaStream.videoTracks.get(0).dispose();
                }
            });

        }

        /**
         * Handles errors reported by the session.
         */
        @Override
        public void onSessionError(final WebRTCError.ErrorCode errorDomain, JSONObject errorData) {
            // Null codes are dropped; others go straight to onWebRTCError, bypassing the
            // NOT_STARTED and ENDED filter in onError.
            if (errorDomain != null) {
                Log.d(TAG, "Received Error from session: " + errorDomain.getValue());
                onWebRTCError("Session", errorDomain, errorData);
            }
        }

        /**
         * - Handles Bandwidth Drop Callback, pushes a message to the peer that video is muted or unmuted
         */
        @Override
        public void onBandwidthDrop(boolean isMute, String msg) {

            // The JSON is sent through prepareAppMessage even if adding the reason failed, in
            // which case an empty object is sent.
            Log.d(TAG, msg);
            JSONObject json = new JSONObject();
            try {
                if (isMute) {
                    Log.i(TAG, "Bandwidth dropped; Stopping video");
                    json.put("reason", "Video is muted");
                } else {
                    Log.i(TAG, "Bandwidth regained; Resuming video");
                    json.put("reason", "Video is unmuted");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            prepareAppMessage(json);
        }

        /**
         * - Called when sdk receives a notification of configuration changes
         * from an endpoint (remote or local)
         */
        @Override
        public void onConfigChangeReceived(JSONObject message) {
            // The reason stays null when the message has no "reason" key; it is only logged.
            String reason = null;
            try {
                if (message.has("reason")) {
                    reason = message.getString("reason");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            Log.i(TAG, "Configuration changed from remote party :: " + reason);
        }

        @Override
        public void onReceiveStats(JSONObject statsObject) {
            Log.d(TAG, "Stats received from SDK to Application ==> " + statsObject.toString());
        }

        /**
         * - Callback invoked from SDK when a Low Bandwidth is detected
         */
        @Override
        public void toastOnLowBandwidth(boolean isLowBandwidth) {
            if (isLowBandwidth) {
                Log.i(TAG, "toastOnLowBandwidth : Low Bandwidth reported from library");
            } else {
                Log.i(TAG, "toastOnLowBandwidth : Bandwidth recovered");
            }
        }

        /**
         * - Callback method invoked from SDK when session ack message
         * is received from platform/peer
         *
         * @param sessionId : Unique Session Id received from session ack
         */
        @Override
        public void onSessionAck(String sessionId) {
            // This id is the "roomId" for the stream-end, session-end and connected events,
            // separate from sRoomID set by onCreateRoomSuccess.
            mRTCGSessionID = sessionId;

            //analytics

            AnalyticsData.Event event_session_ack = AnalyticsData.Event.STREAM_SESSION_ACK;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("roomId", mRTCGSessionID)
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            event_session_ack.setAttributes(bundler.build());
            XShareAnalytics.logEventData(mAppContext, event_session_ack);
        }

        /**
         * Only network-quality events are handled: excellent and good hide the warning text, fair
         * and poor show the weak text, and bad shows the low text, each with the matching signal
         * level.
         */
        @Override
        public void onSessionEvent(final WebRTCSession.EventType eventType, JSONObject eventData) {
            // handles session state changes
            if (eventType == WebRTCSession.EventType.NetworkQualityIndicator) {
                // Default used when the quality key cannot be read, so a JSON error shows the
                // bad-network state.
                WebRTCSession.NetworkQuality currentState = WebRTCSession.NetworkQuality.WebRTCBadNetwork;

                try {
                    currentState = (WebRTCSession.NetworkQuality) eventData.get("WebRTCNetworkQualityLevelKey");
                    String reason = eventData.getString("WebRTCNetworkQualityReasonKey");
                    Log.i(TAG, "onSessionEvent state =  " + currentState + " Reason: " + reason);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                final WebRTCSession.NetworkQuality currentQuality = currentState;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSignalStrength.setVisibility(View.VISIBLE);
                        switch (currentQuality) {
                            case WebRTCExcellentNetwork:
                                mSignalStrength.setImageLevel(STREAM_STRENGTH_EXCELLENT);
                                mStreamStrength.setVisibility(View.INVISIBLE);
                                break;
                            case WebRTCGoodNetwork:
                                mSignalStrength.setImageLevel(STREAM_STRENGTH_GOOD);
                                mStreamStrength.setVisibility(View.INVISIBLE);
                                break;
                            case WebRTCFairNetwork:
                                mSignalStrength.setImageLevel(STREAM_STRENGTH_FAIR);
                                mStreamStrength.setVisibility(View.VISIBLE);
                                mStreamStrength.setText(R.string.stream_strength_weak);
                                break;
                            case WebRTCPoorNetwork:
                                mSignalStrength.setImageLevel(STREAM_STRENGTH_POOR);
                                mStreamStrength.setVisibility(View.VISIBLE);
                                mStreamStrength.setText(R.string.stream_strength_weak);
                                break;
                            case WebRTCBadNetwork:
                                mSignalStrength.setImageLevel(STREAM_STRENGTH_BAD);
                                mStreamStrength.setVisibility(View.VISIBLE);
                                mStreamStrength.setText(R.string.stream_strength_low);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

        /**
         * - Callback method invoked from SDK when we receive
         * low Bandwidth warning from peer
         */
        @Override
        public void toastOnLowBandwidth_remote(String message) {

        }
    }


    /**
     * Local stream callbacks: the local video track goes to showLocalStream, and recording errors
     * and events update localRecordingState.
     */
    private class StreamObserver implements WebRTCStream.WebRTCStreamObserver {

        @Override
        public void onLocalStreamAdded(MediaStream localStream,
                                       VideoTrack localVideoTrack, String streamName) {
            showLocalStream(localStream, localVideoTrack, streamName);
        }

        /**
         * FAILURE makes disconnectAndExit send the user home instead of to the description screen.
         */
        @Override
        public void onRecordingError(WebRTCError.ErrorCode errorCode, JSONObject errorData) {
            //recording Error
            localRecordingState = LocalRecordingState.STATUS_FAILURE;
            Log.i(TAG, "Recording error code = " + errorCode);
            AnalyticsData.Event event_failure_record = AnalyticsData.Event.FAILURE_RECORD;
            AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                    .with("type", "record_error")
                    .with("traceId", mTraceID)
                    .with("dir", "O");
            event_failure_record.setAttributes(bundler.build());
            XShareAnalytics.logEventData(mAppContext, event_failure_record);

        }

        @Override
        public void onRecordingEvent(JSONObject event) {
            //recording event
            try {
                // The event value is stored under the string form of
                // RecordingState.WebRTCRecordEvent and is cast to a RecordingEventTypes value.
                WebRTCStream.RecordingEventTypes code = (WebRTCStream.RecordingEventTypes) event
                        .get(String.valueOf(WebRTCStream.RecordingState.WebRTCRecordEvent));

                if (WebRTCStream.RecordingEventTypes.WebRTCAVRecordingStarted == code) {
                    // Recording Started
                    localRecordingState = LocalRecordingState.STATUS_INPROGRESS;
                    Log.i(TAG, "Recording Started");
                } else if (WebRTCStream.RecordingEventTypes.WebRTCAVRecordingEnded == code) {
                    // Recording Ended
                    Log.i(TAG, "Recording Ended event");
                    // The recording-ended event opens the description screen only after a normal
                    // stop (STOPPED) with no error and no pause; the other exit paths handle
                    // routing in those cases.
                    if (localRecordingState.equals(LocalRecordingState.STATUS_STOPPED) && !streamStatus.equals(StreamStatus.STATUS_ERROR) && !isAppPaused) {
                        Log.i(TAG, "Recording Ended -- Moving to title screen");
                        finishAfterRecording();
                    } else {
                        Log.i(TAG, "Recording Ended : LocalRecording state: " + localRecordingState.getTypeId());
                    }
                } else if (WebRTCStream.RecordingEventTypes.WebRTCAVRecordingWarning == code) {
                    // A recording warning ends the storage animation, shows the failure text and
                    // marks the recording FAILURE, so the exit later goes home.
                    mStorageText.clearAnimation();
                    mStorageText.setVisibility(View.VISIBLE);
                    mStorageText.setText(R.string.recording_failed_text);
                    mStorageText.setContentDescription(getString(R.string.recording_failed_text));
                    mLowBlinkAlert.setVisibility(View.INVISIBLE);

                    localRecordingState = LocalRecordingState.STATUS_FAILURE;

                    AnalyticsData.Event event_failure_record = AnalyticsData.Event.FAILURE_RECORD;
                    AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
                            .with("type", "record_error")
                            .with("traceId", mTraceID)
                            .with("dir", "O");
                    event_failure_record.setAttributes(bundler.build());
                    XShareAnalytics.logEventData(mAppContext, event_failure_record);
                    Log.i(TAG, "Got Warning Msg while recording");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
