package media;

/** A timeline of one fixed duration; seekable when that duration is known. */
public class FixedTimeline implements PlaybackTimeline {
    /** The duration that means "unknown". */
    public static final long UNKNOWN = -9223372036854775807L;

    private final long durationUs;

    public FixedTimeline(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long durationUs() {
        return durationUs;
    }

    @Override
    public boolean isSeekable() {
        return durationUs != UNKNOWN;
    }
}
