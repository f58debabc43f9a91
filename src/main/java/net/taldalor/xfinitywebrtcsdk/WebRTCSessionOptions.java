/*
 * Holds the settings for one WebRTC session: which media directions audio, video and data use,
 * stream options such as resolution and one-way mode, and assorted connection flags, timings and
 * identifiers. Each constructor picks or builds a StreamOptions and a StreamTypes, then derives
 * frame-rate and size bounds from the resolution and refills the network-quality threshold tables.
 * getMediaConstraints turns those bounds into a MediaConstraints for the current resolution, and
 * getReciprical builds the mirrored options for the other side. The three threshold tables are
 * static, so every instance reads and writes the same objects.
 */
package net.taldalor.xfinitywebrtcsdk;

import net.taldalor.xfinitywebrtcsdk.StreamOptions.CameraType;
import net.taldalor.xfinitywebrtcsdk.StreamOptions.Resolution;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaConstraints;

public class WebRTCSessionOptions {
	/**
	 * Tag passed to log.Debug together with the message of each caught JSONException below.
	 */
	private String TAG = "WebRTCSessionOptions";

	private StreamTypes streamTypes;
	private StreamOptions streamOptions;
	
	/**
	 * Each constructor sets these from its resolution via setMediaConstraints.
	 */
	private int minFrameRate, maxFrameRate, minHeight, maxHeight, minWidth, maxWidth;
	private String CimaToken;
	private int bandwidth;
	private boolean useChannelToken=true;
	private boolean useCapability=false;
	private boolean useBandwidthLimit=true;
	private boolean useIPv6=false;
	private boolean forceRelay = false;
	private boolean sdkLogs=true;
	private String displayName; 
	
	/**
	 * Milliseconds. The setter takes seconds and multiplies by 1000, so the default 4000 matches a
	 * call with 4.
	 */
	private int mPingResponseTimeout=4000;
	/**
	 * Milliseconds, default 1000; setPingInterval(3) stores 3000.
	 */
	private int mPingInterval=1000;
	private String stbId;
	
	private boolean delaySendingCandidates = false;
    /**
     * Default is 16 * 1024 = 16384, replaced as given by setDataChunkSize.
     */
    private int mDataChunkSize = 16 * 1024;

	private String deviceID;
	private String appID;
	
	public static int DEFAULT_MAX_THRESHOLD_RTT = 2000; 
	public static int DEFAULT_MIN_REQUIRED_RTT = 100; 
	public static int DEFAULT_MAX_THRESHOLD_PACKETLOSS = 10; 
	public static int DEFAULT_MIN_REQUIRED_PACKETLOSS = 1; 
	
	/**
	 * Static, so all instances share these tables. Each constructor's call to setDefaultValues
	 * rewrites their four keys, replacing any values other code stored under those keys.
	 */
	public static JSONObject rttThresholdLevels = new JSONObject();
	public static JSONObject sendBWThresholdLevels = new JSONObject();
	public static JSONObject packetLossThresholdLevels = new JSONObject();
	
	
	/**
	 * Used as the JSON keys of the threshold tables, and each key's text equals its field name.
	 * Instance initialisers run before any constructor body, so these are set by the time
	 * setDefaultValues reads them.
	 */
	String WebRTCBadNetworkQualityKey="WebRTCBadNetworkQualityKey";
	String WebRTCPoorNetworkQualityKey="WebRTCPoorNetworkQualityKey";
	String WebRTCFairNetworkQualityKey="WebRTCFairNetworkQualityKey";
	String WebRTCGoodNetworkQualityKey="WebRTCGoodNetworkQualityKey";
    
	/**
	 * RTT ceilings run from bad (5000) down to good (50). These are public and not final, so
	 * changing one before construction changes what setDefaultValues writes.
	 */
	public static int DEFAULT_MAX_THRESHOLD_RTT_LEVEL1  = 5000; 
	public static int DEFAULT_MAX_THRESHOLD_RTT_LEVEL2  = 1000; 
	public static int DEFAULT_MAX_THRESHOLD_RTT_LEVEL3  = 100; 
	public static int DEFAULT_MAX_THRESHOLD_RTT_LEVEL4 = 50; 
	
