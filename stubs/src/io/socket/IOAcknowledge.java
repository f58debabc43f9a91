// Stand-in for io.socket.IOAcknowledge of the maker's fork of a socket.io 0.9 Java client: answers
// a message the server asked to have acknowledged.
package io.socket;

public interface IOAcknowledge {
    void ack(Object... args);
}
