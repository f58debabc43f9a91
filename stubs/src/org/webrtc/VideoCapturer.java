// Stand-in for org.webrtc.VideoCapturer of the native WebRTC library (a camera, a device). The
// stand-in device has a back camera 0 and a front camera 1, named as libjingle names them
// ("Camera 1, Facing front, Orientation 270"), and the "YuvFramesGenerator" test source.
package org.webrtc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoCapturer {
    private static final Pattern NAME =
            Pattern.compile("Camera (\\d+), Facing (front|back), Orientation (0|90|180|270)");
    private final String name;

    private VideoCapturer(String name) {
        this.name = name;
    }

    public static VideoCapturer create(String deviceName) {
        if ("YuvFramesGenerator".equals(deviceName)) {
            return new VideoCapturer(deviceName);
        }
        Matcher m = NAME.matcher(deviceName == null ? "" : deviceName);
        if (!m.matches()) {
            return null;
        }
        boolean front = m.group(2).equals("front");
        return m.group(1).equals(front ? "1" : "0") ? new VideoCapturer(deviceName) : null;
    }

    public void dispose() {
    }

    public String toString() {
        return name;
    }
}
