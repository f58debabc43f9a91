package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' bundle extension (obfuscated name b): the <bundle> element. */
public class b extends a {
    public b() {
        super("bundle", "http://estos.de/ns/bundle");
    }
}
