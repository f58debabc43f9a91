// Stand-in for org.webrtc.DataChannel of the native WebRTC library. Messages travel over the
// stand-in peer connection's link (a TCP connection to the far end's candidate) and reach the
// channel of the same label at the far end, in order.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated = false;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String label;
    private final PeerConnection pc;
    private volatile State state = State.CONNECTING;
    private Observer observer;

    DataChannel(String label, PeerConnection pc) {
        this.label = label;
        this.pc = pc;
    }

    public synchronized void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public synchronized void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return pc.sendData(label, buffer.binary, bytes);
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        state = State.CLOSED;
    }

    /** Runs on the signalling thread. */
    void setState(State newState) {
        Observer o;
        synchronized (this) {
            if (state == newState) {
                return;
            }
            state = newState;
            o = observer;
        }
        if (o != null) {
            o.onStateChange();
        }
    }

    /** Runs on the signalling thread. */
    void deliver(byte[] bytes, boolean binary) {
        Observer o;
        synchronized (this) {
            o = observer;
        }
        if (o != null) {
            o.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
        }
    }
}
