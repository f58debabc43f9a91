package net.sourceforge.jsdp;

/** Stand-in for jSDP's Connection (obfuscated name c): a "c=IN IP4 address" line. */
public class c {
    private final String address;

    public c(String address) {
        this.address = address;
    }

    /** The address. */
    public String a() {
        return address;
    }

    /** The network type. */
    public String b() {
        return "IN";
    }

    @Override
    public String toString() {
        return "c=" + b() + " IP4 " + address;
    }
}