	/**
	 * Packet-loss ceilings run from bad (50) down to good (2).
	 */
	public static int DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL1  = 50; 
	public static int DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL2  = 20; 
	public static int DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL3  = 10; 
	public static int DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL4 = 2; 
	
	/**
	 * Send-bandwidth floors rise from bad (100) to good (1000), the reverse order of the RTT and
	 * loss ceilings.
	 */
	public static int DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL1 = 100; 
	public static int DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL2 = 250; 
	public static int DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL3 = 450; 
	public static int DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL4 = 1000; 
	
	/**
	 * Stays null until setParticipantInfo is called.
	 */
	private String[] participantInfo = null;
	
	/**
	 * setMediaConstraints must run after streamOptions is assigned, because it reads that object's
	 * resolution.
	 */
	public WebRTCSessionOptions() {
		this.streamOptions = new StreamOptions();
		this.streamTypes = new StreamTypes();
		setMediaConstraints(this.streamOptions.getResolution());
		setDefaultValues();
	}
	
	/**
	 * A null argument makes getResolution throw NullPointerException before any bound is set.
	 */
	public WebRTCSessionOptions(StreamOptions aStreamOptions) {
		this.streamOptions = aStreamOptions;
		this.streamTypes = new StreamTypes();
		setMediaConstraints(this.streamOptions.getResolution());
		setDefaultValues();
	}
	
	public WebRTCSessionOptions(StreamTypes aStreamTypes) {
		this.streamOptions = new StreamOptions();
		this.streamTypes = aStreamTypes;      
		setMediaConstraints(this.streamOptions.getResolution());
		setDefaultValues();
	}
	
	public WebRTCSessionOptions(StreamTypes aStreamTypes, StreamOptions aStreamOptions) {
		this.streamOptions = aStreamOptions;
		this.streamTypes = aStreamTypes;
		// One-way mode overrides the passed types: audio, video and data all become sendonly, and
		// aStreamTypes is dropped.
		if(aStreamOptions.getOneWay() == true){
			this.streamTypes = new StreamTypes("sendonly", "sendonly", "sendonly");
		}
		setMediaConstraints(this.streamOptions.getResolution());
		setDefaultValues();
	}
	
	/**
	 * Requires a streamOptions object. Directions come from a streamTypes object when one is
	 * present, otherwise they are built from the sdp string.
	 */
	public WebRTCSessionOptions(JSONObject aJsonSessionOptions) {
		
		try {
			JSONObject jsStreamOptions = aJsonSessionOptions.getJSONObject("streamOptions");
			this.streamOptions = new StreamOptions(jsStreamOptions);
			if(aJsonSessionOptions.has("streamTypes")){
				JSONObject jsStreamTypes = aJsonSessionOptions.getJSONObject("streamTypes");
				this.streamTypes = new StreamTypes(jsStreamTypes);
			}
			else {
				String offer = aJsonSessionOptions.getString("sdp");
				this.streamTypes = new StreamTypes(offer); // derived from the SDP offer
			}
		} catch (JSONException e) {
			// Any JSONException in the try, such as a missing streamOptions or sdp key, discards
			// everything built so far, including a StreamOptions that was already parsed, and both
			// fall back to defaults.
			this.streamOptions = new StreamOptions();
			this.streamTypes = new StreamTypes();
		}
		
		// Reached on both the parsed path and the fallback path, so the bounds follow whichever
		// StreamOptions was kept.
		setMediaConstraints(this.streamOptions.getResolution());
		setDefaultValues();
	}
	
	
	/**
	 * Built through the two-argument constructor, so a one-way reciprocal becomes all "sendonly".
	 */
	public WebRTCSessionOptions getReciprical() {
		
		StreamOptions reciprical = this.streamOptions.getReciprical();
		StreamTypes recTypes = this.streamTypes.getReciprical();
		
		WebRTCSessionOptions wrtcSO = new WebRTCSessionOptions(recTypes, reciprical);
		
		return wrtcSO;
	}
	
	/**
	 * Any value other than inactive, in any letter case, counts as present, so sendonly and
	 * recvonly both give true. A null video attribute throws NullPointerException.
	 */
	public Boolean hasVideo() {
		return this.streamTypes.getVideo().equalsIgnoreCase("inactive")?false:true;		
	}
	
