package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

/** Stand-in for the Jingle extensions' candidate type (obfuscated name d). */
public enum d {
    host, prflx, relay, srflx
}
