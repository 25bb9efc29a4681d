package items;

import android.content.Context;

/** A queued request: its key, started with the queue's context. */
public interface RequestItem {
    Object getKey();

    void start(Context context);

    boolean isStarted();
}
