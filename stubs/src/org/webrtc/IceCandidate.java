// Stand-in for org.webrtc.IceCandidate of the native WebRTC library: one "candidate:..." SDP line
// with the media section it belongs to.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
