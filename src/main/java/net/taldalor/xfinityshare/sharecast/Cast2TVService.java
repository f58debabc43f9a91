/*
 * Runs a WebRTC data session from the phone to a set-top box so that photos can be cast to it, and
 * reports each stage to a bound UI and to analytics. A client binds through
 * ShareCastServiceBinder, registers a WebRTCCallbacks listener, then calls startPhotoSession with
 * the box id. That call checks the network, builds the stack options, replaces any earlier stack
 * and session, creates a data session and starts the stats logger. SDK callbacks such as
 * onSessionAck, onSessionConnect, onDataChannelConnect, onSessionEnd and the two error paths
 * update the shared connected flags, the stream-progress state and the timestamps used for
 * analytics durations, and forward results to the listener. castPhoto sends images over the
 * current session on a background task, and endPhotoSession tears everything down and logs how
 * many photos were requested.
 */
package net.taldalor.xfinityshare.sharecast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.taldalor.webrtcloggingsdk.webRTCLogger;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.ShareAppStateHandler;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.policies.WebRtcSDKOptions;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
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

public class Cast2TVService extends Service implements WebRTCCommunicator, Logger.LoggerObserver, WebRTCSession.WebRTCSessionObserver, WebRTCStack.WebRTCStackObserver {

    private static final String TAG = Cast2TVService.class.getSimpleName();


    /**
     * Compared with code.getValue() in onWebRTCError to pick the message and analytics branch;
     * NO_NETWROK_ERROR is raised by the service itself, from startPhotoSession, and never comes
     * from the SDK.
     */
    private static final int ERROR_CODE_SDK_INVALID_CREDENTIALS = -101;
    private static final int NO_NETWROK_ERROR = -701;
    private static final int ERROR_CODE_SDK_RTCG = -499;
    private static final int ERROR_CODE_SDK_CONNECTION_LOST = -412;

    /**
     * Keys read from the SDK's JSON error payload in onWebRTCError: the messages array and its
     * code and message entries, the type field and the value "bye" it is matched against.
     */
    private static String JSON_MESSAGES_TAG = "messages";
    private static String JSON_CODE_TAG = "code";
    private static String JSON_MESSAGE_TAG = "message";
    private static String JSON_TYPE_TAG = "type";
    private static String JSON_BYE_TAG = "bye";

    /**
     * One binder instance is returned for every bind, so all clients get this same service object
     * from getService.
     */
    private final IBinder mBinder = new ShareCastServiceBinder();
    /**
     * Replaced in initiateConnection and nulled in endPhotoSession; the session reference is
     * captured by each SendPhotoTask when castPhoto is called.
     */
    private WebRTCStack mRTCStack;
    private WebRTCSession mSession;
    /**
     * Read by the SDK callbacks to reach the UI; when null, acks, session ends and most errors are
     * not delivered anywhere.
     */
    private WebRTCCallbacks mListener;
    /**
     * Loaded once in onCreate and read by both initiateConnection and createSession, so onCreate
     * must have run before a session is started.
     */
    private WebRtcSDKOptions mSDKOptions;
    private Context mAppContext;
    /**
     * Stays null until initializeStatLogs builds it; statsDataUpdate checks for null before
     * forwarding.
     */
    private webRTCLogger rtcLogger;
    /**
     * Set true by onSessionAck, onSessionConnect and onDataChannelConnect, and set false by
     * endPhotoSession, onSessionEnd and both error callbacks; while true, startPhotoSession does
     * nothing.
     */
    private boolean isSessionConnected = false;
    /**
     * Makes onDataChannelConnect report the established session once per connection; only the end
     * and error paths reset it.
     */
    private boolean isDataChannelCreated = false;
    private String mUserEmailId = "";
    private String mDeviceID = "";
    /**
     * Taken from onSessionAck; returned by getSessionId and passed to the listener in
     * onSessionEnd.
     */
    private String mRTCGSessionID = "";
    /**
     * Set by onCreateRoomSuccess and cleared in endPhotoSession; while empty, analytics attributes
     * show "null" and onWebRTCError skips the FAILED_CAST event.
     */
    private String sRoomID = "";
    /**
     * Counts castPhoto calls, not confirmed deliveries, and is reported as "count" in the
     * CAST_PHOTOS event.
     */
    private AtomicInteger mPhotoCount = new AtomicInteger(0);

    /*For Analytics Purpose*/
    private AtomicLong mStartTime = new AtomicLong();
    /**
     * Timestamps in epoch milliseconds, together with mStartTime, from which the analytics
     * durations are derived: ack minus start, connected minus ack, data-channel open minus
     * connected, and end minus start. For example, a start at 1000 and an ack at 1400 give a time
     * of "400".
     */
    private AtomicLong mSessionAckTime = new AtomicLong();
    private AtomicLong mSessionConnectedTime = new AtomicLong();
    private AtomicLong mSessionEndTime = new AtomicLong();

