// Stand-in for org.webrtc.VideoRenderer of the native WebRTC library (a renderer: no frames are
// drawn); it wraps the callbacks a track renders into.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void dispose() {
    }
}
