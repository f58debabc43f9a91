package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import java.util.List;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' payload type extension (obfuscated name s): a <payload-type> (codec). */
public class s extends a {
    public s() {
        super("payload-type", null);
    }

    public void b(int id) {
        a("id", Integer.valueOf(id));
    }

    public void a(int channels) {
        a("channels", Integer.valueOf(channels));
    }

    public void d(String clockrate) {
        a("clockrate", clockrate);
    }

    /** The codec parameters. */
    public List<r> c() {
        return a(r.class);
    }
}