    /**
     * True from the first ack or connect callback until the session ends or fails.
     */
    public boolean isSessionConnected() {
        return this.isSessionConnected;
    }

    private String getSessionIdForLogging() {
        // Returns the literal text "null" instead of an empty string, so every analytics event
        // carries some roomId value.
        return TextUtils.isEmpty(sRoomID) ? "null" : sRoomID;
    }

    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        // The options object is logged through its toString to show which SDK flags are in force.
        mSDKOptions = PolicyStub.getWebRTCSDKOptions(mAppContext);
        Log.d(TAG, "SDKOptions :: " + mSDKOptions);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, String.format("onStartCommand() received %d", startId));
        // Tells Android to restart the service after its process is killed and to redeliver the
        // last intent; the intent itself is not read here.
        return START_REDELIVER_INTENT;
    }

    /**
     * Starting the service, not only binding to it, keeps it alive after clients unbind, until
     * endPhotoSession(true) calls stopSelf.
     */
    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, Cast2TVService.class);
        context.startService(serviceIntent);
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gets the resources url.
     *
     * @return the resources url service url
     */
    private String getResourcesURL() {
        // Fills the service-id tag of the XCOMM_RESOURCES template from a string resource; the
        // result becomes the resources URL in the stack options.
        return APIStub.getURLBuilder(mAppContext, APIStub.APIName.XCOMM_RESOURCES)
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, mAppContext.getString(R.string.sas_service_id))
                .createNew()
                .getUrl();
    }

    /**
     * Gets the session manager url.
     *
     * @return the session manager url
     */
    private String getSessionManagerURL() {
        // Builds the RTCG_SM session-manager URL the same way; it is the first argument of
        // WebRTCStackOptions.
        return APIStub.getURLBuilder(mAppContext, APIStub.APIName.RTCG_SM)
                .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, mAppContext.getString(R.string.sas_service_id)).createNew()
                .getUrl();
    }

    /**
     * @return whether there is an active network
     */
    private boolean isNetworkAvailable() {
        // Only tests that Android reports an active network; getActiveNetworkInfo returns null
        // when there is no default network, and a non-null result is not checked for being
        // connected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Initialze the Stats logger which sends the
     * call stats to the monitoring endpoint.
     */
    public void initializeStatLogs() {
        // Needs mRTCStack to be set, which is why initiateConnection calls this only after
        // creating the stack. The stack's metadata is extended with its alias before the logger is
        // built.
        JSONObject metaData = mRTCStack.getMetaData(mAppContext);
        try {
            metaData.put("alias", mRTCStack.getAlias());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        final String endpoint = APIStub.getURLBuilder(mAppContext, APIStub.APIName.LOGGER_SDK).createNew().getUrl();
        Log.i(TAG, "++++++++++ Initiatilizing the StatsLogger : ++++++++++++++ " + endpoint);
        final String mUpdatePwd = ConfigStub.getStatsPwd(mAppContext);
        // A failure here is only logged, and rtcLogger keeps whatever value it had before, which
        // is null on the first run, so stats are not forwarded to a new logger.
        try {
            rtcLogger = new webRTCLogger(endpoint, mUpdatePwd, metaData);
            // Call logging is switched off, so this logger only receives what statsDataUpdate
            // passes to putData.
            rtcLogger.setCallLogEnabled(false);
        } catch (Exception e) {
            Log.d(TAG, "Unable to connect to endpoint " + endpoint);
        }
    }

    /**
     * Does nothing in this service.
     *
     * @param sswsId the Service Service ID
     */
    public void connect2Socket(String sswsId) {

    }

    /**
     * Initialize the connection with the other party
     *
     * @param stbId - the STB Id to which we were connecting to
     */
    public void startPhotoSession(String stbId) {
        Log.i(TAG, "++++++++ Start PhotoSession Called ++++++++++");
        // The start time is taken before the connected check, so every call resets the base for
        // the ack and end durations.
        mStartTime.set(System.currentTimeMillis());
        // Only starts a new connection when no session counts as connected; a repeat call while
        // connected only updates the start time.
        if (!isSessionConnected) {
            mDeviceID = stbId;
            mUserEmailId = EStub.getMappedUid(mAppContext);
            // With no network, the listener, if present, gets NO_NETWROK_ERROR with an empty
            // title, and no analytics event or connection attempt follows.
            if (!isNetworkAvailable()) {
                String networkError = APIStub.getErrorMessage(mAppContext, APIStub.GeneralError.ERROR_NO_NETWORK);
                if (mListener != null) {
                    mListener.onError("", NO_NETWROK_ERROR, networkError);
                }
            } else {
                AnalyticsData.Event event = AnalyticsData.Event.CAST_SESSION_START;
                event.setAttributes(new AnalyticsData.AttributeBundler().with("startTime", String.valueOf(mStartTime.get())).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
                XShareAnalytics.logEventData(mAppContext, event);
                // CAST_SESSION_START is logged before the connection is attempted, so it is
                // recorded even if the stack later fails.
                initiateConnection();
            }
        }
    }

    /**
     * Helper method Start the RTCD Connection
     */
    private void initiateConnection() {
        Log.i(TAG, "++++++++ Initiating the Connection ++++++++++");
        // Registers this service as the observer of the SDK console logger, so SDK log lines reach
        // onLogging.
        new LoggingAdditional(ConsoleLogger.sharedInstance, this).setLogLevel(0);
        //Setting Authorization token
        JSONObject authToken = new JSONObject();
        // If the token cannot be added, the error is only logged and the stack receives an auth
        // object without a token.
        try {
            authToken.put("token", EStub.getAccessToken(mAppContext));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // A new request id is made for each connection attempt and sent as the first header value.
        String reqId = UUID.randomUUID().toString();

        String serviceName = mAppContext.getString(R.string.rtcgsm_server_name_header);
        String serviceType = "Android";
        String deviceType = "mobile";
        String deviceName = DeviceStateUtils.getDeviceId(mAppContext);
        String userAgent = getUserAgent(mAppContext);
        String appVersion = "v".concat(mAppContext.getString(R.string.app_version));
        String custGuid = XSPrefManager.getCustGuid(mAppContext);
        // Both deviceName and deviceId come from getDeviceId, so the headers and the payload carry
        // the same identifier.
        String deviceId = DeviceStateUtils.getDeviceId(mAppContext);
        String xToken = XTaskTracker.getInstance().fetchForegroundTaskID();

        WebRTCStackOptions rtcStackOptions = new WebRTCStackOptions(getSessionManagerURL(), getResourcesURL(), mUserEmailId, authToken, 80, "");
        JSONObject additionalKeys = new JSONObject();
        try {
            // The uid key is left out when the mapped uid is null; fromDisplay is always
            // attempted.
            if (mUserEmailId != null) {
                additionalKeys.put("uid", mUserEmailId);
            }
            additionalKeys.put("fromDisplay", EStub.getDisplayName(mAppContext));
            rtcStackOptions.setAdditionalKeys(additionalKeys);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // These transport and retry settings are copied from the policy options loaded in
        // onCreate.
        rtcStackOptions.setDtlsOn(mSDKOptions.shouldUseDTLS());
        rtcStackOptions.setUseChannel(mSDKOptions.shouldUseChannel());
        rtcStackOptions.setNwSwitchFlag(mSDKOptions.shouldUseNetworkSwitch());
        rtcStackOptions.setH264(mSDKOptions.shouldUseH264());
        rtcStackOptions.setXmppEnable(mSDKOptions.shouldUseXMPP());
        rtcStackOptions.setVideobridge(mSDKOptions.shouldUseVideoBridge());
        rtcStackOptions.setHttpConnectionTimeout(mSDKOptions.getHttpConnectionTimeout());
        rtcStackOptions.setSocketTimeOut(mSDKOptions.getHttpSocketTimeout());
        rtcStackOptions.setJoinRoomReqRetryCount(mSDKOptions.getJoinRoomRetries());
        rtcStackOptions.setAudioManagerFlag(true);
        rtcStackOptions.setStbId(mDeviceID);
        rtcStackOptions.setDataChannel(true);
        rtcStackOptions.setDisplayName(EStub.getDisplayName(mAppContext));
        // The values are positional: request id, service name, service type, device type, device
        // name, user agent, the literal "share", app version, customer guid and the foreground
        // task id.
        rtcStackOptions.setHeaders(reqId, serviceName, serviceType, deviceType, deviceName, userAgent, "share", appVersion, custGuid, xToken);
        rtcStackOptions.setPayloadOptions("true", "video", deviceId, "Android", "", "", "sharecast", "", false);
        rtcStackOptions.setParticipantInfo(new String[]{mUserEmailId});
        rtcStackOptions.setRoutingId(XSPrefManager.getRoutingID(mAppContext));

        // Any earlier session is ended before its stack is disposed, and both are nulled, so a
        // repeat start does not leave the old stack still calling back into this service.
        if (mSession != null) {
            mSession.end();
            mSession = null;
        }
        if (mRTCStack != null) {
            mRTCStack.dispose();
            mRTCStack = null;
        }
        Log.i(TAG, "++++++++ Creating the Stack ++++++++++");
        // This service is the stack observer, so the WebRTCStackObserver callbacks below come from
        // this stack.
        mRTCStack = new WebRTCStack(rtcStackOptions, this, mAppContext);
        mRTCStack.setLogSeverity(Logging.TraceLevel.TRACE_ALL, Logging.Severity.LS_INFO, true);
        // createSession must come after the stack is assigned, because it returns early when
        // mRTCStack is null; the stats logger needs the stack too.
        createSession();
        initializeStatLogs(); //enable Stats
    }

    private static String getUserAgent(Context mContext) {
        // Reports "tablet" when isTablet is true and "phone" otherwise. There is no separator
        // between "android" and the OS version, so an OS version of "10" becomes "android10".
        String deviceType = "phone";
        if (DeviceStateUtils.isTablet(mContext)) {
            deviceType = "tablet";
        }
        //Build a userAgent String in the appropriate format: Android/<deviceType>/<deviceName>/<os>/<appName>/<version>
        return new StringBuilder(256)
                .append("Android").append("/")
                .append(deviceType).append("/")
                .append(DeviceStateUtils.getDeviceModel()).append("/")
                .append("android").append(DeviceStateUtils.getOSVersion()).append("/")
                .append("ShareApp").append("/")
                .append(mContext.getString(R.string.app_version))
                .toString();
    }

    /**
     * Send the photo selected from Gallery
     * through DataChannel
     *
     * @param photoPath - the path to the photo
     */
    public void castPhoto(String photoPath, String fileName) {
        (new SendPhotoTask(getApplicationContext(), mSession)).execute(photoPath, fileName);
        // Counted when the task is queued, before the image is written or sent, and also when the
        // captured session is null or the image write returns an empty path.
        mPhotoCount.incrementAndGet();
    }

    /**
     * Ends all the necessary elements required for WebRTC
     *
     * @param stopService - whether to stop this service afterwards
     */
    public void endPhotoSession(boolean stopService) {
        Log.i(TAG, "++++++++ End Photo Session Called ++++++++++");
        // Same teardown order as initiateConnection: the session is ended first, then the stack is
        // disposed.
        if (mSession != null) {
            Log.d(TAG, "ending Session");
            mSession.end();
            mSession = null;
        }
        if (mRTCStack != null) {
            Log.d(TAG, "disposing stack");
            mRTCStack.dispose();
            mRTCStack = null;
        }
        // The flags are reset here directly, so isSessionConnected is false as soon as this
        // returns and a following startPhotoSession goes ahead.
        isSessionConnected = false;
        isDataChannelCreated = false;
        ShareAppStateHandler.setStreamProgress(false);
        // The duration is measured from the last startPhotoSession call; a start at 10000 and an
        // end at 25000 give "15000".
        String endTime = String.valueOf(System.currentTimeMillis() - mStartTime.get());
        AnalyticsData.Event event = AnalyticsData.Event.CAST_PHOTOS;
        event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("count", String.valueOf(mPhotoCount.get()))
                .with("dur", endTime).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
        XShareAnalytics.logEventData(mAppContext, event);
        // The room id is cleared only after CAST_PHOTOS is logged, so that event still carries it.
        sRoomID = "";
        // Without the flag the service keeps running and can be reused for a new session.
        if (stopService) {
            stopSelf();
        }
    }

    public void registerCastEventListener(WebRTCCallbacks mCallbacks) {
        if (mCallbacks != null) {
            // Unconditionally replaces any earlier listener; only the log line depends on the
            // argument being non-null.
            Log.i(TAG, "+++++++ registerCastEventListener ++++++++ " + mCallbacks.getClass().getSimpleName());
        }
        // Passing null detaches the UI. Errors that arrive while no listener is registered are
        // not reported to the UI.
        this.mListener = mCallbacks;
    }

    /**
     * Detaches the UI only while it is still the registered listener, so a screen that has
     * registered since keeps its callbacks.
     */
    public void unregisterCastEventListener(WebRTCCallbacks mCallbacks) {
        // Compares references, so a different instance of the same screen class does not clear the
        // listener.
        if (this.mListener == mCallbacks) {
            this.mListener = null;
        }
    }

    /**
     * OnError callback from {@link WebRTCStack.WebRTCStackObserver}
     *
     * @param domain - the WebRTC Error Domain
     * @param code   - the ERROR code Specific to the eror provided
     * @param json   - additional information for debugging from SDK
     */
    public void onError(String domain, WebRTCError.ErrorCode code, JSONObject json) {
        // Stack-level failure: the flags and stream progress are reset even when no listener is
        // registered to hear about it.
        isSessionConnected = false;
        isDataChannelCreated = false;
        Log.d(TAG, "In onError: domain: " + domain + " Error code : " + code);
        // A null code is logged as 0 here; the value is used only for these log lines.
        int errCode = code != null ? code.getValue() : 0;
        Log.i(TAG, "+++++++ On Error ++++++++ " + errCode);
        ShareAppStateHandler.setStreamProgress(false);
        if (mListener != null) {
            // The domain is passed through from the SDK, unlike onSessionError, which always uses
            // "Session".
            onWebRTCError(domain, code, json);
        }
    }

    /**
     * Gets called when the session is created successfully
     * through Room Creation of XMPP
     *
     * @param roomId - the room id created from server
     */
    public void onCreateRoomSuccess(String roomId) {
        //Room Created Successfully
        sRoomID = roomId;
        Log.i(TAG, "++++ Created room Successfully with RoomID : " + sRoomID);
    }

    /**
     * Log-only callbacks from the stack observer interface; room and participant events change no
     * state in this service.
     */
    public void onXmppJoined(String roomName) {
        Log.d(TAG, "XMPP onJoinRoomSuccess with room name : " + roomName);
    }

    public void onSMJoinRoomReqSuccess() {
        Log.d(TAG, "onSMJoinRoomReqSuccess");
    }

    public void onSMCreateRoomReqSuccess() {
        Log.d(TAG, "onSMCreateRoomReqSuccess");
    }

    public void onSMCloseRoomReqSuccess() {
        Log.d(TAG, "onSMCloseRoomReqSuccess");
    }

    public void onXmppConnect() {
        Log.d(TAG, "Xmpp Connect:: WebSocket Opened Successfully");
    }

    public void onXmppDisconnect() {
        Log.d(TAG, "Xmpp DisConnect:: WebSocket disconnected");
    }

    public void onXmppParticipantJoined(String participant) {
        Log.d(TAG, "XMPP onParticipantJoined " + participant);
    }

    public void onXmppParticipantLeft(String participant) {
        Log.d(TAG, "XMPP onParticipantLeft " + participant);
    }

    public void onXmppParticipantKicked(String participant) {
        Log.d(TAG, "XMPP onParticipantKicked " + participant);
    }

    /**
     * The participant list is not read; readiness is instead taken from onSessionAck and
     * onDataChannelConnect.
     */
    public void onReady(String[] participants) {
        Log.d(TAG, "@ onReady");
    }

    /**
     * Helper method to create session
     */
    private void createSession() {
        // Empty stream types and options are passed because the session carries only data, through
        // createDataSession, and no media.
        StreamTypes mStreamTypes = new StreamTypes();
        StreamOptions mStreamOptions = new StreamOptions();

        // Without a stack, no session is created and mSession stays null, so castPhoto tasks later
        // send nothing.
        if (mRTCStack != null) {
            // WebRTCSessionOptions is formed
            WebRTCSessionOptions options = new WebRTCSessionOptions(mStreamTypes, mStreamOptions);
            // Session settings come from the policy options plus the current access token, device
            // id, app id and the box id saved in startPhotoSession.
            options.setUseChannelToken(true);
            options.setUseCapability(mSDKOptions.shouldUseCapability());
            options.setIPv6(mSDKOptions.shouldUseIPv6());
            options.setBandwidthLimit(mSDKOptions.shouldUseBandwidthLimit());
            options.setPingInterval(mSDKOptions.getPingInterval());
            options.setPingResponseTimeout(mSDKOptions.getPingResponseTimeout());
            options.setForceRelay(mSDKOptions.shouldForceRelay());
            options.setDelaySendingCandidates(mSDKOptions.ismDelaySendingCandidates());
            options.setCimaToken(EStub.getAccessToken(mAppContext));
            options.setDeviceID(DeviceStateUtils.getDeviceId(mAppContext));
            options.setAppID(mAppContext.getResources().getString(R.string.appID));
            options.setStbId(mDeviceID);
            // Create new WebRTC session.
            mSession = mRTCStack.createDataSession(mUserEmailId, options, this);
        }
    }

    /**
     * WebRTCStackObserver callbacks through which the SDK
     * notifies the application of the states of WebRTC
     */
    public void onRegistered() {
        Log.d(TAG, "onRegistered()");
    }

    public void onSession(WebRTCSession session) {
        Log.d(TAG, "onSession()");
    }

    public void onLocalPreview() {
        Log.d(TAG, "onLocalPreview()");
    }

    public void statsDataAppend(JSONObject data, String type) {
        Log.d(TAG, "statsDataAppend() with :: " + type);
    }

    /**
     * Each state string the SDK reports becomes one CAST_CONNECTION_STATE_CHANGED event tagged
     * with the room id.
     */
    public void onLogToAnalytics(String stat) {
        Log.d(TAG, " CastSession Log to Analytics :: " + stat);
        AnalyticsData.Event event = AnalyticsData.Event.CAST_CONNECTION_STATE_CHANGED;
        event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("state", stat).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
        XShareAnalytics.logEventData(mAppContext, event);
    }

    /**
     * Gets the STB resourcesList from the RTCD
     * and logs it
     *
     * @param resources - the list of stb
     */
    public void onReceiveResources(String resources) {
        Log.d(TAG, "onReceiveResources =  " + resources);
    }

    /**
     * Forwards the ongoing Media Stats from the WebRTCStack
     * to the stats logger.
     */
    public void statsDataUpdate(JSONObject data, String type) {
        // Stats that arrive before initializeStatLogs succeeds, or after it fails, are dropped.
        if (rtcLogger != null) {
            Log.i(TAG, "++++++++++++  Stats Data Update +++++++++++++++");
            rtcLogger.putData(data, type);
        }
    }

    public void onBandwidthDrop(boolean isInRegionFailure, String alias) {
        Log.d(TAG, "onBandwidthDrop with :: " + isInRegionFailure + " & " + alias);
    }

    /**
     * Logs the reason of a configuration change from the remote party
     */
    public void onConfigChangeReceived(JSONObject objResp) {
        // Logs "null" when the payload has no reason or when reading it throws.
        String reason = null;
        try {
            if (objResp.has("reason")) {
                reason = objResp.getString("reason");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.i(TAG, "Configuration changed from remote party :: " + reason);
    }

    public void onReceiveStats(JSONObject stats) {
        Log.d(TAG, "Stats received from SDK to Application ==> " + stats.toString());
    }

    /**
     * WebRTC Session Observer Callbacks
     * <p/>
     * Notifies RTCD Session Id
     *
     * @param rtcGSessionId - the RTCG session id
     */
    public void onSessionAck(String rtcGSessionId) {
        // The ack is the first point where the session counts as connected. The listener hears of
        // it before the analytics event, and the time is ack minus start.
        mRTCGSessionID = rtcGSessionId;
        Log.i(TAG, " ++++  RTCH Session Id : " + mRTCGSessionID);
        isSessionConnected = true;
        mSessionAckTime.set(System.currentTimeMillis());
        if (mListener != null) {
            mListener.onSessionAck(mRTCGSessionID);
        }
        String sessionAckTime = String.valueOf(mSessionAckTime.get() - mStartTime.get());
        AnalyticsData.Event event = AnalyticsData.Event.CAST_SESSION_ACK;
        event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("time", sessionAckTime).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
        XShareAnalytics.logEventData(mAppContext, event);
    }

    /**
     * Notifies Session Channel/Data Channel is open
     */
    public void onDataChannelConnect() {
        Log.i(TAG, "onDataChannelConnect - STB Ready " + this.isDataChannelCreated);
        // Runs only while a listener is registered and the channel has not been reported yet; with
        // no listener, the flag stays false, so a later call with a listener still reports.
        if (mListener != null && !isDataChannelCreated) {
            isSessionConnected = true;
            isDataChannelCreated = true;
            ShareAppStateHandler.setStreamProgress(true);
            // Measured from the last onSessionConnect; a connect at 2100 and an open at 2600 give
            // "500".
            String sessionEstablishTime = String.valueOf(System.currentTimeMillis() - mSessionConnectedTime.get());
            // The listener receives the room id here, whereas onSessionAck and onSessionEnd pass
            // the RTCG session id.
            mListener.onSessionEstablished(sRoomID);
            AnalyticsData.Event event = AnalyticsData.Event.DATA_CHANNEL_OPENED;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("time", sessionEstablishTime).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
            XShareAnalytics.logEventData(mAppContext, event);
        }
    }

    public void onSessionConnect() {
        Log.i(TAG, "++++ Session Connected Successfully ++++++++");
        isSessionConnected = true;
        ShareAppStateHandler.setStreamProgress(true);
        // Connect time is measured from the ack; an ack at 1400 and a connect at 2100 give "700".
        mSessionConnectedTime.set(System.currentTimeMillis());
        String sessionConnectTime = String.valueOf(mSessionConnectedTime.get() - mSessionAckTime.get());
        AnalyticsData.Event event = AnalyticsData.Event.CAST_SESSION_CONNECTED;
        event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("time", sessionConnectTime).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
        XShareAnalytics.logEventData(mAppContext, event);
    }

    public void onSessionRemoteVideoAvailable(MediaStream stream, String userName) {
    }

    public void onSessionRemoteVideoUnavailable(MediaStream stream, String userName) {
    }

    public void onSessionConnecting(WebRTCSession wRTCSession) {
        Log.i(TAG, "+++++++ Session Connecting ++++++++");
    }

    public void onSessionDataWithImage(String imagePath) {
    }

    public void onSessionDataWithText(String message) {
    }

    public void onSessionEnd() {
        // Clears the flags and records the end time; the reported duration runs from the last
        // startPhotoSession call, not from the connect.
        isSessionConnected = false;
        isDataChannelCreated = false;
        mSessionEndTime.set(System.currentTimeMillis());
        String sessionDuration = String.valueOf(mSessionEndTime.get() - mStartTime.get());
        ShareAppStateHandler.setStreamProgress(false);
        Log.i(TAG, "+++++++ Session Ended ++++++++");
        if (mListener != null) {
            mListener.onSessionEnd(mRTCGSessionID);
        }
        AnalyticsData.Event event = AnalyticsData.Event.CAST_SESSION_ENDED;
        event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).with("time", sessionDuration).build());
        XShareAnalytics.logEventData(mAppContext, event);
    }

    public void onSessionError(WebRTCError.ErrorCode errCode, JSONObject json) {
        // Session-level failure: state is reset, then the error goes through onWebRTCError with
        // the domain "Session", but only when a listener exists.
        isSessionConnected = false;
        isDataChannelCreated = false;
        ShareAppStateHandler.setStreamProgress(false);
        Log.i(TAG, "+++++++ Session Error ++++++++" + errCode.getValue());
        if (mListener != null) {
            onWebRTCError("Session", errCode, json);
        }
    }

    public void onSessionEvent(WebRTCSession.EventType event, JSONObject json) {
    }

    public void onSessionRenegotiation() {
    }

    public void toastOnLowBandwidth(boolean local) {
    }

    public void toastOnLowBandwidth_remote(String alias) {
    }

    public void onLogging(String log) {
        // Receives the SDK log lines routed through the LoggingAdditional set up in
        // initiateConnection.
        Log.i("WebRTCSDK", log);
    }

    /**
     * Handle the error scenarios
     * based on the errorcodes regarding the
     * WebRTC exceptions.
     *
     * @param domain       - the Domain where error happened
     * @param code         - the errorcode for the exception
     * @param errorMessage - the additional information from the RTCD server
     */
    public void onWebRTCError(String domain, WebRTCError.ErrorCode code, JSONObject errorMessage) {
        String error = "Error in \"" + domain + "\" domain. Error code: " + code.getValue();
        Log.d(TAG, error);
        // Dispatch order: RTCG errors with a payload are parsed first, then invalid credentials,
        // then connection lost, then a generic message. An RTCG code with a null payload falls
        // through to the generic branch.
        int codevalue = code.getValue();
        String errCode = "";
        String errMessage = "";
        // errCode and errMessage stay empty unless the messages array is parsed, and they feed the
        // FAILED_CAST event at the end.
        if (errorMessage != null && codevalue == ERROR_CODE_SDK_RTCG) {
            Log.d(TAG, errorMessage.toString());
            try {
                if (errorMessage.has(JSON_MESSAGES_TAG) && !errorMessage.getString(JSON_MESSAGES_TAG).isEmpty()) {
                    // The value is parsed again from its string form. An empty array, or a first
                    // entry without code or message, throws, and the catch below shows the
                    // generic error instead.
                    JSONArray arrMessages = new JSONArray(errorMessage.getString(JSON_MESSAGES_TAG));
                    // Only the first entry of the messages array is used; its code picks the
                    // localized text through APIStub.getErrorMessage.
                    JSONObject objError = arrMessages.getJSONObject(0);
                    errCode = objError.getString(JSON_CODE_TAG);// Error code from server
                    errMessage = objError.getString(JSON_MESSAGE_TAG);
                    Log.d(TAG, "Error message from server for session -> " + errCode + ":" + errMessage);
                    error = APIStub.getErrorMessage(Cast2TVService.this, APIStub.APIName.LIB_SDK, codevalue, errCode);
                    mListener.onError(getString(R.string.error_alert_title), codevalue, error);
                    AnalyticsData.UserError ue = AnalyticsData.UserError.ERROR_SDK_RTCG;
                    ue.setAttributes(new AnalyticsData.AttributeBundler().with("rc", String.valueOf(codevalue)).with("api", APIStub.APIName.LIB_SDK.getApiName()).with("roomId", getSessionIdForLogging()).with("mt", "application/json").with("resp", errMessage).with("err", errCode).with("serv", APIStub.APIName.LIB_SDK.getApiService()).with("stype", "sharecast").build());
                    XShareAnalytics.logUserError(Cast2TVService.this, ue);
                } else if (errorMessage.has(JSON_TYPE_TAG)) {
                    String type = errorMessage.getString(JSON_TYPE_TAG);
                    if (type.equalsIgnoreCase(JSON_BYE_TAG)) {
                        mListener.onError(getString(R.string.session_ended), codevalue, getString(R.string.cast_ended));
                        AnalyticsData.Event event = AnalyticsData.Event.CAST_RECEIPIENT_LOST;
                        event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("stype", "sharecast").with("resp", errorMessage.toString()).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
                        XShareAnalytics.logEventData(Cast2TVService.this, event);
                    }
                } else if (errorMessage.has(JSON_MESSAGE_TAG) && errorMessage.getString(JSON_MESSAGE_TAG).contains("Error occurred")) {
                    error = APIStub.getErrorMessage(Cast2TVService.this, APIStub.APIName.LIB_SDK, codevalue, "RTCG-WS-9001");
                    AnalyticsData.UserError ue = AnalyticsData.UserError.ERROR_SDK_RTCG;
                    ue.setAttributes(new AnalyticsData.AttributeBundler().with("rc", String.valueOf(codevalue)).with("roomId", getSessionIdForLogging()).with("api", APIStub.APIName.LIB_SDK.getApiName()).with("mt", "application/json").with("resp", errorMessage.toString()).with("err", "RTCG-WS-9001").with("serv", APIStub.APIName.LIB_SDK.getApiService()).with("stype", "sharecast").build());
                    XShareAnalytics.logUserError(Cast2TVService.this, ue);
                    mListener.onError(getString(R.string.error_alert_title), codevalue, error);
                }
            } catch (Exception e) {
                // Any parse or lookup exception in the RTCG branch ends in the generic message for
                // the code, without a server code.
                Log.e(TAG, e.getMessage(), e);
                if (mListener != null) {
                    mListener.onError(getString(R.string.error_alert_title), codevalue, APIStub.getErrorMessage(Cast2TVService.this, APIStub.APIName.LIB_SDK, codevalue, null));
                }
            }
        } else if (codevalue == ERROR_CODE_SDK_INVALID_CREDENTIALS) {
            //Invalid Credential WebRTC Error
            mListener.onError("", codevalue, "");
        } else if (codevalue == ERROR_CODE_SDK_CONNECTION_LOST) {
            //Socket Error Message
            mListener.onError(getString(R.string.session_ended), codevalue, getString(R.string.cast_ended));
            AnalyticsData.Event event = AnalyticsData.Event.CAST_RECEIPIENT_LOST;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("stype", "sharecast").build());
            XShareAnalytics.logEventData(Cast2TVService.this, event);
        } else { //Pass the Error Message to the UI
            mListener.onError(getString(R.string.error_alert_title), codevalue, APIStub.getErrorMessage(Cast2TVService.this, APIStub.APIName.LIB_SDK, codevalue, null));
            AnalyticsData.UserError ue = AnalyticsData.UserError.ERROR_SDK_RTCG;
            ue.setAttributes(new AnalyticsData.AttributeBundler().with("rc", String.valueOf(codevalue)).with("api", APIStub.APIName.LIB_SDK.getApiName()).with("mt", "application/json").with("serv", APIStub.APIName.LIB_SDK.getApiService()).with("roomId", getSessionIdForLogging()).with("stype", "sharecast").build());
            XShareAnalytics.logUserError(getApplicationContext(), ue);
        }
        // A FAILED_CAST event is logged for every error path once a room exists, in addition to
        // the branch-specific events above.
        if (!TextUtils.isEmpty(sRoomID)) {
            AnalyticsData.Event event = AnalyticsData.Event.FAILED_CAST;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", getSessionIdForLogging()).with("stype", "sharecast").with("rc", String.valueOf(codevalue)).with("err", errCode).with("api", APIStub.APIName.LIB_SDK.getApiName()).with("resp", errMessage).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
            XShareAnalytics.logEventData(Cast2TVService.this, event);
        }
    }

    @Override
    public String getSessionId() {
        // The id from the last onSessionAck, or the empty string before any ack.
        return mRTCGSessionID;
    }

    public String getmDeviceID() {
        // The box id given to the last startPhotoSession call that ran while no session was
        // connected.
        return mDeviceID;
    }

    /**
     * ASYNC TASK FOR SENDING PHOTOS
     */

    static class SendPhotoTask extends AsyncTask<String, Void, Void> {

        /**
         * The session captured when castPhoto ran; the task keeps using that object even if the
         * service later ends or replaces its session.
         */
        private WebRTCSession mSession;
        private Context mContext;

        public SendPhotoTask(Context context, WebRTCSession session) {
            mSession = session;
            mContext = context.getApplicationContext();
        }

        protected Void doInBackground(String... params) {
            // With no session, the task does nothing. params[0] is the source path and params[1]
            // the file name, so both must be passed. The image is first written through
            // ImageUtils, and the returned path is sent only when it is non-empty.
            if (mSession != null) {
                String path = params[0];
                String fileName = params[1];
                final String imagePath = ImageUtils.writeImageToFile(mContext, path, fileName);
                if (!TextUtils.isEmpty(imagePath)) {
                    mSession.sendDataWithImage(imagePath);
                }
            }
            return null;
        }
    }

    /**
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class ShareCastServiceBinder extends Binder {
        public Cast2TVService getService() {
            // Gives in-process clients the running service, through which they register listeners
            // and start or end sessions.
            return Cast2TVService.this;
        }
    }
}
