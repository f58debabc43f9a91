package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import java.util.ArrayList;
import java.util.List;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;
import org.jivesoftware.smack.packet.ExtensionElement;

/** Stand-in for the Jingle extensions' encryption extension (obfuscated name i): <encryption>, its crypto list in field d. */
public class i extends a {
    public final List<g> d = new ArrayList<g>();

    public i() {
        super("encryption", null);
    }

    /** The crypto elements. */
    public List<g> c() {
        return d;
    }

    @Override
    public void a(ExtensionElement child) {
        if (child instanceof g) {
            d.add((g) child);
        } else {
            super.a(child);
        }
    }

    @Override
    protected List<ExtensionElement> all() {
        return join(d, children);
    }
}
