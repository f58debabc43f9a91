package net.sourceforge.jsdp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for jSDP's Media (obfuscated name h): the "m=" line. The custom fields f and g hold the
 * first ssrc of an audio and a video section that the parser read.
 */
public class h {
    private final String type;
    private final int port;
    private final String protocol;
    private final List<String> formats = new ArrayList<String>();
    public String f;
    public String g;

    public h(String type, int port, String protocol, String format) {
        this.type = type;
        this.port = port;
        this.protocol = protocol;
        formats.add(format);
    }

    /** Adds a media format (payload type). */
    public void b(String format) {
        formats.add(format);
    }

    /** The media type (audio, video, application). */
    public String a() {
        return type;
    }

    /** The port. */
    public int b() {
        return port;
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder("m=").append(type).append(' ').append(port).append(' ').append(protocol);
        for (String format : formats) {
            line.append(' ').append(format);
        }
        return line.toString();
    }
}
