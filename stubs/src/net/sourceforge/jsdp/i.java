package net.sourceforge.jsdp;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for jSDP's MediaDescription (obfuscated name i): an "m=" section with its lines. */
public class i {
    private final h media;
    private c connection;
    private final List<a_2> attributes = new ArrayList<a_2>();

    public i(h media) {
        this.media = media;
    }

    /** Sets the connection line. */
    public void a(c connection) {
        this.connection = connection;
    }

    /** Adds an attribute line. */
    public void a(a_2 attribute) {
        attributes.add(attribute);
    }

    /** The connection line, or null. */
    public c a() {
        return connection;
    }

    /** The media line. */
    public h b() {
        return media;
    }

    /** The attributes with this name, in order. */
    public a_2[] b(String name) {
        return SessionDescription.named(attributes, name);
    }

    /** The first attribute with this name, or null. */
    public a_2 a(String name) {
        a_2[] found = b(name);
        return found.length == 0 ? null : found[0];
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(media).append("\r\n");
        if (connection != null) {
            text.append(connection).append("\r\n");
        }
        for (a_2 attribute : attributes) {
            text.append(attribute).append("\r\n");
        }
        return text.toString();
    }
}
