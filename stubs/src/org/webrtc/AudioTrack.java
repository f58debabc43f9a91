// Stand-in for org.webrtc.AudioTrack of the native WebRTC library (a device: no audio flows).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
