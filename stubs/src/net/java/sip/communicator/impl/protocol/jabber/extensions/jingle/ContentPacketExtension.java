package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.a;

/** Stand-in for the Jingle extensions' ContentPacketExtension: a Jingle <content> (see also f). */
public class ContentPacketExtension extends a {
    public enum CreatorEnum {
        initiator, responder
    }

    public ContentPacketExtension() {
        super("content", null);
    }

    public void setCreator(CreatorEnum creator) {
        a("creator", creator);
    }
}
