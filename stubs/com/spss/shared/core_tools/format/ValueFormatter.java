// Stand-in for the host's value formatter: the engine's dates are seconds since 14 Oct 1582.
package com.spss.shared.core_tools.format;

public class ValueFormatter {
    /** Seconds from 14 Oct 1582 to 1 Jan 1970. */
    public static final long EPOCH_OFFSET_SECONDS = 12219379200L;

    /** Engine date seconds to Java milliseconds. */
    public static long convertDateDoubleToLong(double seconds) {
        return (long) ((seconds - EPOCH_OFFSET_SECONDS) * 1000);
    }
}
