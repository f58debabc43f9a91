package net.sourceforge.jsdp;

/** Stand-in for jSDP's SessionName (obfuscated name n): the "s=" line, always "-". */
public class n {
    @Override
    public String toString() {
        return "s=-";
    }
}
