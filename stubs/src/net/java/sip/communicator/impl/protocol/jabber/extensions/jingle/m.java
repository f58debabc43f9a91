package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

/** Stand-in for the Jingle extensions' Jingle action (obfuscated name m); toString() gives the XML name. */
public enum m {
    SESSION_ACCEPT, SESSION_INITIATE, TRANSPORT_INFO;

    /** Parses an action name such as "session-accept"; throws IllegalArgumentException for others. */
    public static m a(String action) {
        return valueOf(action.toUpperCase(java.util.Locale.ROOT).replace('-', '_'));
    }

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT).replace('_', '-');
    }
}
