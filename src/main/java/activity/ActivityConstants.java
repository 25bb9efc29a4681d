package activity;

/** Activity settings. */
public final class ActivityConstants {
    /** Mode read before an activity listener is registered; nothing in this code sets it. */
    public static int mode;

    private ActivityConstants() {
    }
}
