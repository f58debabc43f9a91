package net.sourceforge.jsdp;

/** Stand-in for jSDP's TimeDescription (obfuscated name p): the "t=" line of an unbounded session. */
public class p {
    @Override
    public String toString() {
        return "t=0 0";
    }
}
