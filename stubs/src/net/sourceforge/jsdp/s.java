package net.sourceforge.jsdp;

/** Stand-in for jSDP's Version (obfuscated name s): the "v=" line. */
public class s {
    private final int version;

    private s(int version) {
        this.version = version;
    }

    /** Parses a "v=N" line. */
    public static s a(String line) throws SDPParseException {
        try {
            if (line.startsWith("v=")) {
                return new s(Integer.parseInt(line.substring(2).trim()));
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new SDPParseException("Invalid version line: " + line);
    }

    @Override
    public String toString() {
        return "v=" + version;
    }
}
