package app.deeplink;

/**
 * Attribution delay settings: an on/off flag and a delay value. Mode 1 starts at 10, any other
 * mode at 3; both start enabled.
 */
public final class TimingConfig {
    /**
     * Only mode 1 gets a delay of 10; every other value, including 0 and negatives, takes the
     * default branch with 3.
     */
    public TimingConfig(int mode) {
        switch (mode) {
            case 1:
                this.delaySeconds = 10;
                this.enabled = true;
                return;
            default:
                this.enabled = true;
                this.delaySeconds = 3;
                return;
        }
    }

    public final boolean enabled;
    public final double delaySeconds;

    /**
     * Same fields as the next constructor with the arguments swapped; the argument types alone
     * pick the overload.
     */
    public TimingConfig(double delaySeconds, boolean enabled) {
        this.delaySeconds = delaySeconds;
        this.enabled = enabled;
    }

    public TimingConfig(boolean enabled, double delaySeconds) {
        this.enabled = enabled;
        this.delaySeconds = delaySeconds;
    }
}
