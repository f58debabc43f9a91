/*
 * Holds the media direction strings for video, audio and data, using SDP direction words such as
 * "sendrecv" or "inactive". Each constructor fills all three from a different source (flags, SDP
 * text, plain strings or a JSON object), and getReciprical builds the mirrored set as seen from
 * the other peer.
 */
package net.taldalor.xfinitywebrtcsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class StreamTypes used to model the stream types.
 */
public class StreamTypes {
	String TAG = "StreamTypes";
	
	/**
	 * Every direction starts as "sendrecv", so the no-argument constructor gives full two-way
	 * media.
	 */
	String video = "sendrecv";
	String audio = "sendrecv";
	String data = "sendrecv";
	
	public StreamTypes(){
		
	}
	
	public StreamTypes(Boolean video, Boolean audio, Boolean data){
		// A true flag gives "sendrecv" and false gives "inactive", so this constructor never
		// yields a one-way direction.
		this.video = video ? "sendrecv" : "inactive";
		this.audio = audio ? "sendrecv" : "inactive";
		this.data= data ? "sendrecv" : "inactive";
	}
	
	public StreamTypes(String sdp){
		this.video = SDP.getMediaTypeDirection(sdp, "video");
		this.audio = SDP.getMediaTypeDirection(sdp, "audio");
		this.data = SDP.getMediaTypeDirection(sdp, "data");
	}
	
	public StreamTypes(String video, String audio, String data){
		this.video = video;
		this.audio = audio;
		this.data = data;
	}
	

	public StreamTypes(JSONObject streamTypes){
		this.video = getType(streamTypes, "video");
		this.audio = getType(streamTypes, "audio");
		this.data = getType(streamTypes, "data");
	}
	
	private String getType(JSONObject streamTypes, String type){
		// A missing key keeps this "sendrecv" default.
		String myVideo = "sendrecv";
		if(streamTypes.has(type)){
			try {
				try {
					// The boolean form is tried first. If the value is not a boolean, the inner
					// catch reads it as a direction string, so both true and "recvonly" are
					// accepted.
					myVideo = streamTypes.getBoolean(type) ? "sendrecv":"inactive";
				}catch(JSONException e){
					myVideo = streamTypes.getString(type);
				}
			} catch (JSONException e) {
				log.Debug(TAG,"Exception parsing call type");
			}
		}
		
		return myVideo;
	}
	
	public StreamTypes getReciprical(){
		return new StreamTypes(getRecipricalType(getVideo()), getRecipricalType(getAudio()), getRecipricalType(getData()));
	}
	
	public static String getRecipricalType(String type){
		// Any string outside the four known directions falls through to "sendrecv". For example,
		// "sendonly" becomes "recvonly", while "sendrecv" and "inactive" map to themselves.
		String returnType = "sendrecv";
		if(type.equalsIgnoreCase("sendrecv")){
			returnType =  "sendrecv";
		}else if(type.equalsIgnoreCase("sendonly")){
			returnType = "recvonly";
		}else if(type.equalsIgnoreCase("recvonly")){
			returnType = "sendonly";
		}else if(type.equalsIgnoreCase("inactive")){
			returnType = "inactive";
		}
		
		return returnType;
	}
	
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
