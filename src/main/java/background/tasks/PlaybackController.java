package background.tasks;

import media.PlaybackTimeline;

/** Playback state that a timeline update (RunnableTask kind 0) fills in. */
public class PlaybackController {

    /** Told of timeline changes once the controller is prepared. */
    public interface Listener {
        void onTimelineChanged(long durationUs, boolean seekable, boolean unbounded);
    }

    public Object streamInfo;
    public PlaybackTimeline timeline;
    public long durationUs;
    public boolean lengthKnown;
    public boolean unbounded;
    public int mode;
    public boolean prepared;
    public Listener listener;

    /** Marks preparation done. */
    public void finishPreparation() {
        prepared = true;
    }
}
