// Stand-in for org.webrtc.AVRecorder of the maker's custom WebRTC build: the observer of the
// recorder that VideoRendererGui drives.
package org.webrtc;

public class AVRecorder {
    public interface AVRecorderObserver {
        void onLmsRecordingEvent(String event);

        void onLmsRecordingError();
    }
}
