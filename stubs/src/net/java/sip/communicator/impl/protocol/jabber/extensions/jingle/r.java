package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' parameter extension (obfuscated name r): <parameter name value>. */
public class r extends a {
    public r() {
        super("parameter", null);
    }

    public void d(String name) {
        a("name", name);
    }

    public void e(String value) {
        a("value", value);
    }

    public String c() {
        return b("name");
    }

    public String d() {
        return b("value");
    }
}
