package media;

/** A playback timeline: its duration and whether it can be sought. */
public interface PlaybackTimeline {
    long durationUs();

    boolean isSeekable();
}
