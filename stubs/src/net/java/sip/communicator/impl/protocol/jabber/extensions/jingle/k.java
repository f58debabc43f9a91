package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import java.util.ArrayList;
import java.util.List;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;
import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Stand-in for the Jingle extensions' ICE-UDP transport extension (obfuscated name k): <transport>
 * with ufrag and pwd; its candidates are in field d, each held once.
 */
public class k extends a {
    public final List<c> d = new ArrayList<c>();

    public k() {
        super("transport", "urn:xmpp:jingle:transports:ice-udp:1");
    }

    public void e(String ufrag) {
        a("ufrag", ufrag);
    }

    public void d(String pwd) {
        a("pwd", pwd);
    }

    public String d() {
        return b("ufrag");
    }

    public String c() {
        return b("pwd");
    }

    @Override
    public void a(ExtensionElement child) {
        if (!(child instanceof c)) {
            super.a(child);
        } else if (!d.contains(child)) {
            d.add((c) child);
        }
    }

    @Override
    protected List<ExtensionElement> all() {
        return join(children, d);
    }
}
