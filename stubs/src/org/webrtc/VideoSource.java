// Stand-in for org.webrtc.VideoSource of the native WebRTC library (a camera source, a device);
// stop() and dispose() release its capturer.
package org.webrtc;

public class VideoSource {
    final VideoCapturer capturer;
    final MediaConstraints constraints;
    boolean stopped;

    VideoSource(VideoCapturer capturer, MediaConstraints constraints) {
        this.capturer = capturer;
        this.constraints = constraints;
    }

    public void stop() {
        stopped = true;
    }

    public void dispose() {
        stop();
    }
}
