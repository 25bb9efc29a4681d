package background.tasks;

/** Identifies a media period that event times are taken for. */
public class PeriodKey {
    public final Object uid;

    public PeriodKey(Object uid) {
        this.uid = uid;
    }
}
