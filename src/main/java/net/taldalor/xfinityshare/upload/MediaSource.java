/*
 * Lists the possible sources of an uploaded item, each with a string code. fromValue maps a code
 * back without regard to case, so "camera_roll" gives CAMERA_ROLL, and any unmatched or null value
 * gives NO_SOURCE.
 */
package net.taldalor.xfinityshare.upload;

/**
 * Class to hold the possible source types for upload requests
 *
 *
 */
public enum MediaSource {
    NO_SOURCE(""), LOCAL_RECORDING("LOCAL_RECORDING"), CAMERA_ROLL("CAMERA_ROLL"), MMS("MMS");

    private String source;

    MediaSource(final String source) {
        this.source = source;
    }

    public final String getSource() {
        return source;
    }

    @Override
    public final String toString() {
        return "[MediaSource =" + getSource() + "]";
    }

    public static MediaSource fromValue(String value) {
        for (MediaSource op : values()) {
            if (op.getSource().equalsIgnoreCase(value)) {
                return op;
            }
        }
        return NO_SOURCE;
    }
}
