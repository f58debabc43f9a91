package net.sourceforge.jsdp;

import java.util.Date;

/** Stand-in for jSDP's Time (obfuscated name o): NTP time stamps. */
public class o {
    /** Seconds between 1900-01-01 (NTP epoch) and 1970-01-01. */
    private static final long NTP_OFFSET = 2208988800L;

    /** Returns the NTP time (seconds since 1900) of the given date. */
    public static long a(Date date) {
        return date.getTime() / 1000 + NTP_OFFSET;
    }
}
