package net.taldalor.xfinitywebrtcsdk;

import java.util.HashMap;

import org.json.JSONObject;

/***
 * WebRTCStackOptions allows you to initialize,
 * set and get key values
 */
public class WebRTCStackOptions {

    /**
     * Every option lives in a plain mutable field with no synchronization. Constructors fill only
     * the connection basics; everything else keeps the defaults below until a setter runs.
     */
    private String event;
    private String nodeid;
    private String cnodeid;
    private String unodeid;
    private String traceId;
    private boolean isBroadCast;
    private boolean isReceive_call;
    private boolean pstnCall;
    private boolean videobridge;
    private String callType;
    private String timestamp;
    private String token;
    private String resourceURL;
    /**
     * Both JIDs start as "Smack" and stay so unless setJid or setTargetJid replaces them.
     */
    private String jid = "Smack";
    private String targetjid = "Smack";
    private boolean isOpenSipRequest;
    private String serverUrl;
    private String alias;
    private JSONObject wsToken;
    private JSONObject additionalKeys;
    private Boolean statsUseSigHandler=false;
    private String statsUrl;
    private boolean nwSwitchFlag = true;
    private boolean audioManagerFlag=true;
    /**
     * Held in milliseconds, while setHttpConnectionTimeout takes seconds; 5000 here equals 5
     * seconds.
     */
    private int httpConnectionTimeout = 5000;
    private boolean useChannel=false;
    private boolean enableGetResourceRequest=false;
    private String getResourceResponse=null;
    private Boolean DtlsOn=false;
    private boolean useH264=false;
    private int port;
    private String username;
    private String password;
    private String roomId;
    private int xmppServerTimeOut = 10000;
    private boolean xmppEnable=false;
    private String[] participantInfo = null;
    private boolean dataChannel = false;
    private String routingId;
    private String toRoutingId;
    private String trackingIdHeader;
    private String serverNameHeader;
    private String clientNameHeader;
    private String sourceIdHeader;
    private String deviceIdHeader;
    private String userAgentHeader;
    private String notificationRequired;
    private String xmppCallType;
    private String instanceId;
    private String deviceType;
    private String targetPhoneNum;
    private String sourcePhoneNum;
    private String sType;
    private String originInstanceID;
    /**
     * Default of 3 retries, matching the setter's comment.
     */
    private int joinRoomReqRetryCount=3;
    /**
     * Held in milliseconds, while setSocketTimeOut takes seconds; 5000 here equals 5 seconds.
     */
    private int socketTimeout=5000;
    private String serviceid;
    private String versionid;
    private String _traceidHeader;
    private String _custguIdHeader;

    /**
     * Default focus JID used until setFocusJID replaces it.
     */
    private String focusJID="xrtc_sp00f_f0cus";
    private String displayName;
    private String mucId;
    private String stbId;

    /***
     * Constructs a WebRTCStackOptions object with initial values for the configurable
     * options.
     *
     * @param serverUrl the URL for the Signalling Handler service
     * @param alias     user's alias (for a SIP service, it would be the SIP UE address)
     * @param wsToken   authentication token to access signalling service
     */

    public WebRTCStackOptions(
            String serverUrl, String alias, JSONObject wsToken) {
        // This constructor stores alias exactly as given, so a null alias is accepted here; port
        // stays 0 and username, password, roomId and resourceURL stay null.
        this.serverUrl = serverUrl;
        this.alias = alias;
        this.wsToken = wsToken;
        this.additionalKeys = null;
    }

    /***
     * Constructs a WebRTCStackOptions object with initial values for the configurable
     * options.
     *
     * @param serverUrl      the URL for the Signalling Handler service
     * @param alias          user's alias (for a SIP service, it would be the SIP UE address)
     * @param wsToken        authentication token to access signalling service
     * @param additionalKeys other keys that are specific to the signalling service being used
     */

