package net.sourceforge.jsdp;

/** Stand-in for jSDP's Attribute (obfuscated name a_2): an "a=name" or "a=name:value" line. */
public class a_2 {
    final String name;
    private final String value;

    public a_2(String name) {
        this(name, null);
    }

    public a_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The value, or null for a flag attribute. */
    public String b() {
        return value;
    }

    @Override
    public String toString() {
        return "a=" + name + (value == null ? "" : ":" + value);
    }
}
