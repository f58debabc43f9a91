// Stand-in for org.webrtc.MediaConstraints of the native WebRTC library (libjingle), which no
// registry serves: the constraint lists a caller hands to the stand-in factory and peer connection.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

    /** The value of the last pair under key, mandatory before optional; null when absent. */
    String get(String key) {
        String found = null;
        for (KeyValuePair p : optional) if (p.key.equals(key)) found = p.value;
        for (KeyValuePair p : mandatory) if (p.key.equals(key)) found = p.value;
        return found;
    }

    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
