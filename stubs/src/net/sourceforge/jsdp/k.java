package net.sourceforge.jsdp;

/** Stand-in for jSDP's SDPException (obfuscated name k): an SDP description could not be built or read. */
public class k extends Exception {
    public k(String message) {
        super(message);
    }
}
