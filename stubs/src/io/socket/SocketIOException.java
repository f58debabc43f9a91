// Stand-in for io.socket.SocketIOException of the maker's fork of a socket.io 0.9 Java client.
package io.socket;

public class SocketIOException extends Exception {
    public SocketIOException(String message) {
        super(message);
    }

    public SocketIOException(String message, Exception cause) {
        super(message, cause);
    }
}
