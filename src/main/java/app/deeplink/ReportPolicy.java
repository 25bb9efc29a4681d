package app.deeplink;

/** Report settings: an on/off flag, a sampling rate, a timeout and an optional app rule. */
public final class ReportPolicy {
    /** Default = reporting enabled, a 0.25 sample, a timeout of 30 and no rule. */
    public ReportPolicy() { this.enabled = true; this.samplingRate = 0.25; this.timeoutSeconds = 30; this.rule = null; }

    public final boolean enabled;
    public final double samplingRate;
    public final double timeoutSeconds;
    public final AppMatch rule; // null = no rule

    /**
     * Values are stored as given with no range check, so a sampling rate outside 0 to 1 or a null
     * rule passes through.
     */
    public ReportPolicy(boolean enabled, double samplingRate, double timeoutSeconds, AppMatch rule) {
        this.enabled = enabled;
        this.samplingRate = samplingRate;
        this.timeoutSeconds = timeoutSeconds;
        this.rule = rule;
    }
}
