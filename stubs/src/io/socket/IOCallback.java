// Stand-in for io.socket.IOCallback of the maker's fork of a socket.io 0.9 Java client (not served
// by any registry): the events a SocketIO hands to its user.
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);
}
