// Stand-in for org.webrtc.StatsObserver of the native WebRTC library.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
