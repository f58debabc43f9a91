package net.sourceforge.jsdp;

/** Stand-in for jSDP's SDPParseException: SDP text that could not be parsed. */
public class SDPParseException extends k {
    public SDPParseException(String message) {
        super(message);
    }
}
