package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

/** Stand-in for the Jingle extensions' content extension under its obfuscated name f (ContentPacketExtension). */
public class f extends ContentPacketExtension {
    /** Creator. */
    public enum a {
        initiator, responder
    }

    /** Senders. */
    public enum b {
        initiator, responder, both
    }

    public void a(b senders) {
        a("senders", senders);
    }

    /** The content name. */
    public String c() {
        return b("name");
    }
}
