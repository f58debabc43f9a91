package net.taldalor.xfinitywebrtcsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to model desired stream options.
 * <p>
 * Example:
 * <pre><code>
 * StreamOptions options = null;

 * //start with default
 * options = new StreamOptions(StreamOptions.Resolution.resolution_low);

 * //create options from a JSON object
 * options = new StreamOptions(jsonOptions);
 * </code></pre>
 * </p>
 */

public class StreamOptions {
	private String TAG = "StreamOptions";
	
	/**
	 * Whether the stream is one way.
	 */
	Boolean oneWay = false;
	Boolean broadcast = false;
	CameraType camType = CameraType.auto; //Select camera facing
	/**
	 * Bitrate defaults are 4096 max, 1200 initial, 60 audio, and video preferred equal to max.
	 */
	Integer videoMaxBitrate = 4096;
	Integer videoInitialBitrate = 1200;
	Integer audioPreferBitrate = 60;
	/**
	 * This copies the max bitrate's value at construction time (4096). It must stay declared after
	 * videoMaxBitrate, and a later setVideoMaxBitrate does not change it.
	 */
	Integer videoPreferBitrate = videoMaxBitrate;
	private Integer recordedFileSizeThreshold;
	Resolution resolution = Resolution.resolution_default;
	/**
	 * This bool allows the caller to stipulate whether the stream loaded will be a dummy or regular stream.
	 */
	Boolean isDummyStream = false;
	
	private String recordedFilePath = null;
	private RecordingQuality recordingQuality = RecordingQuality.recording_quality_high;
	
	

	/**
	 * Constructor with default options.
	 */
	public StreamOptions(){
	}
	
	
	/**
	 * Constructor 
	 * @param offset the resolution
	 */
	public StreamOptions(Resolution offset){
		resolution = offset;	
	}
	/**
	 * Constructor. 
	 */
	public StreamOptions(Resolution offset, Boolean oneWay)
	{		
		this.oneWay = oneWay; 
		resolution = offset;
	}
	/**
	 * Constructor
	 * @param Json Json as a StreamOptions JSONObject
	 */
	public StreamOptions(JSONObject Json)
	{	
		// Keys are read in the order one_way, broadcast, video_resolution. A JSONException stops
		// at the failing key and keeps the values already read. Unknown keys are ignored.
		try {
			if(Json.has("one_way"))
				this.oneWay = Json.getBoolean("one_way"); //stored as the JSON value
			if(Json.has("broadcast"))
				this.broadcast = Json.getBoolean("broadcast");
			if(Json.has("video_resolution")){
				String resolutionStr = Json.getString("video_resolution");
				// Only "qcif", "default" and "hd" are mapped, with case ignored. Any other string,
				// "vga" included, leaves the resolution at its default.
				if(resolutionStr.equalsIgnoreCase("qcif")){
					this.resolution = Resolution.resolution_low;
				}else if(resolutionStr.equalsIgnoreCase("default")){
					this.resolution = Resolution.resolution_default;
				}else if(resolutionStr.equalsIgnoreCase("hd")){
					this.resolution = Resolution.resolution_high;
				}
			}
			
		} catch (JSONException e) {
			log.Debug(TAG,"Exception in streamoptions");
		}
		
	}
	/**
	 * Gets whether the stream to be loaded is a dummy stream.
	 * @return return true if dummy stream, else false.
	 */
	public Boolean getIsDummyStream(){
		return this.isDummyStream;
	}
	/**
	 * Sets the stream to be a dummy stream.
	 * @param dummyStream sets whether the stream is a dummy stream.
	 */
	public void setIsDummyStream(Boolean dummyStream){
		this.isDummyStream = dummyStream;
	}
	
	/**
	 * Gets stream options with the same resolution and the opposite one way setting.
	 */
	public StreamOptions getReciprical(){
		// Only the resolution is carried over and oneWay is flipped. Broadcast, camera, bitrates,
		// recording settings and the dummy flag return to their defaults.
		return new StreamOptions(resolution,!getOneWay());
	}
	
	public Boolean getOneWay() {
		return oneWay;
	}

	public void setOneWay(Boolean oneWay) {
		this.oneWay = oneWay;
	}

	public Boolean getBroadcast() {
		return broadcast;
	}

	public void setBroadcast(Boolean broadcast) {
		this.broadcast = broadcast;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public void setResolution(Resolution resolution) {
		this.resolution = resolution;
	}

	public CameraType getCameraType() {
		return camType;
	}

	public void setCameraType(CameraType camType) {
		this.camType = camType;
	}
	
	//Gets the string name of the resolution
	public String getResolutionValue(){
		String result = "default";
		
		// The names match the strings the JSON constructor accepts, except "vga", which it does
		// not map back.
		switch(this.resolution){
		case resolution_high:
			result = "hd";
			break;
		case resolution_low:
			result = "qcif";
			break;
		case resolution_mid:
			result = "vga";
			break;
		case resolution_default:
			break;
		}
		
		return result;
	}

	public Integer getVideoMaxBitrate() {
		return videoMaxBitrate;
	}

	public void setVideoMaxBitrate(Integer videoMaxBitrate) {
		this.videoMaxBitrate = videoMaxBitrate;
	}

	public Integer getVideoInitialBitrate() {
		return videoInitialBitrate;
	}

	public void setVideoInitialBitrate(Integer videoInitialBitrate) {
		this.videoInitialBitrate = videoInitialBitrate;
	}

	public Integer getAudioPreferBitrate() {
		return audioPreferBitrate;
	}

	public void setAudioPreferBitrate(Integer audioPreferBitrate) {
		this.audioPreferBitrate = audioPreferBitrate;
	}

	public Integer getVideoPreferBitrate() {
		return videoPreferBitrate;
	}

	public void setVideoPreferBitrate(Integer videoPreferBitrate) {
		this.videoPreferBitrate = videoPreferBitrate;
	}
	
	public Integer getRecordedFileSizeThreshold() {
		return recordedFileSizeThreshold;
	}

	public void setRecordedFileSizeThreshold(Integer recordedFileSizeThreshold) {
		this.recordedFileSizeThreshold = recordedFileSizeThreshold;
	}

	public RecordingQuality getRecordingQuality() {
		return recordingQuality;
	}

	public void setRecordingQuality(RecordingQuality recordingQuality) {
		this.recordingQuality = recordingQuality;
	}

	public String getRecordedFilePath() {
		return recordedFilePath;
	}

	public void setRecordedFilePath(String recordedFilePath) {
		this.recordedFilePath = recordedFilePath;
	}

	public enum RecordingQuality 
	{
		recording_quality_low(0),
	    recording_quality_mid(1),
	    recording_quality_high(2);
		
		
		  private final int value;
		    
		  /**
		   * The ints are set explicitly (low 0, mid 1, high 2), so reordering the constants does
		   * not change getValue.
		   */
		  private RecordingQuality(int value) {
			        this.value = value;
		  }
	    public final int getValue() {
			return value;
		}

	};
	
	public enum Resolution {
		resolution_low,
		resolution_mid,
		resolution_high,
		resolution_default
	};
	public enum CameraType {
		/**
		 *  No forced facing
		 */
		auto,
		/**
		 * Force front facing
		 */
		front,
		/**
		 * Force back facing
		 */
		back
	};

}
