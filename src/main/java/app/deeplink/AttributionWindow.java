package app.deeplink;

/** Attribution-window length and a label. */
public final class AttributionWindow {
    /** Four hours and an empty label. */
    public AttributionWindow() { this.windowSeconds = 60 * 60 * 4; this.label = ""; }

    /**
     * The no-argument constructor sets 60 * 60 * 4 = 14400 seconds here.
     */
    public final double windowSeconds;
    public final String label;

    public AttributionWindow(double windowSeconds, String label) {
        this.windowSeconds = windowSeconds;
        this.label = label;
    }
}
