/*
 * Runs a WebRTC client for the app. The constructor checks connectivity, initializes the
 * peer-connection factory once per process, and then either fetches resource JSON over HTTP or
 * opens a signaling socket, reporting progress to a WebRTCStackObserver. Sessions built by the
 * create and pull methods are stored in a map keyed by client session id. Signaling messages are
 * posted to the stack's Handler and routed to the matching session, or they create a new session
 * for an offer. In XMPP mode a room is created or joined first, and createXMPPConnection then
 * starts the session. StackState gates the work: dispose sets DESTROYED, after which queued
 * messages and register timers stop.
 */
package net.taldalor.xfinitywebrtcsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.xrayo.XMPPRayo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * Implements three callback interfaces, so the HTTP resource request, a session's room events and
 * the XMPP session manager all report back into this one object.
 */
public class WebRTCStack implements RequestChannelResources.WebRTCHTTPObserver,
                                    WebRTCSession.RoomEventListener, XMPPSessionManager.XMPPSessionManagerObserver{

    /**
     * Set by createIncomingSession and createDataIncomingSession to the id they generate, which is
     * also written to clientSessionId at the same moment.
     */
    private String incomingSessionID;

    /**
     * Callback contract for the application. onReady and onLocalPreview follow a socket
     * connection, onError carries a source label and an error code, and the two stats methods
     * receive call-log and error JSON gathered by statsCollector.
     */
    public interface WebRTCStackObserver {
        public void onRegistered();
        public void onReceiveResources(String ress);
        public void onLocalPreview();
        /**
         * Both shown callers pass a fresh two-element array whose elements are both null.
         */
        public void onReady(String[] extraHeaders);
        public void onSession(WebRTCSession call);
        public void onError(String source, WebRTCError.ErrorCode code, JSONObject data);
        public void statsDataUpdate(JSONObject data,String category);
        public void statsDataAppend(JSONObject data,String category);

        //xmpp-Observer
        public void onXmppConnect();
        public void onXmppJoined(String data);
        public void onXmppParticipantJoined(String data);
        public void onXmppParticipantKicked(String data);
        public void onXmppParticipantLeft(String data);
        public void onLogToAnalytics(String event);
        public void onCreateRoomSuccess(String data);
        public void onXmppDisconnect();
        public void onSMJoinRoomReqSuccess();
        public void onSMCreateRoomReqSuccess();
        public void onSMCloseRoomReqSuccess();
    };
    private String TAG = "WebRTCStack";
    private String TRACE = "WebRTCTrace";
    private WebRTCStackOptions options;
    private PeerConnectionFactory factory;
    /**
     * Static, so every stack instance in the process shares this one value.
     */
    private static NetworkState networkState = NetworkState.connected;

    /**
     * setAudioMode compares these numeric values to detect a request for the mode already in
     * effect.
     */
    public enum WebRTCAudioMode {
        WebRTCAudModeNormal(0),
        WebRTCAudModeSpeaker(1),
        WebRTCAudModeWiredHeadset(2),
        WebRTCAudModeBTHeadset(3);

        public final int value;

        WebRTCAudioMode(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
    /**
     * getNetworkType records Wifi, cellular2g, cellular3g, cellular4g, nonetwork or
     * Network_Disconnected in initialNetwork. changeInNetwork treats Network_Disconnected as a
     * lost connection.
     */
    public enum NetworkType {
        Wifi {
            @Override
            public final String toString() {
                return "Wifi";
            }
        },
        Wifi_Diff {
            @Override
            public final String toString() {
                return "Wifi_Diff";
            }
        },
        Network_Disconnected {
            @Override
            public final String toString() {
                return "Network_Disconnected";
            }
        },
        nonetwork {
            @Override
            public final String toString() {
                return "nonetwork";
            }
        },
        cellular2g {
            @Override
            public final String toString() {
                return "cellular2g";
            }
        },
        cellular3g {
            @Override
            public final String toString() {
                return "cellular3g";
            }
        },
        cellular4g {
            @Override
            public final String toString() {
                return "cellular4g";
            }
        },
        cellularLTE {
            @Override
            public final String toString() {
                return "cellularLTE";
            }
        },
        mobile {
            @Override
            public final String toString() {
                return "mobile";
            }
        },
    }
    /**
     * Passed to changeInNetwork, where noAlternate reports ERR_NETWORK_CONNECTION.
     */
    public enum NetworkState {
        connected (0),
        sameNetwork (1),
        newNetwork (2),
        noAlternate (3),
        disconnected (4);
        private final int value;
        private NetworkState(int value) {
            this.value = value;
        }
        public final int getValue() {
            return this.value;
        }
    }

    /**
     * onSignalingMessage lower-cases the event string and calls valueOf. A string that matches
     * none of these three names makes valueOf throw IllegalArgumentException.
     */
    public enum EventTypes {
        rtc_server_message,
        reg_server_message,
        auth_server_message
    }

    /**
     * Static, so initializeAndroidGlobals and the IPv6 patch run at most once per process, even
     * when several stacks are constructed.
     */
    private static boolean factoryStaticInitilized = false;
    private Context context;
    private SignalHandler sh;
    private String clientSessionId;

    /**
     * Captured by checkNetwork in the constructor and read later by getNetworkType. No other shown
     * code reassigns it.
     */
    private NetworkInfo activeNetwork;

    /**
     * Holds the observer from the most recent create or pull call. onRTCServerMessage sends errors
     * for unknown sessions here, so with several sessions only the latest observer hears about
     * them.
     */
    private WebRTCSession.WebRTCSessionObserver sessionObserver;

    private String SERVER_URL = null;
    /**
     * The "iceServers" object from the resource response. It is handed to sessions when they are
     * created and again in onReady, and it stays null until parseChannelResponse reads it.
     */
    private JSONObject iceServersdata;
    /**
     * The "webSocket" object, expected to hold "uris", "username" and "credential". It is filled
     * only when XMPP is disabled, and connect and reconnectToServer read it.
     */
    private JSONObject websocketdata;

    /**
     * Sessions keyed by client session id. The broadcast methods iterate it in HashMap order,
     * which is unspecified.
     */
    private Map<String, WebRTCSession> sessions = new HashMap<String, WebRTCSession>();
    private String to_number;
    /**
     * Set on the first registration reply so that onRegistered fires once. The register timer also
     * synchronizes on this object.
     */
    private Boolean registered  = false;
    private WebRTCStackObserver stackObserver;
    private WebRTCStream stream = null;

    private NetworkHandler networkHandler ;

    private String[] registeredIds;
    /**
     * Built from the device metadata. Every signaling message sent or received is recorded in it,
     * and the resulting call-log entry is passed to the observer.
     */
    public StatsCollector statsCollector;

    /**
     * getAndUpdateCount increments this counter atomically, so its first call returns 1.
     */
    private AtomicInteger messageCount = new AtomicInteger(0);

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the stack. Every runnable posted here runs on that thread.
     */
    private Handler stackThread;
    /**
     * Code compares these ordinal values. Anything above SIG_DISCONNECTED, which is DESTROYED,
     * stops message handling, so the order of the constants matters.
     */
    private enum StackState {
        STARTING (0),
        AUTHENTICATING (1),
        READY (2),
        SIG_DISCONNECTED (3),
        DESTROYED (4);
        private final int value;
        private StackState(int value) {
            this.value = value;
        }
        public final int getValue() {
            return this.value;
        }
    }
    /**
     * Starts at STARTING, becomes READY in onConnected and DESTROYED in dispose.
     */
    private StackState state;
    private String wsUrl;
    private boolean networkAvailable = false;
    /**
     * When this is true and the network-switch option is on, onConnected and the no-websocket
     * branch of errorAndDestroy return early instead of acting.
     */
    private boolean closeOnNwSwitch = false;
    /**
     * Set when errorAndDestroy schedules a socket retry. reconnectToServer acts only while it is
     * true, and onConnected clears it and cancels the retry timer.
     */
    private Boolean isReconnecting = false;
    /**
     * Holds the retry timer from errorAndDestroy. timer_network holds the delayed re-offer timer
     * from changeInNetwork.
     */
    private Timer timer;
    private Timer timer_network;
    /**
     * Counts scheduled socket retries. Values 0 through 3 each schedule one more retry, so the
     * fifth no-websocket error reaches the application.
     */
    private int count = 0;
    private String statusToken = null;
    private RequestChannelResources requestRes = null;
    /**
     * Replaced by each create call in XMPP mode. cancelRunningThreads and dispose act on whichever
     * manager was stored last.
     */
    private XMPPSessionManager xmppSessionManager = null;

    /**
     * Starts at Normal, so the constructor's setAudioMode(Normal) returns at the equality check
     * without touching the AudioManager.
     */
    private WebRTCAudioMode currentAudioMode = WebRTCAudioMode.WebRTCAudModeNormal;

    /**
     * True while music stands paused by this stack. dispose resumes playback only in that case.
     */
    private boolean musicFlag = false;
    /**
     * Broadcast by toggleMusic, which puts a "command" extra on this one reused Intent before each
     * send.
     */
    private Intent musicCommandIntent = new Intent("com.android.music.musicservicecommand");

    private AudioManager audioManager = null;
    /**
     * Makes sure the non-XMPP socket connection calls onLocalPreview and onReady only once, even
     * across reconnects.
     */
    private boolean isReadyFlag = false;

    /**
     * Raw resource JSON, taken either from the HTTP callback or, when no request is made, from the
     * options. connect parses it.
     */
    private String getResourceResponse = null;
    private String roomId = null;
    /**
     * Set by createXMPPConnection. The conference and PSTN methods derive host names from it by
     * replacing "xmpp", so they need it set first.
     */
    private String xmppServerURL = null;
  /**
   * Set once a create or join room request has succeeded. dispose sends a close-room request only
   * when this is set and the stack is not receiving a call.
   */
  private boolean isSMRoomCreated = false;

    XMPPRayo xmppRayo= null;
  private XMPPJingleDataHandler xmppJingleDataHandler = new XMPPJingleDataHandler();

  /**
   * One random id per stack instance. onReady passes the same id to every session it starts.
   */
  String peerConnectionId = UUID.randomUUID().toString();


    /**
     * Holds the last error code reported, shared by every error path in the class.
     */
    private WebRTCError.ErrorCode sessionErr_;
    /**
     * Updated by getNetworkType only when the network-switch option is enabled.
     */
    private NetworkType initialNetwork = NetworkType.nonetwork;

    private String versionName = "2.0.1.13";

    /**
     * State, options, Handler and observer are assigned first because later steps and posted
     * runnables read them. checkNetwork has to run before getMetaData, because getNetworkType
     * reads the activeNetwork that checkNetwork stores.
     */
    public WebRTCStack(final WebRTCStackOptions options_, final WebRTCStackObserver stackObserver_cb, final Context c){
        boolean networkflag = true;
        log.Info(TAG,"Starting WebRTCSDK version:" + versionName);
        this.context = c;
        this.state = StackState.STARTING;
        this.options = options_;
        this.stackThread = new Handler();
        this.stackObserver = stackObserver_cb;

        // Turning videobridge off here makes onConnected join a room instead of starting sessions
        // directly. It also skips setting the target in onRTCServerMessage.
        if(options.getXmppEnable() && options.isDataChannel()){
            this.options.setVideobridge(false);
        }
        networkflag = checkNetwork(c);
        statsCollector = new StatsCollector(getMetaData(c));

        if (!factoryStaticInitilized) {
            log.Info(TAG, "H264 flag value =  "+options_.getH264());
            PeerConnectionFactory.initializeAndroidGlobals(c, true, true, false, null);

            enableIPv6Patch(true);

            factoryStaticInitilized = true;
        }

        log.Info(TAG, "Initialized peerConnection factory ");
        if(networkflag)
        {
            // There are three start paths. Channel mode fetches from the server URL, XMPP mode
            // fetches from the resource URL, and otherwise a socket opens straight to the server
            // URL. Both fetches append "?sourceUID=" plus the alias, so a URL S with alias A
            // becomes S?sourceUID=A. They answer through cbGetResourceURLs.
            if (options_.getGetResourceRequestFlag() || this.options.getXmppEnable()) {

                if(options_.getUseChannel()) {
                requestRes = new RequestChannelResources(this);
                try {
                    String fullURI = getOptions().getServerUrl() + "?sourceUID=" + this.options.getAlias();
                    logToAnalytics("SDK_GetResourceRequest");
                    // The token comes from the "token" key of the wsToken JSON. If that key is
                    // missing, the JSONException lands in the catch below, and this branch only
                    // logs it, so no onError reaches the application.
                    requestRes.getResourceURLs(fullURI, this, options_.getWsToken().getString("token"));
                } catch (JSONException e) {

                    log.Debug(TAG, "Problem requesting URL from channel");
                }
              } else if(options_.getXmppEnable()) {
                log.Debug(TAG, "Request Channel Resources for getting ICEServer Data");


                requestRes = new RequestChannelResources(this);
                try {
                  String fullURI = getOptions().getResourceURL() +
                      "?sourceUID=" + this.options.getAlias();
                  logToAnalytics("SDK_GetResourceRequest");
                  requestRes.getResourceURLs(fullURI, this , options_.getWsToken().getString("token"));
                } catch (JSONException e) {
                  logToAnalytics("SDK_Error");
                  log.Debug(TAG, "Problem requesting URL from channel for XMPP");
                }
              } else {

                // Connect the signal handler to the web socket
                sh = new SignalHandler(this, this.options.getServerUrl());
                sh.connectToSignalingServer();
              }
              // The connectivity receiver is registered only on this path. dispose unregisters it
              // only when the option is on, the receiver exists and the stack is not yet
              // destroyed.
              if(options_.getNwSwitchFlag()==true)
              {
                  networkHandler = new NetworkHandler(this);
                  IntentFilter i = new IntentFilter();
                  i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                  i.addAction("android.net.ConnectivityManager.CONNECTIVITY_ACTION");
                  i.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                  c.registerReceiver(networkHandler, i);
              }
            }
            else {
                // With neither the resource flag nor XMPP set, the application supplies the
                // resource JSON through its options and nothing is fetched. The caller must then
                // invoke connect to parse it and open the socket.
                getResourceResponse = options_.getGetResourceResponse();
            }
        }
        else {
            // If network is not available report an error to application
            log.Debug(TAG,"Network unavailable");
            // The error is posted 100 ms later through the Looper, so the observer receives it
            // after the constructor has returned.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    sessionErr_ = WebRTCError.ErrorCode.ERR_NETWORK_ERROR;
                    stackObserver_cb.onError("Session", sessionErr_, null);

                }
            }, 100);

        }

        // create new AudioManager object reference to be used to describe the current audio state
        if(options.isAudioManagerFlag()) {
            // audioManager stays null unless this option is set, so setAudioMode and
            // setDefaultAudioMode require the option whenever they change the mode.
            this.audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            this.setAudioMode(WebRTCStack.WebRTCAudioMode.WebRTCAudModeNormal);


            //If any Music is playing when call is established ,pause the player
            if(audioManager.isMusicActive()) {
                // Recording the pause lets dispose resume playback later.
                musicFlag = true;
                toggleMusic(true);
            }
        }
    }

  public boolean getMusicFlag() {
    return musicFlag;
  }

  public void setMusicFlag(boolean flag) {
    this.musicFlag = flag;
  }

    public AudioManager getAudioManager()
    {
        return audioManager;
    }

  public String getXmppServerURL() {
    return xmppServerURL;
  }

  public String getIncomingSessionID()
    {
        return incomingSessionID;
    }

  public String getClientSid_ini() {
    return clientSessionId;
  }
  public String getPeerConnectionId() {
    return peerConnectionId;
  }

    /**
     * presenceStatus must spell one of joined, left or kicked exactly. valueOf throws
     * IllegalArgumentException for any other string. In the kicked case the observer is called
     * before the analytics event is logged.
     */
    public void notifyParticipantStatusToApp(String presenceStatus, String xmppResponse){


      PresenceStatusEnum presenceStatusEnum = PresenceStatusEnum.valueOf(presenceStatus);

      log.Debug(TAG,"presenceStatusEnum"+presenceStatusEnum);
      switch(presenceStatusEnum)
                {
                    case joined:
                        log.Debug(TAG, "notifyParticipantStatusToApp as Joined");
                        logToAnalytics("SDK_XMPPOccupantJoined");
                        stackObserver.onXmppParticipantJoined(xmppResponse);
                        break;
                    case left:
                        log.Debug(TAG, "notifyParticipantStatusToApp as Left");
                        logToAnalytics("SDK_XMPPOccupantLeft");
                        stackObserver.onXmppParticipantLeft(xmppResponse);
                        break;
                    case kicked:
                        stackObserver.onXmppParticipantKicked(xmppResponse);
                        logToAnalytics("SDK_XMPPOccupantKicked");
                        log.Debug(TAG, "notifyParticipantStatusToApp as Kicked");
                        break;
                }

    }

  /**
   * parseChannelResponse reports its own errors and returns -1 on failure. Only outside XMPP mode
   * does websocketdata get filled, so in XMPP mode this only parses the ICE servers. The socket
   * uses the first entry of "uris" and the stored username and credential.
   */
  public void connect() {
    if (parseChannelResponse(getResourceResponse) != -1 && websocketdata != null) {
      try {
        if (!options.getXmppEnable()) {
          JSONArray urlsArray = websocketdata.getJSONArray("uris");
          String webSocketurl = urlsArray.getString(0);

          sh = new SignalHandler(this, webSocketurl);
          logToAnalytics("SDK_SocketConnectRequest");
          sh.connectToSignalingServer(websocketdata.getString("username"),
              websocketdata.getString("credential"));
        }
      } catch (JSONException e) {
        sessionErr_ = WebRTCError.ErrorCode.ERR_GETRESOURCES_ERROR;
        log.Debug(TAG, "Session Err @ Get resources failed: " +
            sessionErr_.getValue());
        stackObserver.onError("Session", sessionErr_, null);
        return;
      }
    }
  }

      /**
       * Stores the response before notifying the application, so connect and any re-parse see the
       * same text.
       */
      public void cbGetResourceURLs(String resp) {
        getResourceResponse = resp;
          stackObserver.onReceiveResources(resp);
          logToAnalytics("SDK_GetResourceResponse");
          this.connect();
      }

  /**
   * Sends a registration whose "address" and "uid" both equal the alias. It needs sh to be set by
   * a socket path, and it touches audioManager only when the audio option is on. Each registration
   * reply schedules the next call 55 seconds later, which keeps re-registration going.
   */
  public void register() throws JSONException{
        if(options.getAlias() == null) {
            // A null alias fails here, before any message is built or sent.
            throw new NullPointerException("Webstack intialized without a proper address in wsToken");
        }
        log.Debug(TAG, "Registering client over ws to receive calls with alias " + options.getAlias());
        JSONObject register_message = new JSONObject();
        register_message.put("address", options.getAlias());
        register_message.put("uid", options.getAlias());
        sendRegMessage(register_message);

        //if Music is playing when call is established pause the player ,when registring with the channel
        if(options.isAudioManagerFlag() && audioManager.isMusicActive()) {
            musicFlag = true;
            toggleMusic(true);
        }
    }

    /**
     * Reuses the existing clientSessionId if there is one, so a second outgoing session is stored
     * under the same key and replaces the first in the map.
     */
    public WebRTCSession createSession(String to, WebRTCSessionOptions options, WebRTCSession.WebRTCSessionObserver observer, WebRTCStream localStream){

      if (clientSessionId == null) {
        clientSessionId = UUID.randomUUID().toString();
      }
        WebRTCSession sess;
      // In XMPP mode the session gets this stack as its room listener, so room events from the
      // session come back here.
      if(getXmppEnable()) {
        sess = new WebRTCSession(clientSessionId, this, to, options, localStream);
        sessions.put(clientSessionId, sess);

        sess.setCreateRoomListener(this);
      }
      else
        {
        sess = new WebRTCSession(clientSessionId, this, to, options, localStream);
        sessions.put(clientSessionId, sess);
        }

        // ICE servers from the parsed resources are set only in channel or XMPP mode. Before
        // parsing they are null.
        if(this.options.getUseChannel() || getXmppEnable())
        {
            sess.setIceServers(iceServersdata);
        }
        this.sessionObserver = observer;
        sess.on(this.sessionObserver);
        // In XMPP mode the session is not started here. The create-room request goes out, and its
        // success reaches createXMPPConnection, which connects the session. Outside XMPP mode the
        // session starts immediately.
        if(getOptions().getXmppEnable())
        {

          log.Debug(TAG, "Creating XMPP session manager");
          xmppSessionManager = new XMPPSessionManager(getOptions(), this , this);
          logToAnalytics("SDK_CreateRoomRequest");
          xmppSessionManager.sendCreateRoomRequest();
        }
        else {
          sess.start();
        }
        return sess;

    }

    /**
     * Always generates a new id and overwrites clientSessionId, which is what startSession and the
     * XMPP routing in onRTCServerMessage look up.
     */
    public WebRTCSession createIncomingSession(String incoming_to, WebRTCSessionOptions options, WebRTCSession.WebRTCSessionObserver observer, WebRTCStream localStream, String offerFrom) {
      log.Debug(TAG,"createIncomingSession");

      clientSessionId = UUID.randomUUID().toString();
      incomingSessionID = clientSessionId;
      WebRTCSession sess;

      if(getOptions().getXmppEnable()) {
        // An XMPP incoming call without a local stream gets a started dummy stream. Because
        // createStream replaces the stack's stream field, maybeReleaseSources will stop this dummy
        // stream.
        if (localStream == null) {
          StreamOptions streamOptions = new StreamOptions();
          streamOptions.setIsDummyStream(true);
          localStream = createStream(new WebRTCSessionOptions(streamOptions), null);
          localStream.start();
        }
        sess = new WebRTCSession(clientSessionId, this, incoming_to, options, localStream);
        sessions.put(clientSessionId, sess);
        sess.setCreateRoomListener(this);
      }
      else
      {
        // Outside XMPP mode the offer's sender is passed to the session constructor.
        sess = new WebRTCSession(clientSessionId, this, incoming_to, options, localStream, offerFrom);
        sessions.put(clientSessionId, sess);
      }

      if(this.options.getUseChannel() || getXmppEnable())
      {
        sess.setIceServers(iceServersdata);
      }
      this.sessionObserver = observer;
      sess.on(this.sessionObserver);
      if(getOptions().getXmppEnable())
      {

        log.Debug(TAG, "Creating XMPP session manager");
        xmppSessionManager = new XMPPSessionManager(getOptions(), this , this);
        logToAnalytics("SDK_JoinRoomRequest");
        // Joins the room id configured in the options instead of creating a new room.
        xmppSessionManager.sendJoinRoomRequest(getOptions().getRoomId());
      }else {
        logToAnalytics("SDK_StartingIncomingSession");
        sess.start();
      }

      return sess;

    }





    /**
     * Marks the session with isCreateDataSession. In XMPP mode it uses the stream most recently
     * made by createStream; otherwise it passes no stream. Storing the session twice under one key
     * leaves a single entry.
     */
    public WebRTCSession createDataSession(String to, WebRTCSessionOptions options, WebRTCSession.WebRTCSessionObserver observer) {
        clientSessionId = UUID.randomUUID().toString();
      WebRTCSession sess;
      if(getXmppEnable()) {
        sess = new WebRTCSession(clientSessionId, this, to, options,stream);
        sessions.put(clientSessionId, sess);
        sess.setCreateRoomListener(this);
      }
      else{

        sess = new WebRTCSession(clientSessionId, this, to, options, null);
      }
        sess.isCreateDataSession = true;

        if(this.options.getUseChannel() || getXmppEnable())
        {
            sess.setIceServers(iceServersdata);
        }

      sessions.put(clientSessionId, sess);
        this.sessionObserver = observer;
        sess.on(this.sessionObserver);
      if(getOptions().getXmppEnable())
      {

        log.Debug(TAG, "Creating XMPP session manager");
        xmppSessionManager = new XMPPSessionManager(getOptions(), this , this);
        logToAnalytics("SDK_CreateRoomRequest");
        xmppSessionManager.sendCreateRoomRequest();
      }
      else {
        sess.start();
      }
      return sess;
    }


    public WebRTCSession createDataIncomingSession(String incoming_to, WebRTCSessionOptions options, WebRTCSession.WebRTCSessionObserver observer,WebRTCStream localStream,String offerFrom){
        clientSessionId = UUID.randomUUID().toString();
      incomingSessionID = clientSessionId;
      WebRTCSession sess;

      if(getXmppEnable()) {
        // The data-channel option decides whether offerFrom is passed to the session constructor.
        if(getOptions().isDataChannel())
          sess = new WebRTCSession(clientSessionId, this, incoming_to, options, localStream,offerFrom);
        else
          sess = new WebRTCSession(clientSessionId, this, incoming_to, options, localStream);

        sessions.put(clientSessionId, sess);
        sess.setCreateRoomListener(this);
      }
      else
      {
        sess = new WebRTCSession(clientSessionId, this, incoming_to, options, localStream, offerFrom);
      }
        sess.isCreateDataSession = true;

        if(this.options.getUseChannel() || getXmppEnable())
        {
            sess.setIceServers(iceServersdata);
        }

      sessions.put(clientSessionId, sess);
        this.sessionObserver = observer;
        sess.on(this.sessionObserver);
      if(getOptions().getXmppEnable())
      {

        log.Debug(TAG, "Creating XMPP session manager");
        xmppSessionManager = new XMPPSessionManager(getOptions(), this , this);
        logToAnalytics("SDK_JoinRoomRequest");
        xmppSessionManager.sendJoinRoomRequest(getOptions().getRoomId());
      }
      else {
        sess.start();
      }
        return sess;
    }




    /**
     * Replaces the stack's single stream reference, so maybeReleaseSources stops only the stream
     * created last.
     */
    public WebRTCStream createStream(WebRTCSessionOptions options, WebRTCStream.WebRTCStreamObserver streamObserver){
        stream = new WebRTCStream(this.context, options);
        stream.on(streamObserver);
        return stream;
    }

    /**
     * Uses its own random id and leaves clientSessionId unchanged, then asks the session to pull
     * from the given URL.
     */
    public WebRTCSession pullSession(String url, WebRTCSessionOptions options, WebRTCSession.WebRTCSessionObserver observer, WebRTCStream localStream){
        String sessionid = UUID.randomUUID().toString();
        WebRTCSession sess = new WebRTCSession(sessionid, this, localStream);
        sessions.put(sessionid, sess);
        this.sessionObserver = observer;
        sess.on(this.sessionObserver);
        sess.pull(url);
        return sess;
    }

    //--Event handlers from signaling object
    public void onSignalingMessage(final String event, final JSONObject message) {
        // Handling is posted to stackThread, and the state check runs when the runnable executes.
        // A message queued before dispose is therefore dropped if dispose ran first.
        log.Debug(TAG,"Got a signaling message = " + message);
        stackThread.post(new Runnable() {
            public void run() {
                // Don't process messages once we have been killed
                if(WebRTCStack.this.state.getValue() > StackState.SIG_DISCONNECTED.getValue()) {
                    log.Debug(TAG,"Received late message... ignoring");
                    return;
                }
                // An event name outside the three known ones throws IllegalArgumentException here,
                // on the Handler thread.
                EventTypes eventType = EventTypes.valueOf(event.toLowerCase());

                switch(eventType) {
                    case rtc_server_message:
                        try {
                            // A JSONException raised while routing is caught here and only
                            // printed.
                            onRTCServerMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case reg_server_message:
                        onRegMessage(message);
                        break;
                    case auth_server_message:
                        onAuthMessage(message);
                        break;
                    default:
                        log.Debug(TAG, "unsupported signaling event ");
                        log.Debug(TAG,message.toString());
                        break;
                }
            }
        });
    }

    /**
     * Records the message in the call log first, then routes it by mode: channel mode, XMPP mode,
     * or plain socket mode.
     */
    public void onRTCServerMessage(JSONObject message) throws JSONException {
        log.Debug(TRACE, "Received RTCServerMessage " + message);
        JSONObject callLog = statsCollector.storeCallLogMessage(message, "serverRTC");
        stackObserver.statsDataAppend(callLog, "callLog");
        // This local variable shadows the field. The XMPP branch reads and updates the field
        // explicitly through this.clientSessionId.
        String clientSessionId = "";
        String type = "";
        try{
            if (message.has("type")) {
                type = message.getString("type");
                log.Debug(TAG, "RTC message type = " + type);
            } else {
                type = "";
            }
            if (message.has("clientSessionId")) {
                clientSessionId = message.getString("clientSessionId");
            }
        }catch(JSONException e){
            log.Debug(TAG,"RTC Server sent a bad message " + message.toString());
            return;
        }
        // In channel mode, "channelCreated" builds an incoming session with reciprocal options.
        // The application receives it through onSession before its message is processed. Known ids
        // are routed to their session, and anything else is read as an error body.
        if (getUseChannel()) {
            if (type.equalsIgnoreCase("channelCreated")) {
                log.Debug(TAG, "Received channelCreated message... must be in registered mode");
                WebRTCSession sess = new WebRTCSession(clientSessionId, this);
                sessions.put(clientSessionId, sess);
                try {
                    sess.setTarget(message.getString("from"));
                } catch (JSONException ee) {
                    log.Debug(TAG, "\\From' id not set");
                }
                WebRTCSessionOptions recipricalOptions = (new WebRTCSessionOptions(message)).getReciprical();
                sess.setOptions(recipricalOptions);
                stackObserver.onSession(sess);
                sess.setIceServers(iceServersdata);
                sess.onSignalingMessage(message);
            } else if (sessions.containsKey(clientSessionId)) {
                sessions.get(clientSessionId).onSignalingMessage(message);
            } else {

                // Expects a shape like {"hasErrors":true,"messages":[{"message":"..."}]}. A
                // missing key throws JSONException out of this method, which onSignalingMessage
                // catches.
                Boolean hasErrors = (message.getBoolean("hasErrors"));
                JSONArray messages = message.getJSONArray("messages");
                JSONObject messagesObj = messages.getJSONObject(0);
                String errorMessage = messagesObj.getString("message");
                JSONObject errorJson =  new JSONObject();
                errorJson.put("message", errorMessage);

                // The error reaches the application only when hasErrors is true and some observer
                // has been set.
                if (hasErrors && sessionObserver != null) {
                    sessionObserver.onSessionError(WebRTCError.ErrorCode.ERR_RTCGERROR,errorJson);
                    log.Debug(TAG, "Got message for a session that does not exist ");
                    log.Debug(TAG, clientSessionId);
                }
                log.Debug(TAG, "Got message for a session that does not exist ");
                log.Debug(TAG, clientSessionId);
            }
        }
        else   if(getXmppEnable())
        {
          // XMPP mode keeps one current session. When the server's id differs, the session is
          // re-keyed and the field updated. For example, a map {L: s} with message id S becomes
          // {S: s} and clientSessionId becomes S. A message without clientSessionId re-keys the
          // session to "".
          log.Debug(TAG," onRTCServerMessage -----  xmppEnable  -----");
          if (!this.clientSessionId.equalsIgnoreCase(clientSessionId)) {
            WebRTCSession tempSession =  sessions.get(this.clientSessionId);
            sessions.put(clientSessionId, tempSession);
            sessions.remove( this.clientSessionId);
            this.clientSessionId = clientSessionId;

          }

            WebRTCSession sess = sessions.get(this.clientSessionId);


            if (sess != null) {
              try {
                // The target is set only when not receiving a call, videobridge is on, and the
                // message carries "from".
                if (!options.isReceive_call() && options.isVideobridge()) {
                  if(message.has("from"))
                    sess.setTarget(message.getString("from"));
                }
              } catch (JSONException ee) {
                log.Debug(TAG, "Target address is not set");
              }

              // onSession fires for every routed XMPP message, not just the first one.
              stackObserver.onSession(sess);
              sess.onSignalingMessage(message);
            } else {
              log.Debug(TAG,"Session Object is null ");
            }
        }
        else{
          log.Debug(TAG, "TYPE:: " + type);
          // In plain mode a known id is routed to its session. An "offer" with an unknown id
          // creates an incoming session under the message's id. Any other type is reported as
          // ERR_UNKNOWN_CLIENT to the latest observer.
          if (sessions.containsKey(clientSessionId)) {
            log.Debug(TAG, "RTC server message has clientsessionId");
            // This is an update to an existing session
            sessions.get(clientSessionId).onSignalingMessage(message);
          } else {
            if(type.equals("offer")) {
              log.Debug(TAG, "RTC message is of type OFFER");
              // this is a new incoming session
              WebRTCSession sess = new WebRTCSession(clientSessionId, this);
              sessions.put(clientSessionId, sess);
              try {
                sess.setTarget(message.getString("from"));
              } catch (JSONException ee) {
                log.Debug(TAG, "Target address is not set");
              }
              WebRTCSessionOptions recipricalOptions = (new WebRTCSessionOptions(message)).getReciprical();
              sess.setOptions(recipricalOptions);
              stackObserver.onSession(sess);
              sess.onSignalingMessage(message);
            } else {
              log.Debug(TAG, "Unknown clientSessionId dropping message " );
              log.Debug(TAG, message.toString());
              JSONObject errorJson = new JSONObject();
              errorJson.put("message", "Unknown clientSessionId dropping message" );
              if (sessionObserver != null)
                sessionObserver.onSessionError(WebRTCError.ErrorCode.ERR_UNKNOWN_CLIENT, errorJson);
            }

          }
        }
    }
    /**
     * A "regfailure" reply is reported, but the code still marks the client registered and still
     * schedules the next registration.
     */
    public void onRegMessage(JSONObject message) {
        log.Debug(TRACE, "Received RegServerMessage");
        JSONObject callLog  = statsCollector.storeCallLogMessage(message,"serverReg");
        stackObserver.statsDataAppend(callLog, "callLog");
        String type = null;
        try {
            type = message.getString("type");
        } catch (JSONException e) {
            log.Debug(TAG,e.getMessage());

            type = null;
        }
        log.Debug(TAG,"Server message for register = " + type);
        // A missing "type" leaves type null, and the constant-first equals call then returns
        // false.
        if("regfailure".equals(type)) {
            sessionErr_ = WebRTCError.ErrorCode.ERR_REG_FAILURE;
            log.Debug(TAG, "Session Err @ On regFailure: " +
                    sessionErr_.getValue());
            stackObserver.onError("Session", sessionErr_, null);
        }
        if(!registered) {
            registered = true;
            stackObserver.onRegistered();

        }

        // Re-register periodically while the signaling connection is alive
        if(this.state.getValue() <  StackState.SIG_DISCONNECTED.getValue()) {
            // Each reply schedules one one-shot register call. register's reply schedules the next
            // one, which forms a loop. Scheduling needs the state to be below SIG_DISCONNECTED,
            // and the task itself stops only once the state passes it.
            TimerTask registerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (registered){
                        if(WebRTCStack.this.state.getValue() > StackState.SIG_DISCONNECTED.getValue()) {
                            log.Debug(TAG, "Register timer fired but stack has finished");
                            return;
                        }
                        try {
                            register();
                        } catch (JSONException e) {
                            log.Debug(TAG,"Problem registering...");
                        }
                    }
                }
            };
            // This local Timer shadows the retry field, so cancelling the retry timer in
            // onConnected does not affect it. 55000 ms is 55 seconds.
            Timer timer = new Timer();
            timer.schedule(registerTask, 55000);
            log.Debug(TAG,"Scheduled registration");

        }
    }
    /**
     * Authentication replies are only recorded in the call log and passed to the observer.
     */
    public void onAuthMessage(JSONObject message) {
        log.Debug(TRACE, "Received AuthServerMessage");
        JSONObject callLog  = statsCollector.storeCallLogMessage(message,"serverAuth");
        stackObserver.statsDataAppend(callLog, "callLog");
    }


  /**
   * The call-log entry is taken before the additional keys are merged in. Sending requires sh to
   * exist.
   */
  public void sendRTCMessage(JSONObject message) {
        log.Debug(TAG, "sendRTCMessaget:: " + message);
        JSONObject callLog = statsCollector.storeCallLogMessage(message,"clientRTC");
        stackObserver.statsDataAppend(callLog, "callLog");
        JSONObject message_ = addAdditionalKeys(message);
        log.Debug(TRACE, "Sent RTCClientMessage=" + message_);
          sh.sendClientRTCMessage(message_);
        }


  /**
   * Derives host names by replacing every "xmpp" substring in xmppServerURL. For example, "xmpp.h"
   * gives "focus.h", "conference.h" and "callcontrol.h". The broadcast option chooses a share
   * event instead of a connect event, and the trailing data element copies trace and node ids from
   * the options.
   */
  private String createConferenceIQ() {
    log.Debug(TAG, "roomid createconfence  " + roomId);
    StringBuilder iq = (new StringBuilder());
    String focusServer = xmppServerURL.replace("xmpp", "focus");
    String confServer = xmppServerURL.replace("xmpp", "conference");
    String ccServer = xmppServerURL.replace("xmpp", "callcontrol");
    String event = getOptions().isBroadCast() ? "<event>share</event>"
        : "<event>connect</event>";
    log.Debug(TAG, "createConferenceIQ: focusServer = " + focusServer);
    iq.append("<iq to=\"" + focusServer +"\" type=\"set\" id=\"3BvA8-8924\">");
    iq.append("<conference xmlns=\"http://jitsi.org/protocol/focus\" room=\"" +
        roomId + "@" + confServer + "\">");
    iq.append("<property name=\"bridge\" value=\"" + "jitsi-videobridge." +
        getXmppServerURL() + "\" />");
    iq.append("<property name=\"call_control\" value=\"" + ccServer + "\" />");
    iq.append("<property name=\"channelLastN\" value=\"-1\" />");
    iq.append("<property name=\"adaptiveLastN\" value=\"false\" />");
    iq.append("<property name=\"adaptiveSimulcast\" value=\"false\" />");
    iq.append("<property name=\"openSctp\" value=\"true\" />");
    iq.append("<property name='simulcastMode' value='rewriting'/>");
    iq.append(event);
    iq.append("</conference>");
    iq.append(
        "<data xmlns=\"urn:xmpp:comcast:info\" event=\"" + getOptions().getEvent() + "\"" +
            " traceid=\"" + getOptions().getTraceId() + "\"" +
            " nodeid=\"" + getOptions().getNodeid() + "\"" +
            " cnodeid=\"" + getOptions().getCnodeid() + "\"" +
            " unodeid=\"" + getOptions().getUnodeid() + "\"/>");
    iq.append("</iq>");
    log.Debug(TAG, "Allocate Conference IQ Msg----" + iq.toString());
    return iq.toString();
  }

  /**
   * Wraps the prebuilt XML in an anonymous Stanza whose toXML returns the string unchanged. The
   * same stanza object is sent through every session in the map.
   */
  public void allocateConferenceIQ() {
    final String msg = createConferenceIQ();
    Stanza stanza = new Stanza() {

      @Override
      public CharSequence toXML() {
        return msg;
      }
    };

    Iterator i = sessions.keySet().iterator();
    while (i.hasNext()) {
        String sess = (String) i.next();
        WebRTCSession session = sessions.get(sess);
        session.sendClientRTCXMPPMessage(stanza);
    }
  }

  /**
   * Like sendRTCMessage, it logs first, merges the additional keys, and needs sh to be set.
   */
  private void sendRegMessage(JSONObject message) {

        JSONObject callLog = statsCollector.storeCallLogMessage(message,"clientReg");
        stackObserver.statsDataAppend(callLog, "callLog");
        JSONObject message_ = addAdditionalKeys(message);
        log.Debug(TRACE, "Sent RegClientMessage");
        sh.sendClientRegMessage(message_);
    }

    /**
     * Returns 0 on success or -1 after reporting an error. For a body with hasErrors true, an
     * ERR_RTCGERROR is posted 100 ms later. If "iceServers" is then missing, the catch sees
     * errorPosted and skips the immediate report, so the application gets only the delayed error.
     * A missing "hasErrors" key also lands in the catch.
     */
    private int parseChannelResponse(String response){
		boolean errorPosted = false;
		try{
            if(response == null) {
                sessionErr_ = WebRTCError.ErrorCode.ERR_GETRESOURCES_ERROR;
                log.Debug(TAG, "Session Err @ Get resources null: " );
                stackObserver.onError("Session", sessionErr_, null);
                return -1;
            }
            final JSONObject json = new JSONObject(response);
            log.Debug(TAG,"Channel resp as JSON object:: " + json.toString());
            // Check for channel error response
            if(json.getBoolean("hasErrors")){
              final int status = json.getInt("status");
              final String rtcgCode = json.getString("rtcgCode");
              log.Debug(TAG,"GET Resources returned error status " + status + " with Error: " + rtcgCode);

              new Handler().postDelayed(new Runnable()
              {
                @Override
                public void run() {
                  sessionErr_ = WebRTCError.ErrorCode.ERR_RTCGERROR;
                  stackObserver.onError("Session", sessionErr_, null);
                }}, 100);
              errorPosted = true;

            }

            // org.json's getJSONObject throws JSONException for a missing key, which sends that
            // case to the catch block.
            iceServersdata = json.getJSONObject("iceServers");
            if(getXmppEnable() && iceServersdata==null)
            {
              sessionErr_ = WebRTCError.ErrorCode.ERR_INCORRECT_PARAMS;
              log.Debug(TAG, "Received incorrect parameters from RTCG : Turn Servers are missing" );
              stackObserver.onError("Received incorrect parameters from RTCG : Turn Servers are missing", sessionErr_, null);
              return -1;
            }

            // Only outside XMPP mode is the socket description required and stored.
            if(!getXmppEnable()) {
              websocketdata = json.getJSONObject("webSocket");
              if (iceServersdata == null || websocketdata == null) {
                sessionErr_ = WebRTCError.ErrorCode.ERR_GETRESOURCES_ERROR;
                log.Debug(TAG, "Session Err @ Get resources null: ");
                stackObserver.onError("Session", sessionErr_, null);
                return -1;
              }
            }
            }
        catch(JSONException e){
            log.Debug(TAG,e.getMessage());

          sessionErr_ = WebRTCError.ErrorCode.ERR_GETRESOURCES_ERROR;
          log.Debug(TAG, "Session Err @ Get resources failed: " + sessionErr_.getValue());
          // An error body is already reported through the delayed RTCG error above.
          if (!errorPosted)
            stackObserver.onError("Session", sessionErr_, null);
          return -1;
        }

		return 0;
	}

    public void sendLiveStat (JSONObject message){
    }

    /**
     * Each switch first resets through setDefaultAudioMode, turning speaker and Bluetooth SCO off,
     * and then applies the new mode. Wired headset uses MODE_IN_CALL with the speaker off, speaker
     * uses MODE_IN_COMMUNICATION, and Bluetooth starts SCO in MODE_IN_CALL. currentAudioMode is
     * updated only after the platform calls.
     */
    public void setAudioMode (WebRTCAudioMode mode){

        log.Debug(TAG,"Inside setAudioMode mode = "+mode);

        if(mode.getValue() == this.currentAudioMode.getValue())
        {log.Debug(TAG,"Inside setAudioMode mode is already set");
            return;}
        else
        {
            if(mode == WebRTCAudioMode.WebRTCAudModeNormal)
            {
                setDefaultAudioMode();
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            else if(mode == WebRTCAudioMode.WebRTCAudModeWiredHeadset)
            {
                setDefaultAudioMode();
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            else if(mode == WebRTCAudioMode.WebRTCAudModeSpeaker)
            {
                setDefaultAudioMode();
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            else if(mode == WebRTCAudioMode.WebRTCAudModeBTHeadset)
            {
                setDefaultAudioMode();
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            this.currentAudioMode = mode;
        }
    }

    public WebRTCAudioMode getAudioMode () {
        return currentAudioMode;
    }

    /**
     * Bluetooth SCO is turned off and stopped unconditionally, whatever the earlier checks found.
     */
    public void setDefaultAudioMode()
    {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            log.Debug(TAG,"Inside setDefaultAudioMode::isBluetoothScoOn");
        }
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    /**
     * Audio restore and HTTP task shutdown run before the DESTROYED check, so they repeat on
     * every call. Receiver removal and session teardown run only once.
     */
    public void dispose() {
      if(options.isAudioManagerFlag())
      {
        // Playback resumes only if this stack paused it. Resuming sends a toggle command.
        setAudioMode(WebRTCAudioMode.WebRTCAudModeNormal);
        if (musicFlag) {
          toggleMusic(false);
          }
        }

    	if(requestRes != null)
    	{
    		requestRes.endHTTPRequestTask();
    	}
        cancelRunningThreads();

        //deRegister Receivers
        if(options.getNwSwitchFlag()==true && networkHandler != null && this.state != StackState.DESTROYED)
          context.unregisterReceiver(networkHandler);

        if(this.state == StackState.DESTROYED) {
            log.Debug(TAG,"Stack is already destroyed");
            return;
        }
        // DESTROYED is set before the sessions are torn down, so queued signaling messages and
        // register timers see it and stop.
        this.state = StackState.DESTROYED;
        Iterator i = sessions.keySet().iterator();
        while(i.hasNext()) {
            String key = (String) i.next();
            WebRTCSession sess = sessions.get(key);
            log.Debug(TAG,"Ending session ");
            log.Debug(TAG,sess.toString());
            // Each session is disconnected and then ended.
            sess.disconnect();
            sess.end();

        }
        // Having told all of the sessions to go away this method cleans up any other sources
        log.Debug(TAG,"Got a dispose message... tearing down stack");
        // Stops the stack's stream after its sessions have ended.
        maybeReleaseSources();
        if (factory != null) {
        	log.Debug(TAG,"Destroying factory");
        	factory.dispose();
          factory = null;
        }
        // The socket is closed only if the last connectivity check found a network.
        if(isNetworkAvailable()){
            log.Debug(TAG,"Disconnecting socket");
            if (sh != null) {
                sh.disconnect();
            }
        }
        // Only the side that created the room closes it. A manager is built here if no create call
        // ever made one.
        if(isSMRoomCreated && !getOptions().isReceive_call())
        {
          if(xmppSessionManager == null) {
            xmppSessionManager = new XMPPSessionManager(getOptions(), this, this);
          }
          logToAnalytics("SDK_CloseRoomRequest");
          xmppSessionManager.sendCloseRoomRequest(roomId);
        }
    }

    /**
     * Called when the signaling socket connects. With the network-switch option on and the stack
     * already READY, it does nothing. After a retry it sends reconnect requests in channel mode
     * and returns without signalling readiness. Otherwise XMPP mode starts sessions or joins a
     * room, and plain mode fires onLocalPreview and onReady once.
     */
    public void onConnected() {
        log.Debug(TAG,"Signaling stack on ready for signaling");
      	final String[] alias = new String[2];
        if(options.getNwSwitchFlag()==true && state.getValue() == StackState.READY.getValue())
        {
            log.Debug(TAG,"A session is active; No need to initiate another call");

        }
        else
        {
            this.state = StackState.READY;

            if(options.getNwSwitchFlag() == true && getUseChannel() && closeOnNwSwitch)
            {
                log.Debug(TAG,"Error message already triggered for Network switch");
                return;
            }

            if (isReconnecting) {
                isReconnecting =false;
                // isReconnecting is set only where the retry Timer is created, so the timer exists
                // here.
                timer.cancel();

                Iterator i = sessions.keySet().iterator();
                while(i.hasNext()) {
                    String key = (String) i.next();
                    WebRTCSession sess = sessions.get(key);
                    if(getUseChannel()) {
                        log.Debug(TAG, "Sending Reconnect Request");
                        sess.sendReconnectRequest();
                    }

                }
                return;
            }


          if(options.getXmppEnable()) {
            // Posted so that the observer and the session start run on the Handler thread.
            stackThread.post(new Runnable() {

              public void run() {
                log.Debug(TAG, "Websocket Connected ");
                stackObserver.onXmppConnect();
                if (getOptions().isVideobridge()) {
                  log.Debug(TAG, "Websocket Connected,Starting Session ");
                  onReady();
                } else {
                  log.Debug(TAG, "Websocket Connected, Joining Room ");
                  joinRoom();
                }
              }
            });
          }else {
            stackThread.post(new Runnable() {

              public void run() {
                if (!isReadyFlag) {
                  log.Debug(TAG,"Connecting OnReady");
                  logToAnalytics("SDK_SocketConnected");
                  stackObserver.onLocalPreview();
                  stackObserver.onReady(alias);
                  isReadyFlag = true;
                }
              }
            });
          }
        }
    }

    /**
     * Reports the error and does not call dispose. Round-tripping the code through valueOf yields
     * the same constant. Codes without a case, including any not listed, are neither stored nor
     * reported.
     */
    public void errorAndDestroy(String source, WebRTCError.ErrorCode code) {
      WebRTCError.ErrorCode errorCode = WebRTCError.ErrorCode.valueOf(code.toString());
        switch (errorCode) {
            case ERR_NO_WEBSOCKET_SUPPORT:
                if(options.getNwSwitchFlag() == true && closeOnNwSwitch)
                {
                    log.Debug(TAG,"Error message already triggered for Network switch");
                    return;
                }
                statsCollector.storeError("unable to connect");
                // Retries are spaced 1 s apart. count goes 0, 1, 2, 3, scheduling four retries,
                // and the fifth failure reaches onError.
                if (count<4) {
                    TimerTask networkTask = new TimerTask() {
                        @Override
                        public void run() {
                            reconnectToServer();
                        }
                    };

                    timer = new Timer();
                    count++;
                    timer.schedule(networkTask, 1000);
                    isReconnecting = true;
                } else {
              stackObserver.onError(source, code, null);
                }
                break;
            case ERR_WEBSOCKET_DISCONNECT:
                log.Debug(TAG,"ERR_WEBSOCKET_DISCONNECT");
                JSONObject errorLog  = statsCollector.storeError("Server disconnected");
                stackObserver.statsDataUpdate(errorLog,"error");
              stackObserver.onError(source, code, null);

                break;
            case ERR_INCORRECT_STATE:
                errorLog  = statsCollector.storeError("Incorrect State");
                stackObserver.statsDataUpdate(errorLog, "error");
              stackObserver.onError(source, code, null);
                break;
            case ERR_INVALID_CONSTRAINTS:
                errorLog  = statsCollector.storeError("Invalid Constraints given");
                stackObserver.statsDataUpdate(errorLog, "error");
              stackObserver.onError(source, code, null);
                break;
            case ERR_VIDEO_CAPTURE:
                errorLog  = statsCollector.storeError("Camera Error");
                stackObserver.statsDataUpdate(errorLog, "error");
              stackObserver.onError(source, code, null);
                break;
            case ERR_NETWORK_CONNECTION:
                // This error is stored but, unlike the neighbouring cases, not pushed through
                // statsDataUpdate.
                statsCollector.storeError("Network unavailable");
              stackObserver.onError(source, code, null);
                break;
            case ERR_LOCAL_TRACK:
                errorLog  = statsCollector.storeError("Local Track Creation failed");
                stackObserver.statsDataUpdate(errorLog, "error");
              stackObserver.onError(source, code, null);
                break;
        }

    }
    /**
     * Ends the HTTP task of the XMPP session manager stored last, if there is one.
     */
    public void cancelRunningThreads(){
        if (xmppSessionManager != null) {
            xmppSessionManager.endHTTPRequestTask();
        }
    }

    /**
     * A stop failure goes through errorAndDestroy with source "Generic", so codes without a case
     * there are not reported.
     */
    public void maybeReleaseSources() {
    	log.Debug(TAG," Releases local sources....");
        // Close the camera feed to allow reuse
        if(stream != null)
        {
        	log.Debug(TAG,"Disposing of old local media stream ");
        	WebRTCError.ErrorCode errorCode = stream.stop();
        	if (errorCode != WebRTCError.ErrorCode.OK_NO_ERROR)
        		errorAndDestroy("Generic", errorCode);
        	else
        		log.Debug(TAG, "No Error in releasing sources " + errorCode);

        }
    }
    ///////////////////////////
    //       Utilities       //
    ///////////////////////////
    private JSONObject addAdditionalKeys(JSONObject message) {
        // Mutates the given message in place and returns it. Keys from the options overwrite keys
        // of the same name, so {type: offer} merged with {type: x, a: 1} becomes {type: x, a: 1}.
        if (options.getAdditionalKeys() != null) {
            Iterator keys = options.getAdditionalKeys().keys();
            while(keys.hasNext()) {
                String key = (String) keys.next();
                try {
                message.put(key, options.getAdditionalKeys().get(key));
                } catch (JSONException e) {
                    log.Debug(TAG,"Error with adding additional key ");
                    log.Debug(TAG,key);
                }
            }
        }
        return message;
    }

    public String getAlias() {
        return options.getAlias();
    }

    public Integer getAndUpdateCount() {
    	// addAndGet returns the new value, so the calls yield 1, 2, 3 and so on without gaps, even
    	// across threads.
    	return messageCount.addAndGet(1);
	}

    public boolean getUseChannel() {
        return options.getUseChannel();
    }
    public boolean getXmppEnable() {
      return options.getXmppEnable();
    }

    /**
     * Runs on the retry Timer's thread. Channel mode reconnects with the stored socket
     * credentials, and other modes use the plain connect.
     */
    public void reconnectToServer() {
        if (isReconnecting) {
            try {
                if (sh != null) {
                    if (getUseChannel()) {
                        sh.connectToSignalingServer(websocketdata.getString("username"), websocketdata.getString("credential"));
                    } else {
                        sh.connectToSignalingServer();
                    }
                }
            } catch (JSONException e) {
              log.Warning(TAG,e.getMessage());
            }
        }
    }
    public void sendSessionStats(String category,JSONObject stats) {

        this.stackObserver.statsDataUpdate(stats,category);
    }

    /**
     * getNetworkType is called twice, the second time only for logging. Each call may reassign
     * initialNetwork and networkAvailable.
     */
    public JSONObject getMetaData(Context context) {
        JSONObject metaData = new JSONObject();
        try {
            metaData.put("packageName", context.getApplicationContext().getPackageName());
            metaData.put("model", Build.MODEL);
            metaData.put("fingerprint", Build.FINGERPRINT);
            metaData.put("manufacturer", Build.MANUFACTURER);
            metaData.put("hardware", Build.HARDWARE);
            metaData.put("sdkVersion", versionName);
            metaData.put("androidSDKVersion", Build.VERSION.RELEASE);
            metaData.put("networkType",getNetworkType(context));
            log.Debug(TAG,"Network type detected is = "+getNetworkType(context));
        } catch (JSONException e) {
            log.Debug(TAG,"Problem creating meta data..." + e.getMessage());
        }
        return metaData;
    }

    /**
     * Stores the active network for getNetworkType and reports whether one exists.
     */
    private boolean checkNetwork(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null){
            this.setNetworkAvailable(false);
            return isNetworkAvailable();
        }
        this.setNetworkAvailable(true);
        return isNetworkAvailable();
    }

      public NetworkType getInitialNetwork()
      {
          return initialNetwork;
      }


    /**
     * Any network that is not WiFi is classified by the telephony network type. An unlisted
     * telephony type is labelled "nonetwork" but still sets networkAvailable true. initialNetwork
     * changes only when the network-switch option is on. A NullPointerException is caught and
     * logged, and the label reached so far is returned.
     */
    public String getNetworkType(Context context) {
        String networkType = "No Network";
        try {

            if (activeNetwork != null) {
                log.Debug(TAG, activeNetwork.getTypeName() + " Network service type \t" + activeNetwork.getType());
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    // connected to wifi
                    networkType = "WiFi";
                    if (options.getNwSwitchFlag()) {
                        initialNetwork = NetworkType.Wifi;
                        networkType = "WiFi";
                    }
                } else {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "2G";
                            if (options.getNwSwitchFlag()) {
                                initialNetwork = NetworkType.cellular2g;
                                networkType = "2G";
                            }
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = "3G";
                            if (options.getNwSwitchFlag()) {
                                initialNetwork = NetworkType.cellular3g;
                                networkType = "3G";
                            }
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G";
                            if (options.getNwSwitchFlag()) {
                                initialNetwork = NetworkType.cellular4g;
                                networkType = "4G";
                            }
                            break;
                        default:
                            networkType = "nonetwork";
                            if (options.getNwSwitchFlag()) {
                                initialNetwork = NetworkType.nonetwork;
                            }
                            break;
                    }

                }
                this.setNetworkAvailable(true);
            } else {
                log.Debug(TAG, "Network not available");

                if (options.getNwSwitchFlag()) {
                    initialNetwork = NetworkType.Network_Disconnected;
                }
                this.setNetworkAvailable(false);
            }


        }catch (NullPointerException e){
            log.Debug(TAG,e.getMessage());
        }
        log.Debug(TAG,"Network type = "+networkType);
        return networkType;
    }
    /**
     * Indents with four spaces and returns null if serialization throws.
     */
    public String prettyPrint(JSONObject json) {
        String jsonformatted = null;
        try {
            jsonformatted = json.toString(4);
        } catch (JSONException e) {

        }
        return jsonformatted;
    }
	public Handler getStackThread() {
		return stackThread;
	}

	public WebRTCStackOptions getOptions() {
		return options;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Outside XMPP mode the source label is replaced with "ChannelResource".
	 */
	public void onHTTPError(String source, WebRTCError.ErrorCode code, JSONObject data) {
      if(getXmppEnable()){
        stackObserver.onError(source, code, data);
      }
      else {
        stackObserver.onError("ChannelResource", code, data);
        }

   }

   /**
    * Ignored after dispose. Losing the network, or having no alternate, reports
    * ERR_NETWORK_CONNECTION. Every other type and state pair, including sameNetwork with a
    * connected type, schedules a re-offer on all sessions.
    */
   public void changeInNetwork(final NetworkType type, NetworkState state){

       if(this.state.getValue() >= StackState.DESTROYED.getValue())
       {
        log.Debug(TAG,"Session DESTROYED; not requesting new connection");
        return;
       }

        if (state == NetworkState.noAlternate || type == NetworkType.Network_Disconnected){
                log.Debug(TAG, "No new network");
        WebRTCError.ErrorCode err = WebRTCError.ErrorCode.ERR_NETWORK_CONNECTION;
        errorAndDestroy("Session",err);

        } else if (type == NetworkType.Network_Disconnected && state != NetworkState.newNetwork){
            if (state == NetworkState.sameNetwork){
                //already reconnected to existing base station
                log.Debug(TAG, "Reconnected to same network");
            }
        } else {
            //close existing peer conections; and create new one to test the path
                log.Debug(TAG, "New Network ");

            // The Timer fires after 5000 ms on its own thread, then posts the work to stackThread
            // so that the sessions are touched on the Handler thread.
            TimerTask networkTask = new TimerTask() {
                @Override
                public void run() {
                    stackThread.post(new Runnable() {
                        public void run() {
                            Iterator i = sessions.keySet().iterator();
                            while (i.hasNext()) {
                                String key = (String) i.next();
                                WebRTCSession sess = sessions.get(key);
                                log.Debug(TAG, "Sending recreateCandidate Request");
                                sess.reOffer();
                            }
                        }
                    });
                }
            };

            timer_network = new Timer();

            timer_network.schedule(networkTask, 5000);
        }

    }

    public void setLogSeverity(Logging.TraceLevel traceLevel, Logging.Severity severity, boolean loggable)
    {
        // When logging is disabled, tracing is set to TRACE_NONE and severity to LS_WARNING.
        if(loggable) {
            Logging.enableTracing("logcat:", EnumSet.of(traceLevel), severity);
        }
        else {
            Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_NONE), Logging.Severity.LS_WARNING);
        }
        return;
    }
    /**
     * Pausing sends "pause", but resuming sends "togglepause", which flips whatever state the
     * player is in at that moment.
     */
    public void toggleMusic(boolean pause)
    {

        if(pause)
        {

            musicFlag = true;
            musicCommandIntent.putExtra("command", "pause");

        }
        else
        {

            musicFlag = false;
            musicCommandIntent.putExtra("command", "togglepause");

        }
        context.sendBroadcast(musicCommandIntent);

    }

    public void enableIPv6Patch(boolean enable)
    {
        // Called once per process from the constructor with true.
        PeerConnectionFactory.applyIPv6Patch(enable);
    }


  /**
   * Unlike onConnected, this has no isReadyFlag check, so every call fires onLocalPreview and
   * onReady again.
   */
  public void callOnready()
  {
    log.Debug(TAG,"Call On Ready ");
    final String[] alias = new String[2];

    stackThread.post(new Runnable() {
      public void run() {
        stackObserver.onLocalPreview();
        stackObserver.onReady(alias);
      }});
  }

  @Override
  public void onXMPPError(String method, WebRTCError.ErrorCode code, JSONObject message) {
    stackObserver.onError(method, code, message);
  }

  /**
   * Called when a create or join room request succeeds. It notifies the application, marks the
   * room created, and copies the room id, timestamp and token into the options. The focus argument
   * becomes xmppServerURL. startSession then needs clientSessionId set by a create call.
   */
  @Override
  public void createXMPPConnection(String roomId, String timestamp,
      String token, String focus) {


    if (getOptions().isReceive_call()) {
      logToAnalytics("SDK_JoinRoomResponse");
      stackObserver.onSMJoinRoomReqSuccess();
    } else {
      logToAnalytics("SDK_CreateRoomResponse");
      stackObserver.onSMCreateRoomReqSuccess(); // to update result to app
    }
    isSMRoomCreated = true;

    log.Debug(TAG, "createXMPPConnection::mucId = " + roomId);
    log.Debug(TAG, "createXMPPConnection::timeStamp = " + timestamp);
    log.Debug(TAG, "createXMPPConnection::xmppToken = " + token);
    log.Debug(TAG, "createXMPPConnection::xmppServer = " + focus);

      this.roomId = roomId;
      // The room id is stored both as roomId and as mucId.
      options.setRoomId(this.roomId);
      this.xmppServerURL = focus;

    options.setMucId(roomId);
    options.setTimestamp(timestamp);
    options.setToken(token);

    startSession();
  }



  public void allocatePstnIQ(String targetPhoneNumber) {

    log.Debug(TAG,"inside allocatePstnIQ *********"+options.getParticipantInfo()[0]);
    String confServer = getXmppServerURL().replace("xmpp", "conference");
    String to = getOptions().getRoomId() + "@" + confServer + "/" + getOptions().getFocusJID();
    Iterator i = sessions.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession session = sessions.get(key);
      if (null != session) {
        Stanza pstnIQ = session.allocatePstnIQ(to, targetPhoneNumber);
        session.sendClientRTCXMPPMessage(pstnIQ);
       }
    }

  }

  /**
   * Uses the same address as allocatePstnIQ. Each session builds and sends its own end request.
   */
  public void endPSTNCall() {
    String confServer = getXmppServerURL().replace("xmpp", "conference");
    String to = getOptions().getRoomId() + "@" + confServer + "/" + getOptions().getFocusJID();
    Iterator i = sessions.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession session = sessions.get(key);
      if (null != session) {
        session.endPSTNCall(to);
      }
    }

  }


  /**
   * Addresses the call-control host derived from the XMPP server name.
   */
  public void mergePSTNCall() {
    log.Debug(TAG,"inside merge PstnIQ");
    String ccServer = getXmppServerURL().replace("xmpp", "callcontrol");
    Iterator i = sessions.keySet().iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession session = sessions.get(key);
      if (null != session) {
        Stanza pstnIQ = session.mergePSTNCall(ccServer);
        log.Debug(TAG,"merge iq stanza :::: "+pstnIQ.toXML());
        session.sendClientRTCXMPPMessage(pstnIQ);
      }
    }
  }

  /**
   * Passes only the conference host, with no room or focus suffix, to each session.
   */
  public void holdPSTNCall() {
    log.Debug(TAG,"inside hold PstnIQ");
    String confServer = getXmppServerURL().replace("xmpp", "conference");
    Iterator i = sessions.keySet().iterator();
    while(i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession session = sessions.get(key);
      if(null != session){
        Stanza pstnIQ = session.holdPSTNCall(confServer);
        log.Debug(TAG,"hold iq stanza :::: "+pstnIQ.toXML());
        session.sendClientRTCXMPPMessage(pstnIQ);
      }
    }
  }

  public void unholdPSTNCall() {
    log.Debug(TAG,"inside unhold PstnIQ");
    String confServer = getXmppServerURL().replace("xmpp", "conference");
    Iterator i = sessions.keySet().iterator();
    while(i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession session = sessions.get(key);
      if(null != session){
        Stanza pstnIQ = session.unholdPSTNCall(confServer);
        log.Debug(TAG,"unhold iq stanza :::: "+pstnIQ.toXML());
        session.sendClientRTCXMPPMessage(pstnIQ);
      }
    }
  }


  @Override
  public void onCreateSuccessRoom(String roomId) {
    // For a PSTN call the dial stanza goes out before the application learns the room was created.
    if(options.isPstnCall()){
      allocatePstnIQ(options.getTargetPhoneNum());
    }
      stackObserver.onCreateRoomSuccess(roomId);
  }

  @Override
  public void onXmppJoined(String peerConnectionID) {
    stackObserver.onXmppJoined(peerConnectionID);
  }

  @Override
  public void onCloseRoom() {
    log.Debug(TAG,"Successfully sent Close Room Request");
    logToAnalytics("SDK_CloseRoomSuccess");
    stackObserver.onSMCloseRoomReqSuccess();
  }


  @Override
  public void onDisconnectWebSocket() {
    logToAnalytics("SDK_SocketDisconnected");
    stackObserver.onXmppDisconnect();
  }

  /**
   * Posted to stackThread, so the callback runs after the current work. Events logged during the
   * constructor arrive only after it returns.
   */
  public void logToAnalytics(final String event) {
    stackThread.post(new Runnable() {

      public void run() {
        stackObserver.onLogToAnalytics(event);
      }
    });
  }

  public WebRTCSession getSession(String clientSessionId) {

    // Returns null for a null id or for an id not in the map.
    if(null != clientSessionId && null != sessions.get(clientSessionId))
      return sessions.get(clientSessionId);

    return null;
  }

  /**
   * Gives each session the current ICE servers and starts it with the stack-wide peerConnectionId,
   * so every session shares that id.
   */
  public void onReady(){
    log.Debug(TAG,"Onready , Starting Session");
    Iterator i = sessions.keySet().iterator();

    while(i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession sess = sessions.get(key);
      if(null != sess) {
        sess.setIceServers(iceServersdata);
      }

      sess.start(peerConnectionId);
    }
  }

  /**
   * Acts only on the session under the current clientSessionId. It copies the routing, trace, muc,
   * timestamp and token values from the options before connecting with the configured password.
   */
  private void startSession() {
    log.Debug(TAG, "StartSession Called To Connect with XMPP Server" + getXmppServerURL());
    WebRTCSession mSession = sessions.get(clientSessionId);
    if(null != mSession){
      mSession.setRoutingId(options.getRoutingId());
      mSession.setTraceId(options.getTraceId());
      mSession.setMucId(options.getMucId());
      mSession.setTimestamp(options.getTimestamp());
      mSession.setToken(getOptions().getToken());
      logToAnalytics("SDK_XMPPServerConnectRequest");
      mSession.connect(this,  getXmppServerURL(), options.getPassword());
    }
    else{
      logToAnalytics("SDK_ERROR");
      log.Debug(TAG, "Session is Null, Hence not starting session");
    }
  }

  /**
   * Asks every stored session to create and join its room.
   */
  private void joinRoom() {
    Iterator i = sessions.keySet().iterator();

    while(i.hasNext()) {
      String key = (String) i.next();
      WebRTCSession sess = sessions.get(key);
      if(null != sess) {
          sess.createAndJoinRoom();
      }
    }
  }
  /**
   * Strips every non-digit character and then requires exactly 10 digits. For example, "(555)
   * 123-4567" becomes "5551234567", and the result is "+15551234567" followed by the fixed suffix.
   * "1-555-123-4567" has 11 digits and returns null.
   */
  public String validateAndConvertPSTN(String targetPhoneNumber)
  {
    String targetPhoneNum = targetPhoneNumber.replaceAll("[^\\d]", "");

    log.Debug(TAG, "Dialed number is :::: " + targetPhoneNum);

    if (targetPhoneNum.length() != 10) {
      log.Debug(TAG, " number must have only 10 digits");
      return null;
    }

    else if (!targetPhoneNum.matches("[0-9]+")) {
      log.Debug(TAG, " number must have only digits");
      return null;
    }

    targetPhoneNum = "+1" + targetPhoneNum +"@tel.example";
    return targetPhoneNum ;

  }

  /**
   * The constant names must match exactly the presence strings passed to
   * notifyParticipantStatusToApp.
   */
  enum PresenceStatusEnum {
    joined,
    left,
    kicked
  }
}
