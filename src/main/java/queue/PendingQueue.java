package queue;

import android.content.Context;
import events.ItemState;
import events.QueueItem;
import items.RequestItem;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Requests and events that start with the queue's context once the queue has started; guard with lock. */
public class PendingQueue {
    public final Object lock = new Object();
    public volatile boolean started;
    public volatile Context context;
    public final List<QueueItem> items = new ArrayList<>();
    public final List<RequestItem> requests = new ArrayList<>();
    public final Set<Object> keys = new HashSet<>();

    public void track(Object key) {
        keys.add(key);
    }

    public void enqueue(QueueItem item) {
        items.add(item);
    }

    /** Starts the requests and items still waiting (queued before the queue started). */
    public void processPending() {
        synchronized (lock) {
            for (RequestItem request : requests) {
                if (!request.isStarted()) {
                    request.start(context);
                }
            }
            for (QueueItem item : items) {
                if (!item.isStarted()) {
                    item.start(context);
                }
            }
        }
    }

    /** Re-reads every item's state and drops the finished ones (state 2). */
    public void updateState() {
        synchronized (lock) {
            items.removeIf(item -> {
                if (!(item instanceof ItemState state)) {
                    return false;
                }
                state.refresh();
                return state.getState() == 2;
            });
        }
    }
}
