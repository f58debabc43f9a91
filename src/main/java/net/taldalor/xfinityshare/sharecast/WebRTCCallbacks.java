/*
 * Session events a cast screen receives (start, acknowledgement, end, error, socket creation),
 * plus a hook that logs a user ending the session.
 */
package net.taldalor.xfinityshare.sharecast;

/**
 * Common contract for WebRTC events.
 */

public interface WebRTCCallbacks {
	
	public void onSessionEstablished(String id);
	
	public void onSessionEnd(String id);

	public void onError(String sid, int errorCode, String userErrorMsg);

	public void onSessionAck(String sid);
	
	public void onSocketCreated();

	public void logUserIntentToEndSession();
}
