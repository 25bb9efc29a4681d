/*
 * A queue item that reads its state from an int supplier and runs a context callback when started.
 * A queue's updateState calls refresh and drops the item once the supplier reports 2.
 */
package requests;

import android.content.Context;
import events.ItemState;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

/** A named event: its state is re-read from a status source; its work runs when it starts. */
public class PendingEvent implements ItemState {
    public final String name;
    private final IntSupplier status;
    private final Consumer<Context> work;
    private volatile int state;
    private volatile boolean started;

    public PendingEvent(String name, IntSupplier status, Consumer<Context> work) {
        this.name = name;
        this.status = status;
        this.work = work;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void refresh() {
        // state stays 0 until the first refresh, and only this method changes it.
        state = status.getAsInt();
    }

    @Override
    public void start(Context context) {
        // The flag is set before the work runs, so work that throws still counts as started and
        // processPending will not run it again.
        started = true;
        work.accept(context);
    }

    @Override
    public boolean isStarted() {
        return started;
    }
}
