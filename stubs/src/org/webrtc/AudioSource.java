// Stand-in for org.webrtc.AudioSource of the native WebRTC library (the microphone, a device).
package org.webrtc;

public class AudioSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
