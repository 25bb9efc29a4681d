package events;

import android.content.Context;

/** An item of a PendingQueue: started with the queue's context. */
public interface QueueItem {
    void start(Context context);

    boolean isStarted();
}
