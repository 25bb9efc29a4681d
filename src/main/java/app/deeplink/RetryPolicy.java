package app.deeplink;

/** Retry settings: a mode, an on/off flag, an attempt count, a backoff factor and a base delay in seconds. */
public final class RetryPolicy {

    /** Values the single-argument constructor starts from. */
    public static final class Defaults {
        /** Default attempt count. */
        public static final int MAX_ATTEMPTS = 1;
        /** Default base delay, in seconds. */
        public static final double BASE_DELAY_SECONDS = 10;
    }

    public final boolean enabled;
    public final int maxAttempts;
    public final double backoffFactor;
    public final double delaySeconds;

    /**
     * The getters below single out only the value 1, and both of their branches give the same
     * result.
     */
    public final int mode;

    /** Enabled with {@link Defaults#MAX_ATTEMPTS}, a factor of 1 and {@link Defaults#BASE_DELAY_SECONDS}. */
    public RetryPolicy(int mode) { this.mode = mode; this.enabled = true; this.maxAttempts = Defaults.MAX_ATTEMPTS; this.backoffFactor = 1; this.delaySeconds = Defaults.BASE_DELAY_SECONDS; }

    /**
     * Arguments are not in field order: mode comes last here but is assigned first.
     */
    public RetryPolicy(boolean enabled, int maxAttempts, double backoffFactor, double delaySeconds, int mode) {
        this.mode = mode;
        this.enabled = enabled;
        this.maxAttempts = maxAttempts;
        this.backoffFactor = backoffFactor;
        this.delaySeconds = delaySeconds;
    }

    /**
     * Returns maxAttempts for every mode.
     */
    public int getMaxRetries() {
        switch (mode) {
            case 1: return maxAttempts;
            default: return maxAttempts;
        }
    }

    /** The base delay converted to milliseconds. */
    public long getDelayMillis() {
        // Every mode converts the same base delay; backoffFactor is not applied here.
        switch (mode) {
            case 1: return util.Durations.secondsToMillis(delaySeconds);
            default: return util.Durations.secondsToMillis(delaySeconds);
        }
    }
}
