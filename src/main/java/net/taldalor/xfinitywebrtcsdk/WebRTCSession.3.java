package net.taldalor.xfinitywebrtcsdk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class WebRTCSession implements XMPPTCPConnection.MyListener
{
	private Boolean isInitiator;
	private State state;
	private WebRTCSessionOptions options;
	private WebRTCStream lstream;
	private boolean isVideoremoved = false;

	/**
	 * NetworkQuality values run 1 (Bad) to 5 (Excellent). All comparisons go through getValue, so
	 * the enum order and these numbers must stay aligned.
	 */
	public static enum State { active, connecting, inactive, disconnected }
	public static enum EventType { NetworkQualityIndicator }


	private class Connection {
		public PeerConnection pc;
		public State state;
		/**
		 * Remote candidates are held here per connection. A new connection always starts as
		 * connecting.
		 */
		public LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();
		public Connection(PeerConnection pc) {
			this.pc = pc;
			this.state = State.connecting;
			log.Info("WebRTCSession","created connection ");
		}

	}

	private Connection connection=null;
	private Map<String, Connection> pcs=new HashMap<String, Connection>();
	private String peerConnectionIdGen;

	private WebRTCSessionObserver observer;
	public static enum NetworkQuality {
		WebRTCBadNetwork(1), 
		WebRTCPoorNetwork(2), 
		WebRTCFairNetwork(3),
		WebRTCGoodNetwork (4), 	
		WebRTCExcellentNetwork(5);

		public final int value;

		private NetworkQuality(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	/**
	 * The previous reported level starts at Bad, so the first active check always takes the
	 * "improved or unchanged" branch. It only fires an event if the level is above Bad.
	 */
	private NetworkQuality oldNetworkQualityLevel = NetworkQuality.WebRTCBadNetwork;
	private NetworkQuality currentRTTLevel        = NetworkQuality.WebRTCGoodNetwork;
	private NetworkQuality currentPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
	private NetworkQuality currentBWLevel         = NetworkQuality.WebRTCGoodNetwork;
	private NetworkQuality newNetworkQualityLevel = NetworkQuality.WebRTCBadNetwork;
	private int 		   networkQualityLevelUpdated = 0;
	private NetworkQuality newRTTLevel			  = NetworkQuality.WebRTCGoodNetwork;
	private NetworkQuality newPacketLossLevel     = NetworkQuality.WebRTCGoodNetwork;
	private NetworkQuality newBWLevel             = NetworkQuality.WebRTCGoodNetwork;
	private int[] rttArray = new int[5];
	private int[] packetLossArray = new int[5];
	private int[] BandwidthArray = new int[5];

	/**
	 * Recomputes each metric's level from its last five samples with hysteresis, then reports the
	 * combined level. A level rises only when even the worst sample supports it, and falls only
	 * when even the best sample is below it. Otherwise it stays. Example: current RTT Good,
	 * samples giving Excellent for four and Fair for one: max gives Fair, min gives Excellent, so
	 * RTT stays Good.
	 */
	private void checkNetworkState(){		

		// RTT is only scored on the initiator side. The responder's overall level ignores it.
		if (isInitiator){
			// For RTT, higher is worse, so the max sample gives the pessimistic level.
			updateRTTLevel(getMaxValue(rttArray));
			if (newRTTLevel.getValue() <= currentRTTLevel.getValue()){
				updateRTTLevel(getMinValue(rttArray));
				if (newRTTLevel.getValue() < currentRTTLevel.getValue()){
					currentRTTLevel = newRTTLevel;
				}
			}else{
				currentRTTLevel= newRTTLevel;
			}
			log.Debug("WebRTCSession"," _currentRTTLevel = " + newRTTLevel);
		}

		updatePacketLossLevel(getMaxValue(packetLossArray));
		if (newPacketLossLevel.getValue() <=  currentPacketLossLevel.getValue()){
			updatePacketLossLevel(getMinValue(packetLossArray));
			if (newPacketLossLevel.getValue() < currentPacketLossLevel.getValue()){
				currentPacketLossLevel = newPacketLossLevel;
			}
		}else{
			currentPacketLossLevel= newPacketLossLevel;
		}
		log.Debug("WebRTCSession"," _currentPacketLossLevel = " + currentPacketLossLevel);

		// For bandwidth, higher is better, so the roles of min and max are swapped relative to RTT
		// and packet loss.
		updateSendBWLevel(getMinValue(BandwidthArray));
		if (newBWLevel.getValue() <= currentBWLevel.getValue()){
			updateSendBWLevel(getMaxValue(BandwidthArray));
			if (newBWLevel.getValue() < currentBWLevel.getValue()){
				currentBWLevel = newBWLevel;
			}
		}else{
			currentBWLevel = newBWLevel;
		}
		log.Debug("WebRTCSession"," _currentSendBWLevel = " + currentBWLevel);

		JSONObject eventInfo = new JSONObject();
		// The overall level is the weakest of the component levels. Example: BW Excellent(5), loss
		// Fair(3), RTT Good(4) gives Fair.
		if (isInitiator)
			newNetworkQualityLevel = getNetworkQualityLevel(Math.min(currentBWLevel.getValue(), Math.min(currentPacketLossLevel.getValue(), currentRTTLevel.getValue())));
		else
			newNetworkQualityLevel = getNetworkQualityLevel(Math.min(currentBWLevel.getValue(), currentPacketLossLevel.getValue()));
		// Levels are still tracked while not active, but no event is sent and
		// oldNetworkQualityLevel is not updated.
		if(state.equals(State.active))
		{
		if (newNetworkQualityLevel.getValue() >= oldNetworkQualityLevel.getValue()){
			try {
				if(newNetworkQualityLevel.getValue() > oldNetworkQualityLevel.getValue())
					eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality got improved !!!");
				else
					eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality hasn't changed !!!");
				eventInfo.put("WebRTCNetworkQualityLevelKey", newNetworkQualityLevel);

				// An event fires only when the level changes, except that once the counter has
				// reached 4, a Bad level is re-sent on every check.
				if ((networkQualityLevelUpdated == 4 && newNetworkQualityLevel == NetworkQuality.WebRTCBadNetwork) ||
						newNetworkQualityLevel.getValue() != oldNetworkQualityLevel.getValue())
					observer.onSessionEvent(EventType.NetworkQualityIndicator, eventInfo);

				// The counter saturates at 4, so it counts the first four reports only.
				if (networkQualityLevelUpdated <= 3)
					networkQualityLevelUpdated++;

				oldNetworkQualityLevel = newNetworkQualityLevel;
			} catch (JSONException e) {
				log.Debug("WebRTCSession",e.getMessage());
			}
		}else{
			// On a drop, the reason names the weakest component. Ties favour bandwidth, then
			// packet loss over RTT. The chosen level equals the combined minimum, so reassigning
			// it does not change the value.
			if (currentBWLevel.getValue() <= currentPacketLossLevel.getValue()){
				if (isInitiator){
					if (currentBWLevel.getValue() <= currentRTTLevel.getValue()){
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to low bandwidth");
							newNetworkQualityLevel = currentBWLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}else{
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to high RTT");
							newNetworkQualityLevel = currentRTTLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}
				}else
				{
					try {
						eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to low bandwidth");
						newNetworkQualityLevel = currentBWLevel;
					} catch (JSONException e) {
						log.Debug("WebRTCSession",e.getMessage());
					}
				}

			}else{
				if (isInitiator){
					if(currentPacketLossLevel.getValue() <= currentRTTLevel.getValue()){
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to packet loss");
							newNetworkQualityLevel = currentPacketLossLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}else{
						try {
							eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to high RTT");
							newNetworkQualityLevel = currentRTTLevel;
						} catch (JSONException e) {
							log.Debug("WebRTCSession",e.getMessage());
						}
					}
				}else{
					try {
						eventInfo.put("WebRTCNetworkQualityReasonKey", "Network quality is weak due to packet loss");
						newNetworkQualityLevel = currentPacketLossLevel;
					} catch (JSONException e) {
						log.Debug("WebRTCSession",e.getMessage());
					}
				}
			}
			try {
				eventInfo.put("WebRTCNetworkQualityLevelKey", newNetworkQualityLevel);
				if ((networkQualityLevelUpdated == 4 && newNetworkQualityLevel == NetworkQuality.WebRTCBadNetwork) ||
						newNetworkQualityLevel.getValue() != oldNetworkQualityLevel.getValue())
					observer.onSessionEvent(EventType.NetworkQualityIndicator, eventInfo);

				if (networkQualityLevelUpdated <= 3)
					networkQualityLevelUpdated++;
				oldNetworkQualityLevel = newNetworkQualityLevel;
			} catch (JSONException e) {
				log.Debug("WebRTCSession",e.getMessage());
			}
		}
}}

	/**
	 * Maps 1..5 onto the enum. Any other value falls back to Bad.
	 */
	private NetworkQuality getNetworkQualityLevel(int  quality){
		NetworkQuality level = NetworkQuality.WebRTCBadNetwork;

		switch (quality) 
		{
		case 1: 
			level = NetworkQuality.WebRTCBadNetwork;
			break;
		case 2:
			level = NetworkQuality.WebRTCPoorNetwork;
			break;
		case 3:
			level = NetworkQuality.WebRTCFairNetwork;
			break;
		case 4:
			level = NetworkQuality.WebRTCGoodNetwork;
			break;	
		case 5:
			level = NetworkQuality.WebRTCExcellentNetwork;
			break;
		default:
			level = NetworkQuality.WebRTCBadNetwork;
			break;
		}
		return level;
	}

	/**
	 * Thresholds come from shared static options and rise from Good to Bad. A value exactly equal
	 * to a threshold matches no branch, so newPacketLossLevel keeps its previous value. The same
	 * holds in the bandwidth and RTT scorers.
	 */
	private void updatePacketLossLevel(int packetLoss){
		try{
			if(packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCExcellentNetwork;
				log.Debug("WebRTCSession", "excellent packet" + newPacketLossLevel);
			}else if ((packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")) && packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCFairNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCGoodNetwork;
				log.Debug("WebRTCSession", "good packet" + newPacketLossLevel);
			}else if ((packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCFairNetworkQualityKey")) && packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCFairNetwork;	
			}else if ((packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")) && packetLoss < WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCPoorNetwork;
			}else if (packetLoss > WebRTCSessionOptions.packetLossThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newPacketLossLevel = NetworkQuality.WebRTCBadNetwork;
			}
		}catch(JSONException e){
			log.Debug("WebRTCSession", e.getMessage());
		}

	}

	/**
	 * Bandwidth thresholds fall from Good to Bad, since more bandwidth is better.
	 */
	private void updateSendBWLevel(int bandwidth){
		try{
			if( bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCExcellentNetwork;
				log.Debug("WebRTCSession", "excellent bw" + newPacketLossLevel);
			}
			else if (( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")) && bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCFairNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCGoodNetwork;
				log.Debug("WebRTCSession", "good bw" + newPacketLossLevel);
			}
			else if (( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCFairNetworkQualityKey")) && bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCFairNetwork;			
			}
			else if (( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")) && bandwidth > WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCPoorNetwork;			
			}
			else if( bandwidth < WebRTCSessionOptions.sendBWThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newBWLevel = NetworkQuality.WebRTCBadNetwork;			
			}
		}catch(JSONException e){
			log.Debug("WebRTCSession",e.getMessage());
		}

	}

	private void updateRTTLevel(int rtt){
		try{
			if(rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCExcellentNetwork;
			}else if ((rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCGoodNetworkQualityKey")) && rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCFairNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCGoodNetwork;
			}else if ((rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCFairNetworkQualityKey")) && rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCFairNetwork;			
			}else if ((rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCPoorNetworkQualityKey")) && rtt < WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCPoorNetwork;			
			}else if (rtt > WebRTCSessionOptions.rttThresholdLevels.getInt("WebRTCBadNetworkQualityKey")){
				newRTTLevel = NetworkQuality.WebRTCBadNetwork;			
			}
		}catch(JSONException e){
			log.Debug("WebRTCSession",e.getMessage());}

	}

	/**
	 * Requires a non-empty array; index 0 is read unconditionally. The sample arrays are all zeros
	 * until filled.
	 */
	public static int getMinValue(int[] array){
		int minValue = array[0];
		for(int i=1;i<array.length;i++){
			if(array[i] < minValue){
				minValue = array[i];
			}
		}
		return minValue;
	}

	public static int getMaxValue(int[] array){
		int maxValue = array[0];
		for(int i=1;i<array.length;i++){
			if(array[i] > maxValue){
				maxValue = array[i];
			}
		}
		return maxValue;
	}

	private StatArray  statarray;
	private JSONObject generalStat;
	private JSONObject txAudioStat;
	private JSONObject txVideoStat;
	private JSONObject rxAudioStat;
	private JSONObject rxVideoStat;
	private WebRTCStatReport webrtcStatReport;

	/**
	 * Stats arrive asynchronously. webrtcStatReport is replaced on each completion and handed to
	 * the observer as JSON.
	 */
	public void getStreamInformation(){
		log.Debug("WebRTCSession", "getStreamInformation");
		if(pcs.isEmpty())
		{
			log.Info("WebRTCSession", "No peerconnection found");
			return;
		}
		PeerConnection currentPc = pcs.get(peerConnectionIdGen).pc;
		if(currentPc==null)
		{
			log.Info("WebRTCSession", "Peerconnection not yet created for this session");
			return;
		}
		boolean success = currentPc.getStats(new StatsObserver() {
			public void onComplete(StatsReport[] reports) {
				webrtcStatReport = new WebRTCStatReport(generalStat, txAudioStat, txVideoStat, rxAudioStat, rxVideoStat, statarray);
				webrtcStatReport.parseReport(reports);
				observer.onReceiveStats(webrtcStatReport.toJSON());
			}
		}, null);
		if(!success){
			log.Debug("WebRTCSession", "Getting stats from webRTC is unsuccessful");
		}
	}

	/**
	 * Does nothing if no connection exists for the current id or its PeerConnection is null.
	 */
	public void getStats(StatsObserver observer){
		if(pcs != null){

			if(pcs.get(peerConnectionIdGen)!=null){
				PeerConnection currentPc = pcs.get(peerConnectionIdGen).pc;
				if(currentPc != null){
					log.Info("WebRTCSession", "WebRTC Session ::: getStats ");
					currentPc.getStats(observer, null);
				}
			}
		}

	}

	/**
	 * Returns null until the first stats request has completed.
	 */
	public WebRTCStatReport getWebrtcStatReport() {
		return webrtcStatReport;
	}

	/**
	 * The gap between min and max bandwidth keeps video from toggling. Video is restored only at
	 * or above max, and only if it was dropped here. It is dropped at or below min. A zero
	 * bandwidth never triggers the drop.
	 */
	private void checkBandwidth()
	{
		int bandwidth = options.getBandwidth();
		if ( bandwidth >= options.getMaxBandwidth() && isVideoremoved)
		{
			log.Debug("WebRTCSession", "Bandwidth is in acceptable range");
			lstream.unmuteLocalVideo();
			isVideoremoved = false;
			observer.onBandwidthDrop(false,"Bandwidth regained to "+bandwidth);

		}
		if(bandwidth!=0 && bandwidth <= options.getMinBandwidth())
		{
			log.Debug("WebRTCSession", "Poor bandwidth; dropping video");
			lstream.muteLocalVideo();
			isVideoremoved = true;
			observer.onBandwidthDrop(true,"Bandwidth "+bandwidth+"; dropped below "+options.getMinBandwidth());
		}
	}

	/**
	 * The local stream is attached only if one exists. A session without lstream gets no outgoing
	 * media from here.
	 */
	private void setLocalStream(PeerConnection pc){
		log.Debug("WebRTCSession", "Creating local stream and setting it as the localDescription");
		WebRTCSessionOptions.getMediaConstraints(options);
		log.Debug("WebRTCSession", options.getResolution().toString());
		try{
			if(lstream != null){
				pc.addStream(lstream.getMediaStream());
			}
		}
		catch (NullPointerException e)
		{
			log.Debug("WebRTCSession",e.getMessage());
		}
	}

	/**
	 * The stream is detached from every connection before flipping. Afterwards it is re-added only
	 * to pc, which holds the last connection visited by the loop. It is re-added on OK or
	 * ERR_VIDEO_CAPTURE; any other error leaves it detached.
	 */
	public WebRTCError.ErrorCode flipCamera(){
		PeerConnection pc=null;
		for (String key : pcs.keySet()) {
			Connection connection = pcs.get(key);
			pc = connection.pc;
			if(pc!=null){
				pc.removeStream(lstream.getMediaStream());
			}
		}
		log.Info("WebRTCSession","Remove stream from pc" );
		log.Info("WebRTCSession", "current camera type :: "+options.getCameraType().toString());
		WebRTCError.ErrorCode err = lstream.flipCamera();
		if(err == WebRTCError.ErrorCode.OK_NO_ERROR || err == WebRTCError.ErrorCode.ERR_VIDEO_CAPTURE)
		{
			if(pc!=null){
				pc.addStream(lstream.getMediaStream());
				log.Info("WebRTCSession","Adding new stream to pc" );
			}
		} 
		else
		{
			log.Debug("WebRTCSession", "Error flipping the camera");
		}
		return err;
	}

	public WebRTCError.ErrorCode resetForCapability(){
		PeerConnection pc=null;
		for (String key : pcs.keySet()) {
			Connection connection = pcs.get(key);
			pc = connection.pc;
			if(pc!=null){
				pc.removeStream(lstream.getMediaStream());
			}
		}
		log.Debug("WebRTCSession","Remove stream from pc" );
		// Unlike flipCamera, only OK_NO_ERROR re-attaches the stream.
		WebRTCError.ErrorCode err = lstream.resetCaps();

		if(err == WebRTCError.ErrorCode.OK_NO_ERROR)
		{
			if(pc!=null){
				pc.addStream(lstream.getMediaStream());
				log.Debug("WebRTCSession","Adding new stream to pc" );
			}
		} 
		else
		{
			log.Debug("WebRTCSession", "Error Changing the configs after capability exchange");
		}
		return err;
	}

	private String modifySDPwithSessionOptions(String sdp) {
		// set SendOnly
		if (options.getStreamOptions().getBroadcast() && isInitiator) {
			log.Debug("WebRTCSession","Setting SDP To sendOnly");
			sdp = SDP.setSendOnly(sdp);
		}
		else {
			log.Debug("WebRTCSession","should already be recvonly");
		}
		log.Debug("WebRTCSession","Setting audio prefer bitrate and initial bitrates");
		log.Debug("WebRTCSession", "Modifying SDP new:\n" + sdp);
		return sdp;
	}

	/**
	 * The given object is nested under "iceServers" before being handed to onIceServers.
	 */
	public void setIceServers(JSONObject iceServerStr)
	{
		try{
			JSONObject iceServerJson = new JSONObject();
			iceServerJson.put("iceServers", iceServerStr);
			onIceServers(iceServerJson);
		}catch(JSONException e){
			log.Warning("WebRTCSession",e.getMessage());
		}
	}

}
