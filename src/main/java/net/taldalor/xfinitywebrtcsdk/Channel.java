/*
 * Manages one signaling channel over a ChannelHandler that both carries outgoing JSON and receives
 * callbacks. Each constructor sends its first request at once: createChannel for a new session, or
 * openChannel for a known rtcg session id. Incoming events enter through handleChannelEvent, which
 * moves the State field and notifies the handler. Outgoing messages carry the shared session
 * identifiers and a messageId counter, and the targets list from the last open event is copied
 * into close and payload messages.
 */
package net.taldalor.xfinitywebrtcsdk;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

  private final String TAG = "Channel";
  /**
   * Counter stamped as messageId on create, open, reconnect, close and channel messages, then
   * incremented. Create channels start at 1, while the open constructor resets it to 0 so that
   * sendOpen sends 2.
   */
  private int messageid=1;
  /**
   * Recipient list taken from the last open notification or ack; when it is non-null it is copied
   * into close and channel messages.
   */
  private JSONArray targets;
  /**
   * Daemon timer armed by closeInUnlessAtState, and cancelled by clearTimeout or when an open
   * event arrives.
   */
  private Timer timeout;

  /**
   * The send methods set createSent, openSent, reconnecting or closed after sending, and incoming
   * events move the channel to created, open or closed.
   */
  private enum State {
    init,
    createSent,
    created,
    openSent,
    open,
    closed,
    disconnected,
    reconnecting
  }

  private State state;
  private String clientSessionId;
  private String stbId;
  private String rtcgSessionId;
  private String instanceId;
  private JSONArray candidateArray;
  private boolean lastCandidate = false;
  private String to;
  private String from;
  private JSONObject eligibilityToken;
  private boolean callAnswered=false;
  private String sessionType;
  /**
   * Receives every outbound message through sendRTCMessage, plus the ack, open, close and payload
   * callbacks.
   */
  private   ChannelHandler handler;


  // Opens an existing channel identified by its rtcg session id
  Channel(String mClientSessionId, String mrtcgSessionId, String minstanceId, String mto, String mfrom,ChannelHandler handler) {

    clientSessionId = mClientSessionId;
    to = mto;
    from = mfrom;
    // Zero marks the open path, so sendOpen replaces it with 2 before building the message.
    messageid=0;

    rtcgSessionId = mrtcgSessionId;
    this.handler = handler;
    instanceId = minstanceId;
    state = State.openSent;
    // The request is sent inside the constructor, so the handler must already accept
    // sendRTCMessage calls. The rtcg session id comes from the caller rather than from a create
    // ack.
    sendOpen();
  }

  // Creates a new channel without an eligibility token
  Channel(String mClientSessionId, String minstanceId, String mto, String mfrom, ChannelHandler mHandler,String msessionType, String mstbId) {
    stbId=mstbId;
    clientSessionId = mClientSessionId;
    to=mto;
    from = mfrom;
    handler = mHandler;
    instanceId = minstanceId;
    state = State.init;
    eligibilityToken = null;
    sessionType = msessionType;

    sendCreate();
  }

  // Creates a new channel, sending the eligibility token as the channel token
  Channel(String mClientSessionId,String minstanceId, String mto, String mfrom, ChannelHandler handler, JSONObject eligibilityToken,String msessionType, String mstbId) {
    stbId=mstbId;
    clientSessionId = mClientSessionId;
    to=mto;
    from = mfrom;
    this.handler = handler;
    instanceId = minstanceId;
    state = State.init;
    this.eligibilityToken = eligibilityToken;
    sessionType = msessionType;
    sendCreate();
  }

  /**
   * Arms a daemon timer that, after timeoutMS, closes the channel and calls handler.onClosed
   * unless state equals goalState by then. Any earlier timer is cancelled first, so only one is
   * pending, and the task runs on the timer's own thread.
   */
  private void closeInUnlessAtState(Integer timeoutMS, final State goalState)
  {
    clearTimeout();
    TimerTask timeoutTask = new TimerTask() {
      public void run()
      {
        if (state == goalState)
          log.Debug(TAG, "In goal state... should have canceled timer but we didn't");
        else {
          log.Warning(TAG, "Closing because we are not in the prefered state after " + String.valueOf(timeoutMS));
          state = State.closed;
          handler.onClosed();
        }
      }

    };

    // A new Timer is created on each call because a cancelled Timer cannot schedule further tasks.
    // Passing true makes its thread a daemon.
    timeout = new Timer(true);
    timeout.schedule(timeoutTask,timeoutMS);
  }


  private void clearTimeout()
  {
    if (timeout != null) {
      // Cancelling drops any pending timeout task, so it can no longer close the channel.
      timeout.cancel();
      timeout = null;
    }
  }

  private void sendCreate() {
    JSONObject msg = new JSONObject();
    try {
      msg.put("type", "createChannel");
      msg.put("to", to);
      msg.put("from", from);
      msg.put("uid", from);
      msg.put("fromDisplay", "COMCAST WEBRTC PRGRM");
      msg.put("clientSessionId", clientSessionId);
      msg.put("instanceId",instanceId);
      msg.put("appId", "PBA");
      msg.put("STBID",stbId);
      msg.put("messageId",messageid);
      msg.put("sType",sessionType);
      // The token is attached only on the eligibility-token constructor path; the other create
      // path leaves it null and omits the field.
      if (eligibilityToken != null) {
        msg.put("channelToken", eligibilityToken);
      }
      log.Debug(TAG, "msg::" + msg);
      handler.sendRTCMessage(msg);
    }
    catch (JSONException ex) {
      log.Debug(TAG,"Error sending channelCreate message");
    }
    // State and counter advance even when building the JSON failed, so the next message still gets
    // a new id, for example 1 then 2.
    state = State.createSent;
    messageid++;
  }

  private void sendOpen() {
    JSONObject msg = new JSONObject();
    try
    {
      // Only the open constructor leaves messageid at 0, so an opened channel sends id 2 first,
      // then 3, 4 and so on.
      if (messageid==0) messageid=2;
      msg.put("type", "openChannel");
      msg.put("to", to);
      msg.put("from", from);
      msg.put("uid", from);
      msg.put("clientSessionId", clientSessionId);
      msg.put("rtcgSessionId", rtcgSessionId);
      msg.put("fromDisplay", "COMCAST WEBRTC PRGRM");
      msg.put("instanceId",instanceId);
      msg.put("appId", "PBA");
      msg.put("messageId",messageid);
      msg.put("sType",sessionType);
      handler.sendRTCMessage(msg);

    }
    catch (JSONException ex) {
      log.Debug(TAG,"Error sending openchannel message");
    }
    state = State.openSent;
    messageid++;
  }

  /**
   * Asks to rejoin the existing rtcg session. Until an open event returns the state to open,
   * sendSessionMessage and sendChannelClose refuse to send.
   */
  public void sendReconnect() {
    JSONObject msg = new JSONObject();
    try
    {

      msg.put("type", "reconnectToChannel");
      msg.put("to", to);
      msg.put("from", from);
      msg.put("uid", from);
      msg.put("clientSessionId", clientSessionId);
      msg.put("rtcgSessionId", rtcgSessionId);
      msg.put("fromDisplay", "COMCAST WEBRTC PRGRM");
      msg.put("instanceId",instanceId);
      msg.put("appId", "PBA");
      msg.put("messageId",messageid);
      msg.put("sType",sessionType);
      handler.sendRTCMessage(msg);

    }
    catch (JSONException ex) {
      log.Debug(TAG,"Error sending reconnect message");
    }
    state = State.reconnecting;
    messageid++;
  }

  private void sendClose() {
    JSONObject msg = new JSONObject();
    try
    {
      msg.put("type", "closeChannel");
      msg.put("to", to);
      msg.put("from", from);
      msg.put("uid", from);
      msg.put("clientSessionId", clientSessionId);
      msg.put("rtcgSessionId", rtcgSessionId);
      msg.put("fromDisplay", "COMCAST WEBRTC PRGRM");
      msg.put("instanceId",instanceId);
      msg.put("appId", "PBA");
      msg.put("messageId",messageid);
      msg.put("sType",sessionType);
      if(targets != null)
      {
    	  msg.put("targets", targets);
      }

      handler.sendRTCMessage(msg);

    }
    catch (JSONException ex) {
      log.Debug(TAG,"Error sending close message");
    }
    // Closed is set locally without waiting for a closed event, which blocks sendSessionMessage
    // unless a later open event reopens the channel.
    state = State.closed;
    messageid++;
  }

  /**
   * Wraps the caller's object as payload in a channelMessage envelope that carries the session
   * identifiers.
   */
  private void sendChannelMessage(JSONObject aObj) {
    JSONObject msg = new JSONObject();
    try
    {
      msg.put("type", "channelMessage");
      msg.put("to", to);
      msg.put("from", from);
      msg.put("uid", from);
      msg.put("clientSessionId", clientSessionId);
      msg.put("rtcgSessionId", rtcgSessionId);
      msg.put("instanceId",instanceId);
      msg.put("fromDisplay", "COMCAST WEBRTC PRGRM");
      msg.put("appId", "PBA");
      msg.put("payload", aObj);
      msg.put("sType", sessionType);
      if(targets != null)
      {
    	  msg.put("targets", targets);
      }
      
      msg.put("messageId",messageid);
      handler.sendRTCMessage(msg);

    }
    catch (JSONException ex) {
      log.Debug(TAG,"Error sending candidate message");
    }
    messageid++;
  }

  /**
   * Uses the same envelope as sendChannelMessage, but with an array payload and no messageId, and
   * it leaves the counter unchanged.
   */
  private void sendCandidateMessage(JSONArray aObj) {
    JSONObject msg = new JSONObject();
    try
    {
      msg.put("type", "channelMessage");
      msg.put("to", to);
      msg.put("from", from);
      msg.put("uid", from);
      msg.put("clientSessionId", clientSessionId);
      msg.put("rtcgSessionId", rtcgSessionId);
      msg.put("instanceId",instanceId);
      msg.put("fromDisplay", "COMCAST WEBRTC PRGRM");
      msg.put("appId", "PBA");
      msg.put("payload", aObj);
      msg.put("sType", sessionType);
      if(targets != null)
      {
    	  msg.put("targets", targets);
      }
      
      handler.sendRTCMessage(msg);

    }
    catch (JSONException ex) {
      log.Debug(TAG,"Error sending candidate message ");
    }
    
  }

  /**
   * Records the session id without changing state or notifying the handler. A missing field throws
   * up to handleChannelEvent, which logs it.
   */
  private void onChannelCreated(JSONObject aObj) throws JSONException {
    rtcgSessionId = aObj.getString("rtcgSessionId");
  }

  /**
   * Moving to created allows sendChannelClose but not sendSessionMessage; the handler then
   * receives the session id.
   */
  private void onChannelCreatedAck(JSONObject aObj) throws JSONException {
    rtcgSessionId = aObj.getString("rtcgSessionId");
    state = State.created;
    handler.onChannelAck(rtcgSessionId);
  }

  /**
   * Open notification from the other side: stops the timeout, becomes open and stores targets
   * (null when the event has none), then calls onOpened.
   */
  private void onChannelOpened(JSONObject aObj) {
    clearTimeout();
    log.Debug(TAG, "Channel::onChannelOpened");
    state = State.open;
    try
    {
        targets = aObj.getJSONArray("targets");
    }
    catch (JSONException ex){
        log.Debug(TAG,"target is null");
        targets = null;
    }
    
    handler.onOpened();
  }

  private void onChannelOpenedAck(JSONObject aObj) throws JSONException {
    clearTimeout();
    log.Debug(TAG, "Channel::onChannelOpenedAck");
    state = State.open;
    // State is already open at this point, so if rtcgSessionId is missing, the JSONException
    // leaves the channel open but skips both handler callbacks.
    rtcgSessionId = aObj.getString("rtcgSessionId");
    try
    {
        targets = aObj.getJSONArray("targets");
    }
    catch (JSONException ex){
        log.Debug(TAG,"target is null");
        targets = null;
    }
    handler.onChannelAck(rtcgSessionId);
    handler.onOpened();
  }

  /**
   * Delivers payloads only while open. A payload object is passed on as it is; otherwise payload
   * must be an array, and each element goes to onChannelMessage in order, so [a, b] gives two
   * callbacks. A non-object element throws and stops the loop, leaving the earlier elements
   * already delivered.
   */
  private void onChannelMessage(JSONObject aObj) throws JSONException {
    if ( state == State.open ) {
      JSONObject json = aObj.optJSONObject("payload");

      if(json != null) {
        handler.onChannelMessage(json);
      }else {
        JSONArray jsonarr = aObj.getJSONArray("payload");
        for (int i = 0; i < jsonarr.length(); i++) {
          json = jsonarr.getJSONObject(i);
          handler.onChannelMessage(json);
        }
      }
    }
    else
      log.Debug(TAG, "Received channelMessage before channel opened");

  }

  private void onChannelClosed(JSONObject aObj) {
    state = State.closed;
    handler.onClosed();
  }

  /**
   * Entry point for incoming events. The type is lowercased to match the enum constants, so
   * channelOpenedAck becomes channelopenedack. Unknown types are logged and ignored, and JSON
   * errors from any handler are caught and logged here.
   */
  public void handleChannelEvent(JSONObject aObj) {
    try {
      String type = aObj.getString("type");
      ChannelEventTypes event;
      try
      {
        event = ChannelEventTypes.valueOf(type.toLowerCase());
      }
      catch (IllegalArgumentException ex)
      {
        log.Debug(TAG, "Unknown channel event type " + type);
        return;
      }

      switch (event) {
        case channelcreated:
          onChannelCreated(aObj);
          break;
        case channelcreatedack:
          onChannelCreatedAck(aObj);
          break;
        case channelopenednotification:
          onChannelOpened(aObj);
          break;
        case channelopenedack:
          onChannelOpenedAck(aObj);
          break;
        case channelmessage:
          onChannelMessage(aObj);
          break;
        case channelclosed:
          onChannelClosed(aObj);
          break;
        // ICE server events are passed to onChannelMessage whole and in any state, unlike channel
        // payloads.
        case iceservers:
        	handler.onChannelMessage(aObj);
          default: break;
      }
    } catch (JSONException e) {
      log.Debug(TAG, "Parsing error " + aObj.toString());
    }
  }
  /**
   * Sends only while open; in any other state the object is dropped after logging.
   */
  public void sendSessionMessage(JSONObject aJSONObject) {
    if ( State.open == state ) {
      try {
        sendChannelMessage(aJSONObject);
      } catch (NullPointerException e) {
        log.Debug(TAG,"Error parsing JSONObject for candidates");
      }
    } else {
      log.Debug(TAG, "State is " + state + ". Can not send message right now \n");
    }
  }

  /**
   * Close is allowed once the create ack (created) or an open event (open) has arrived; in other
   * states it only logs.
   */
  public void sendChannelClose() {
      if ( (State.open == state || State.created == state )) {
        sendClose();
      } else {
        log.Debug(TAG, "State is " + state + ". Can not send bye right now");
      }
    }

  public void setCallAnswered(){
    this.callAnswered=true;
  }

}