	public Boolean hasAudio() {
		return this.streamTypes.getAudio().equalsIgnoreCase("inactive")?false:true;
	}
	
	/**
	 * Same inactive test as hasVideo, applied to the data attribute.
	 */
	public Boolean hasData() {
		return this.streamTypes.getData().equalsIgnoreCase("inactive")?false:true;
	}
	
	public String getVideoAttribute() {
		return this.streamTypes.getVideo();
	}
	
	public String getAudioAttribute() {
		return this.streamTypes.getAudio();
	}
	
	public String getDataAttribute() {
		return this.streamTypes.getData();
	}
	
	public Resolution getResolution() {
		return this.streamOptions.getResolution();
	}
	
	public CameraType getCameraType() {
		return this.streamOptions.getCameraType();
	}
	
	public StreamOptions getStreamOptions() {
		return this.streamOptions;
	}
	
	public StreamTypes getStreamTypes() {
		return this.streamTypes;
	}
	
	/**
	 * Writes the three direction strings under audio, video and data. On a JSONException it logs
	 * and returns whatever keys were put before the failure.
	 */
	public JSONObject getJSONStreamtypes() {
        JSONObject jsonObjectStreamTypes = new JSONObject();
	    try {
	    	jsonObjectStreamTypes.put("audio", this.streamTypes.getAudio());
	    	jsonObjectStreamTypes.put("video", this.streamTypes.getVideo());
	    	jsonObjectStreamTypes.put("data", this.streamTypes.getData());
	    } catch (JSONException e) {
	    	log.Debug(TAG,"Exception ::"+e.getMessage());
	    }
	    return  jsonObjectStreamTypes;
	}
	
    /**
     * The keys are one_way, broadcast and video_resolution. The last one takes getResolutionValue
     * rather than the enum itself.
     */
    public JSONObject getJSONStreamOptions() {
        JSONObject jsonObjectStreamOptions = new JSONObject();
        try {
            jsonObjectStreamOptions.put("one_way", this.streamOptions.getOneWay());
            jsonObjectStreamOptions.put("broadcast", this.streamOptions.getBroadcast());
            jsonObjectStreamOptions.put("video_resolution", this.streamOptions.getResolutionValue());
        } catch (JSONException e) {
            log.Debug(TAG, e.getMessage());
        }
        return jsonObjectStreamOptions;
    }
    
    /**
     * Constructors are the only callers of setMediaConstraints, so these bounds are computed only
     * at construction. The setters override them, but getMediaConstraints emits only the keys its
     * resolution case includes; for example, setMaxHeight has no effect under resolution_mid.
     */
    public int getMinFrameRate() {
		return minFrameRate;
	}
    
    public void setMinFrameRate(int minFrameRate) {
		this.minFrameRate = minFrameRate;
	}
    
    public int getMaxFrameRate() {
		return maxFrameRate;
	}
    
    public void setMaxFrameRate(int maxFrameRate) {
		this.maxFrameRate = maxFrameRate;
	}
    
    public int getMinHeight() {
		return minHeight;
	}
    
    public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
    
    public int getMaxHeight() {
		return maxHeight;
	}
    
    public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
    
    public int getMinWidth() {
		return minWidth;
	}
    
    public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
    
    public int getMaxWidth() {
		return maxWidth;
	}
    
    public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
		
    /**
     * Every resolution uses 15 to 30 fps. High pins 1280x720 and low pins 320x240. Mid and default
     * allow 640x480 up to 1280x720. Any other constant leaves the previous values in place.
     */
    private void setMediaConstraints(Resolution resolution)
	{
		// Switching on a null resolution throws NullPointerException before any field changes.
		switch(resolution) {
			case resolution_high:
				minFrameRate = 15;
				maxFrameRate = 30; 
				minHeight = 720; 
				maxHeight = 720;
				minWidth = 1280;
				maxWidth = 1280;
				break;
			case resolution_mid:
				minFrameRate = 15;
				maxFrameRate = 30; 
				minHeight = 480; 
				maxHeight = 720;
				minWidth = 640;
				maxWidth = 1280;
				break;
			case resolution_low:
				minFrameRate = 15;
				maxFrameRate = 30; 
				minHeight = 240; 
				maxHeight = 240;
				minWidth = 320;
				maxWidth = 320;
				break;
			case resolution_default:
				minFrameRate = 15;
				maxFrameRate = 30; 
				minHeight = 480; 
				maxHeight = 720;
				minWidth = 640;
				maxWidth = 1280;
				break;
		}
	}


