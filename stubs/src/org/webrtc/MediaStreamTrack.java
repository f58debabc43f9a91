// Stand-in for org.webrtc.MediaStreamTrack of the native WebRTC library (a device: no media
// flows); a track keeps its id and enabled flag.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + id + (enabled ? "" : ", disabled") + "]";
    }
}
