package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' crypto extension (obfuscated name g): the <crypto> element of an SRTP key. */
public class g extends a {
    public g() {
        super("crypto", null);
    }

    public void f(String tag) {
        a("tag", tag);
    }

    public void d(String cryptoSuite) {
        a("crypto-suite", cryptoSuite);
    }

    public void e(String keyParams) {
        a("key-params", keyParams);
    }
}