    public WebRTCStackOptions(
            String serverUrl, String alias, JSONObject wsToken, JSONObject additionalKeys) {
        this.serverUrl = serverUrl;
        // Alias is lower-cased, so a null alias throws NullPointerException here.
        this.alias = alias.toLowerCase();
        this.wsToken = wsToken;
        this.additionalKeys = additionalKeys;
    }

    /***
     * Constructs a WebRTCStackOptions object with initial values for the configurable
     * options.
     *
     * @param serverUrl    the URL for the Signalling Handler service
     * @param resourceURL  the URl for XMPP get Resource request
     * @param alias        user's alias (for a SIP service, it would be the SIP UE address)
     * @param wsToken      authentication token to access signalling service
     * @param port         the port for the Signalling Handler service
     * @param password     the user's password
     */

    public WebRTCStackOptions(
            String serverUrl, String resourceURL,String alias, JSONObject wsToken, int port, String password){
        this.serverUrl = serverUrl;
        // Alias is lower-cased for alias, but username keeps the original casing; "Bob@Host" gives
        // alias "bob@host" and username "Bob@Host". A null alias throws here.
        this.alias = alias.toLowerCase();
        this.wsToken = wsToken;
        // Port, username and password can only be set through this constructor and the next one,
        // since they have no setters.
        this.additionalKeys = null;
        this.port = port;
        this.username = alias;
        this.password = password;
        this.resourceURL = resourceURL;
    }

    /***
     * Constructs a WebRTCStackOptions object with initial values for the configurable
     * options.
     *
     * @param serverUrl    the URL for the Signalling Handler service
     * @param resourceURL  the URl for XMPP get Resource request
     * @param alias        user's alias (for a SIP service, it would be the SIP UE address)
     * @param wsToken      authentication token to access signalling service
     * @param port         the port for the Signalling Handler service
     * @param password     the user's password
     * @param roomId       the XMPP room id for the current web page
     */

