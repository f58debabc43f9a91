// Stand-in for org.webrtc.PeerConnectionFactory of the native WebRTC library (with the maker's
// custom applyIPv6Patch): it makes the stand-in streams, tracks, sources and peer connections.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    private static boolean globalsInitialized;
    private static boolean ipv6Patch;
    private boolean disposed;

    public PeerConnectionFactory() {
    }

    public static synchronized boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                                boolean initializeVideo, boolean videoCodecHwAcceleration,
                                                                Object renderEGLContext) {
        // A null context is the only way this fails here, and the other arguments are ignored,
        // while the real library passes them all to its native initialization of the Android audio
        // and video globals.
        globalsInitialized = context != null;
        return globalsInitialized;
    }

    public static synchronized void applyIPv6Patch(boolean enable) {
        ipv6Patch = enable;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return disposed ? null : new PeerConnection(iceServers, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer, MediaConstraints constraints) {
        return new VideoSource(capturer, constraints);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return source == null ? null : new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void dispose() {
        disposed = true;
    }
}
