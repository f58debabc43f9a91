// Stand-in for org.webrtc.VideoTrack of the native WebRTC library (a device and renderer: no
// frames flow); it keeps the renderers it is handed.
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
    final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    public void dispose() {
        renderers.clear();
    }
}