    public WebRTCStackOptions(
            String serverUrl, String resourceURL,String alias, JSONObject wsToken, int port, String password,String roomId){
        this.serverUrl = serverUrl;
        // Same lower-casing and null rule as above; roomId is the only extra value, and it can
        // also be replaced later through setRoomId.
        this.alias = alias.toLowerCase();
        this.wsToken = wsToken;
        this.additionalKeys = null;
        this.port = port;
        this.username = alias;
        this.password = password;
        this.roomId = roomId;
        this.resourceURL = resourceURL;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getNodeid() {
        return nodeid;
    }

    public void setNodeid(String nodeid) {
        this.nodeid = nodeid;
    }

    public String getCnodeid() {
        return cnodeid;
    }

    public void setCnodeid(String cnodeid) {
        this.cnodeid = cnodeid;
    }

    public String getUnodeid() {
        return unodeid;
    }

    public void setUnodeid(String unodeid) {
        this.unodeid = unodeid;
    }

    public String getTraceId() { return _traceidHeader; }

    public boolean isBroadCast() {
        return isBroadCast;
    }

    public void setBroadCast(boolean isBroadCast) {
        this.isBroadCast = isBroadCast;
    }

    public boolean isReceive_call() {
        return isReceive_call;
    }

    public void setReceive_call(boolean isReceive_call) {
        this.isReceive_call = isReceive_call;
    }

    public boolean isPstnCall() {
        return pstnCall;
    }

    public void setPstnCall(boolean pstnCall) {
        this.pstnCall = pstnCall;
    }

    public boolean isVideobridge() {
        return videobridge;
    }

    public void setVideobridge(boolean videobridge) {
        this.videobridge = videobridge;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String type) {
        this.callType = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResourceURL() {
        return resourceURL;
    }

    public void setResourceURL(String resourceURL) {
        this.resourceURL = resourceURL;
    }

    public int getXmppServerTimeOut() {
        return xmppServerTimeOut;
    }

    public void setXmppServerTimeOut(int xmppServerTimeOut) {
        this.xmppServerTimeOut = xmppServerTimeOut;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getTargetJid() {
        return targetjid;
    }

    public void setTargetJid(String targetjid) {
        this.targetjid = targetjid;
    }

    public boolean isOpenSipRequest() {
        return isOpenSipRequest;
    }

    /**
     * setPayloadOptions also writes this flag, so whichever of the two runs last decides the
     * value.
     */
    public void setOpenSipRequest(boolean isOpenSipRequest) {
        this.isOpenSipRequest = isOpenSipRequest;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Stored as given, without the lower-casing the three richer constructors apply.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public JSONObject getWsToken() {
        return wsToken;
    }

    public void setWsToken(JSONObject wsToken) {
        this.wsToken = wsToken;
    }

    public JSONObject getAdditionalKeys() {
        return additionalKeys;
    }

    public void setAdditionalKeys(JSONObject additionalKeys) {
        this.additionalKeys = additionalKeys;
    }

    public Boolean getStatsUseSigHandler() {
        return statsUseSigHandler;
    }

    /***
     * Set a flag to enable or disable the Signalling Handler service
     * for stats collection.  When enabled, the SDK will send stats to
     * this service. When disabled, the SDK will send stats to the
     * location specified by {@link #getStatsUrl()}.
     * <p>
     * By default, the flag is disabled.
     *
     * @param statsUseSigHandler
     */
    public void setStatsUseSigHandler(Boolean statsUseSigHandler) {
        // The field is a boxed Boolean, so passing null makes getStatsUseSigHandler return null
        // rather than false.
        this.statsUseSigHandler = statsUseSigHandler;
    }

    public String getStatsUrl() {
        return statsUrl;
    }

    /***
     * Specifies the URL where stats need to be sent.
     *
     * @param statsUrl
     */
    public void setStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
    }

    public void setUseChannel(boolean flag) {
        this.useChannel = flag;
    }

    public boolean getUseChannel() {
        return this.useChannel;
    }

    public Boolean getDtlsOn() {
        return DtlsOn;
    }

    /***
     * Sets the value to enable/disable sdp secure.
     * @param dtls
     */
    /**
     * @hide
     */
    public void setDtlsOn(Boolean dtls) {
        // Boxed like statsUseSigHandler, so null passes straight through to getDtlsOn.
        this.DtlsOn = dtls;
    }

    public boolean getH264() {
        return this.useH264;
    }

    /***
     * Sets the preference for H264 video codec.
     *
     * @param h264
     */
    public void setH264(boolean h264) {
        this.useH264 = h264;
    }

    /***
     * When sets to false, the 1:1 p2p session will be closed
     * when the network switch/handoff occurs from 4g/LTE to Wi-Fi
     * while in call. By default it is true.
     *
     * @param nwSwitchFlag
     */
    public void setNwSwitchFlag(boolean nwSwitchFlag) {
        this.nwSwitchFlag = nwSwitchFlag;
    }

    public boolean getNwSwitchFlag() {
        return this.nwSwitchFlag;
    }

    /***
     * Sets the default timeout value of HTTPConnection used by sdk.
     * The timeout value is in seconds.
     *
     * @param seconds
     */
    public void setHttpConnectionTimeout(int seconds) {
        // Converts seconds to milliseconds; 5 gives 5000. Values above 2147483 overflow int and
        // wrap to a negative or wrong timeout, and negative input is not rejected.
        this.httpConnectionTimeout = seconds * 1000;
    }

    public int getHttpConnectionTimeout() {
        return this.httpConnectionTimeout;
    }

    public boolean isAudioManagerFlag() {
        return audioManagerFlag;
    }

    /***
     * sets a Flag to enable/disable use of SDK provided Audiomanager module.
     * Device routing module for outgoing and incoming audio for phonecall
     * and WebRTC calls can be managed by audiomanager module within SDK.
     * This module is used by default. However, when the flag is set to false,
     * it is required to manage Bluetooth/WiredHeadset/Speaker device routing
     * for incoming and outgoing audio for PhoneCall as well as WebRTC call at all
     * time during and after outgoing and incoming call.
     *
     * @param audioManagerFlag
     */
    public void setAudioManagerFlag(boolean audioManagerFlag) {
        this.audioManagerFlag = audioManagerFlag;
    }

    /***
     * Sets a flag to indicate whether to use ip address/portnumber,
     * username, password properties from the requested signalling server
     * application during the published creation. Server returns the
     * needed properties in get resource API response in peer json object.
     * If flag is set to true log-in will be attempted to signalling
     * server using server  provided properties. If false then app is
     * responsible to provide required details for login in JSON format in
     * wstoken properties during login.
     */

    public void setGetResourceRequestFlag(boolean enableGetResourceRequest) {
        // Only stores the flag; it has no effect on any other field in this class.
        this.enableGetResourceRequest = enableGetResourceRequest;
    }

    public boolean getGetResourceRequestFlag() {
        return this.enableGetResourceRequest;
    }

    /***
     * Stores the response from XMPP server, that it uses for connection.
     * This response needs to be spread to other devices in a given authentication
     * domain, provider network in order for all to log-in to same server instance.
     */
    /**
     * @hide
     */
    public void setGetResourceResponse(String resp) {
        this.getResourceResponse = resp;
    }

    public String getGetResourceResponse() {
        return this.getResourceResponse;
    }

    /***
     * Sets the flag to enable XMPP module
     *
     * @param flag
     */
    /**
     * @hide
     */
    public void setXmppEnable(boolean flag) {
        this.xmppEnable = flag;
    }

    public boolean getXmppEnable() {
        return this.xmppEnable;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setParticipantInfo(String[] participantinfo) {
        // The array is kept by reference, not copied, so later changes the caller makes to it show
        // through getParticipantInfo.
        this.participantInfo = participantinfo;
    }

    public String[] getParticipantInfo() {
        return participantInfo;
    }

    public boolean isDataChannel() {
        return dataChannel;
    }

    public void setDataChannel(boolean dataChannel) {
        this.dataChannel = dataChannel;
    }

    public void setRoutingId(String routingId){
        this.routingId = routingId;
    }

    public String getRoutingId(){
        return this.routingId;
    }

    /***
     * Sets values to HTTP headers to use them for XMPP server connection
     *
     * @param trackingIdHeader
     * @param serverNameHeader
     * @param clientNameHeader
     * @param sourceIdHeader
     * @param deviceIdHeader
     * @param userAgentHeader
     * @param serviceid
     * @param versionid
     * @param custguIdHeader
     * @param traceIdHeader
     */
    public void setHeaders(String trackingIdHeader,String serverNameHeader, String clientNameHeader,
                           String sourceIdHeader, String deviceIdHeader, String userAgentHeader,
                           String serviceid, String versionid,String custguIdHeader, String traceIdHeader){
        // All ten header values are replaced together on every call, and null arguments are stored
        // as null.
        this.trackingIdHeader = trackingIdHeader;
        this.serverNameHeader = serverNameHeader;
        this.clientNameHeader = clientNameHeader;
        this.sourceIdHeader = sourceIdHeader;
        this.deviceIdHeader = deviceIdHeader;
        this.userAgentHeader = userAgentHeader;
        this.serviceid = serviceid;
        this.versionid = versionid;
        this._custguIdHeader = custguIdHeader;
        this._traceidHeader = traceIdHeader;
    }

    /***
     * Returns a Map of header key-value pairs
     *
     * @return a Map that has the key-value pairs of the HTTP headers
     */
    public HashMap<String, String> getHeaders() {
        // A new map is built on each call, so callers may change it without touching these
        // options.
        HashMap<String, String> m = new HashMap<>();
        // Every key is always inserted, even when its value is null, because HashMap accepts null
        // values; before setHeaders runs, all ten values are null.
        m.put("x-tracking-id",this.trackingIdHeader);
        m.put("x-server-name",this.serverNameHeader);
        m.put("x-client-name",this.clientNameHeader);
        m.put("x-source-id",this.sourceIdHeader);
        m.put("device-id",this.deviceIdHeader);
        m.put("user-agent",this.userAgentHeader);
        m.put("serviceId",this.serviceid);
        m.put("version",this.versionid);
        m.put("custguid",this._custguIdHeader);
        m.put("trace-id",this._traceidHeader);
        log.Debug("HEADERS",":::"+m);
        return m;
    }

    /***
     * Sets values in HashMap object. This map is passed in payload parameters
     * during join room request for XMPP server.
     *
     * @param notificationRequired
     * @param xmppCallType
     * @param instanceId
     * @param deviceType
     * @param targetPhoneNum
     * @param sourcePhoneNum
     * @param sType
     * @param originInstanceID
     * @param isOpenSipRequest
     */
    public void setPayloadOptions(String notificationRequired, String xmppCallType,
                                  String instanceId,String deviceType,
                                  String targetPhoneNum, String sourcePhoneNum,
                                  String sType, String originInstanceID, boolean isOpenSipRequest) {
        // All payload fields are replaced together, including isOpenSipRequest, which overrides
        // any earlier setOpenSipRequest call.
        this.notificationRequired = notificationRequired;
        this.xmppCallType = xmppCallType;
        this.instanceId = instanceId;
        this.deviceType = deviceType;
        this.targetPhoneNum = targetPhoneNum;
        this.sourcePhoneNum = sourcePhoneNum;
        this.sType = sType;
        this.originInstanceID = originInstanceID;
        this.isOpenSipRequest = isOpenSipRequest;
    }

    /***
     * Returns the map of key-value pairs that are passed to XMPP server
     * during join room request.
     *
     * @return
     */
    public HashMap<String, String> getPayLoadforRoomReq() {
        // A new map is built on each call; keys are always present and values may be null if
        // setPayloadOptions has not run.
        HashMap<String, String> m = new HashMap<>();
        m.put("notificationRequired",this.notificationRequired);
        m.put("callType",this.xmppCallType);
        m.put("instanceId",this.instanceId);
        m.put("deviceType",this.deviceType);
        m.put("toTN",this.targetPhoneNum);
        m.put("fromTN",this.sourcePhoneNum);
        m.put("originInstanceID",this.originInstanceID);
        m.put("sType",this.sType);
        log.Debug("Payload parameters ",":::"+m);
        return m;
    }

    public int getSocketTimeout(){
        return this.socketTimeout;
    }

    /***
     * Set time out value given by server response during
     * get resource request of empty responsebody
     *
     * @param seconds
     */
    public void setSocketTimeOut(int seconds) {
        // Converts seconds to milliseconds; 5 gives 5000. The same int overflow applies above
        // 2147483 seconds, and there is no range check.
        this.socketTimeout = seconds * 1000;
    }

    public void setFocusJID(String focusJID){
        this.focusJID = focusJID;
    }

    public String getFocusJID(){
        return this.focusJID;
    }

    public int getJoinRoomReqRetryCount(){
        return joinRoomReqRetryCount;
    }

    /***
     * Set join room request retry count. Default count is 3.
     *
     * @param joinRoomReqRetryCount
     */
    public void setJoinRoomReqRetryCount(int joinRoomReqRetryCount){
        // Stored without a range check, so zero or negative counts pass through unchanged.
        this.joinRoomReqRetryCount = joinRoomReqRetryCount;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public void setMucId(String mucId){
        this.mucId = mucId;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public String getMucId(){
        return this.mucId;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public String getStbId() {
        return stbId;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public void setStbId(String stbId) {
        this.stbId = stbId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public String getToRoutingId() {
        return toRoutingId;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public void setToRoutingId(String toRoutingId) {
        this.toRoutingId = toRoutingId;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public String getTargetPhoneNum() {
        return targetPhoneNum;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public void setTargetPhoneNum(String targetPhoneNum) {
        this.targetPhoneNum = targetPhoneNum;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public String getSourcePhoneNum() {
        return sourcePhoneNum;
    }

    /**
     * @hide
     */
    /* sdk internal field */
    public void setSourcePhoneNum(String sourcePhoneNum) {
        this.sourcePhoneNum = sourcePhoneNum;
    }
}
