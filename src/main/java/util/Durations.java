package util;

/** Duration unit conversions. */
public final class Durations {
    /** Seconds to milliseconds, rounded to the nearest millisecond. */
    public static long secondsToMillis(double seconds) {
        return Math.round(seconds * 1000);
    }
}
