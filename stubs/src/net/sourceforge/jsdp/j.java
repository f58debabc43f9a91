package net.sourceforge.jsdp;

/** Stand-in for jSDP's Origin (obfuscated name j): the "o=" line; field a is the session id. */
public class j {
    private final String user;
    public String a;
    private final long version;
    private final String address;

    public j(String user, String sessionId, long version, String address) {
        this.user = user;
        this.a = sessionId;
        this.version = version;
        this.address = address;
    }

    @Override
    public String toString() {
        return "o=" + user + " " + a + " " + version + " IN IP4 " + address;
    }
}
