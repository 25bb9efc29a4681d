/*
 * A request that runs its context callback when started and remembers that it ran, so a queue's
 * processPending skips it afterwards.
 */
package requests;

import android.content.Context;
import items.RequestItem;
import java.util.function.Consumer;

/** A request whose work runs with the queue's context when it starts. */
public class PendingRequest implements RequestItem {
    public final Object key;
    private final Consumer<Context> work;
    private volatile boolean started;

    public PendingRequest(Object key, Consumer<Context> work) {
        this.key = key;
        this.work = work;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public void start(Context context) {
        // The flag is set before the work, so work that throws is not run again.
        started = true;
        work.accept(context);
    }

    @Override
    public boolean isStarted() {
        return started;
    }
}
