/*
 * Callbacks a Channel uses to send signaling messages out and to report acks, payloads, opening
 * and closing.
 */
package net.taldalor.xfinitywebrtcsdk;

import org.json.JSONObject;

public interface ChannelHandler {
	public void onChannelAck(String rtcgSessionId);
	public void onChannelMessage(JSONObject data);
	public void onOpened( );
	public void onClosed();
    public void sendRTCMessage(JSONObject msg);
}