	/**
	 * The numbers come from wrtcso, as its constructor or setters left them. resolution_default
	 * adds no entries and returns empty constraints. Mid sets only minimums and frame rates; low
	 * sets only maximums and frame rates.
	 */
	public static MediaConstraints getMediaConstraints(WebRTCSessionOptions wrtcso) {
		MediaConstraints constraints = new MediaConstraints();
		Resolution resolution = wrtcso.getResolution();
		// With the constructor's values, resolution_low yields minFrameRate 15, maxFrameRate 30,
		// maxHeight 240 and maxWidth 320. A null resolution throws NullPointerException here.
		switch(resolution) {
		
			case resolution_high:  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", String.valueOf(wrtcso.minFrameRate)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", String.valueOf(wrtcso.maxFrameRate)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", String.valueOf(wrtcso.minHeight)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", String.valueOf(wrtcso.minWidth)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", String.valueOf(wrtcso.maxHeight)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", String.valueOf(wrtcso.maxWidth)));  
			  break;
			  
			case resolution_mid:  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", String.valueOf(wrtcso.minHeight)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", String.valueOf(wrtcso.minWidth)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", String.valueOf(wrtcso.minFrameRate)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", String.valueOf(wrtcso.maxFrameRate)));  
			  break;
			  
			case resolution_low:  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", String.valueOf(wrtcso.minFrameRate)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", String.valueOf(wrtcso.maxFrameRate)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", String.valueOf(wrtcso.maxHeight)));  
				constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", String.valueOf(wrtcso.maxWidth)));  
			  break;
		}
		
		return constraints;
	}
    
	/**
	 * Starts at 0 and is stored as given. Nothing in this class ties it to getMinBandwidth or
	 * getMaxBandwidth.
	 */
	public int getBandwidth() {
		return bandwidth;
	}
	
    public void setBandwidth(int bandwidth) {
		this.bandwidth = bandwidth;
	}
    
    /**
     * Returns 1000 for high, mid, low and default. Only a Resolution constant outside those four
     * reaches the default branch and gives 1500.
     */
    public int getMinBandwidth() {
    		int minBandwidth = 1000;
	    	Resolution resolution = this.streamOptions.getResolution();
			switch(resolution) {
				case resolution_high:
					break;
				case resolution_mid:
					break;
				case resolution_low:
					break;
				case resolution_default:
					break;
				default:
					minBandwidth = 1500;
					break;
			}
			return minBandwidth;
    }
    
    /**
     * Returns 1500 on every path, whatever the resolution.
     */
    public int getMaxBandwidth() {
    		int maxBandwidth = 1500;
	    	Resolution resolution = this.streamOptions.getResolution();
			switch(resolution) {
				case resolution_high:
					break;
				case resolution_mid:
					break;
				case resolution_low:
					break;
				case resolution_default:
					break;
				default:
					maxBandwidth = 1500;
					break;
			}
			return maxBandwidth;
    }
    
	public String getCimaToken() {
		return CimaToken;
	}

	public void setCimaToken(String cimaToken) {
		CimaToken = cimaToken;
	}
	
	public int getPingInterval() {
		return mPingInterval;
	}

	/**
	 * Converts seconds to milliseconds: 2 becomes 2000. Arguments above 2147483 overflow int when
	 * multiplied.
	 */
	public void setPingInterval(int pingIntervalInSeconds) {
		this.mPingInterval = pingIntervalInSeconds*1000;
	}
	
    public boolean getIPv6(){
    	return this.useIPv6;
    }
    
    public void setIPv6(boolean useIPv6){
    	this.useIPv6 = useIPv6;
    }
    
	public boolean isForceRelay() {
		return forceRelay;
	}

	public void setForceRelay(boolean forceRelay) {
		this.forceRelay = forceRelay;
	}

	public int getPingResponseTimeout() {
		return mPingResponseTimeout;
	}

	/**
	 * Uses the same seconds-to-milliseconds conversion as setPingInterval, so passing 4 restores
	 * the default 4000.
	 */
	public void setPingResponseTimeout(int pingResponseTimeout) {
		this.mPingResponseTimeout = pingResponseTimeout*1000;
	}
	
	/**
	 * Defaults to true, as do getBandwidthLimit and getSdkLogs. useCapability, IPv6 and forceRelay
	 * default to false.
	 */
	public boolean getUseChannelToken(){
    	return this.useChannelToken;
    }
    
    public void setUseChannelToken(boolean useChannelToken){
    	this.useChannelToken = useChannelToken;
    }
    
	public void setBandwidthLimit(boolean useBandwidthLimit){
    	this.useBandwidthLimit = useBandwidthLimit;
    }
    
    public boolean getBandwidthLimit(){
    	return this.useBandwidthLimit;
    }
    
    public void setSdkLogs(boolean sdkLogs){
    	this.sdkLogs = sdkLogs;
    }
    
    public boolean getSdkLogs(){
    	return this.sdkLogs;
    }

	public boolean isUseCapability() {
		return useCapability;
	}

	public String getStbId() {
		return stbId;
	}
	
	public void setStbId(String stbId) {
		this.stbId = stbId;
	}

	public void setUseCapability(boolean useCapability) {
		this.useCapability = useCapability;
	}
	
	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

    public void setDataChunkSize(int dataChunkSize){
        this.mDataChunkSize = dataChunkSize;
    }

    public int getDataChunkSize(){
        return this.mDataChunkSize;
    }
    
    /**
     * Each put replaces the earlier value under the same key, so repeated construction leaves the
     * same twelve entries. For example, rttThresholdLevels maps the bad, poor, fair and good keys
     * to 5000, 1000, 100 and 50.
     */
    private void setDefaultValues (){
        try {
            rttThresholdLevels.put(WebRTCBadNetworkQualityKey, DEFAULT_MAX_THRESHOLD_RTT_LEVEL1);
            rttThresholdLevels.put(WebRTCPoorNetworkQualityKey, DEFAULT_MAX_THRESHOLD_RTT_LEVEL2);
            rttThresholdLevels.put(WebRTCFairNetworkQualityKey, DEFAULT_MAX_THRESHOLD_RTT_LEVEL3);
            rttThresholdLevels.put(WebRTCGoodNetworkQualityKey, DEFAULT_MAX_THRESHOLD_RTT_LEVEL4);
            
            packetLossThresholdLevels.put(WebRTCBadNetworkQualityKey, DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL1);
            packetLossThresholdLevels.put(WebRTCPoorNetworkQualityKey, DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL2);
            packetLossThresholdLevels.put(WebRTCFairNetworkQualityKey, DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL3);
            packetLossThresholdLevels.put(WebRTCGoodNetworkQualityKey, DEFAULT_MAX_THRESHOLD_PACKETLOSS_LEVEL4);
            
            sendBWThresholdLevels.put(WebRTCBadNetworkQualityKey, DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL1);
            sendBWThresholdLevels.put(WebRTCPoorNetworkQualityKey, DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL2);
            sendBWThresholdLevels.put(WebRTCFairNetworkQualityKey, DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL3);
            sendBWThresholdLevels.put(WebRTCGoodNetworkQualityKey, DEFAULT_MIN_REQUIRED_AVASENDBW_LEVEL4);
            
        } catch (JSONException e) {
        	log.Debug(TAG, e.getMessage());                
        }
    }
	
    /**
     * Keeps the caller's array itself, not a copy, so later edits to that array show through
     * getParticipantInfo.
     */
    public void setParticipantInfo(String [] participantInfo) {
    	this.participantInfo = participantInfo;
    }
    
    public String [] getParticipantInfo() {
    	return participantInfo;
    }

	/**
	 * Defaults to false and is only stored and returned here.
	 */
	public boolean isDelaySendingCandidates() {
		return delaySendingCandidates;
	}

	public void setDelaySendingCandidates(boolean delaySendingCandidates) {
		this.delaySendingCandidates = delaySendingCandidates;
	}
    
}
