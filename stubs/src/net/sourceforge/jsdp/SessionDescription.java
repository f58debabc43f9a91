package net.sourceforge.jsdp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for jSDP's SessionDescription: the session lines, session attributes and media
 * sections; toString() gives the SDP text with CRLF line ends.
 */
public class SessionDescription {
    private final s version;
    private final j origin;
    private final n name;
    private final p time;
    private final List<a_2> attributes = new ArrayList<a_2>();
    final List<i> media = new ArrayList<i>();

    public SessionDescription(s version, j origin, n name, p time) {
        this.version = version;
        this.origin = origin;
        this.name = name;
        this.time = time;
    }

    /** Adds a session-level attribute. */
    public void a(a_2 attribute) {
        attributes.add(attribute);
    }

    /** Adds a media section. */
    public void a(i mediaDescription) throws k {
        if (mediaDescription == null) {
            throw new k("No media description");
        }
        media.add(mediaDescription);
    }

    /** The session-level attributes. */
    public a_2[] a() {
        return attributes.toArray(new a_2[0]);
    }

    /** The session-level attributes with this name. */
    public a_2[] a(String name) {
        return named(attributes, name);
    }

    /** The media sections. */
    public i[] b() {
        return media.toArray(new i[0]);
    }

    /** The origin line. */
    public j c() {
        return origin;
    }

    static a_2[] named(List<a_2> attributes, String name) {
        List<a_2> found = new ArrayList<a_2>();
        for (a_2 attribute : attributes) {
            if (attribute.name.equals(name)) {
                found.add(attribute);
            }
        }
        return found.toArray(new a_2[0]);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Object line : new Object[]{version, origin, name, time}) {
            text.append(line).append("\r\n");
        }
        for (a_2 attribute : attributes) {
            text.append(attribute).append("\r\n");
        }
        for (i section : media) {
            text.append(section);
        }
        return text.toString();
    }
}
