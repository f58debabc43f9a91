/*
 * Builds a SessionDescription in one pass over the text's lines, but unlike jSDP the session name
 * and time always come out as "s=-" and "t=0 0" whatever the text holds, and a c line before the
 * first m line is dropped instead of being kept at session level.
 */
package net.sourceforge.jsdp;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for jSDP's SDPFactory: parses SDP text into a SessionDescription. */
public class SDPFactory {

    /**
     * Reads the v, o, c, m and a lines (other line types are skipped). An attribute belongs to the
     * media section it follows, or to the session before the first m line.
     */
    public static SessionDescription parseSessionDescription(String text) throws SDPParseException {
        s version = null;
        j origin = null;
        List<a_2> attributes = new ArrayList<a_2>();
        List<i> sections = new ArrayList<i>();
        i section = null;
        try {
            for (String line : text.split("\r?\n")) {
                if (line.isEmpty()) {
                    continue;
                }
                if (line.length() < 2 || line.charAt(1) != '=') {
                    throw new SDPParseException("Invalid SDP line: " + line);
                }
                String value = line.substring(2);
                String[] fields = value.split(" ");
                switch (line.charAt(0)) {
                    case 'v':
                        version = s.a(line);
                        break;
                    case 'o':
                        origin = new j(fields[0], fields[1], Long.parseLong(fields[2]), fields[5]);
                        break;
                    case 'm':
                        h media = new h(fields[0], Integer.parseInt(fields[1]), fields[2], fields[3]);
                        for (int f = 4; f < fields.length; f++) {
                            media.b(fields[f]);
                        }
                        section = new i(media);
                        sections.add(section);
                        break;
                    case 'c':
                        if (section != null) {
                            section.a(new c(fields[2]));
                        }
                        break;
                    case 'a':
                        int colon = value.indexOf(':');
                        a_2 attribute = colon < 0 ? new a_2(value)
                                : new a_2(value.substring(0, colon), value.substring(colon + 1));
                        if (section == null) {
                            attributes.add(attribute);
                        } else {
                            section.a(attribute);
                            if (colon > 0 && attribute.name.equals("ssrc")) {
                                keepFirstSsrc(section.b(), attribute.b().split(" ")[0]);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (RuntimeException e) {
            throw new SDPParseException("Invalid SDP: " + e);
        }
        if (version == null || origin == null) {
            throw new SDPParseException("SDP without v or o line");
        }
        SessionDescription description = new SessionDescription(version, origin, new n(), new p());
        for (a_2 attribute : attributes) {
            description.a(attribute);
        }
        description.media.addAll(sections);
        return description;
    }

    private static void keepFirstSsrc(h media, String ssrc) {
        if (media.a().equals("audio") && media.f == null) {
            media.f = ssrc;
        } else if (media.a().equals("video") && media.g == null) {
            media.g = ssrc;
        }
    }
}
