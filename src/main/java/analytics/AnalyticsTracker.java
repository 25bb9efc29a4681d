package analytics;

import app.callbacks.Transformer;

import com.calvomex.insights.classes.EventManager;

import kotlin.Unit;

/** Tracks named events through EventManager and reports the server's acceptance to a callback. */
public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    /** Posts the event in the background; the callback later gets Boolean.TRUE if the server accepted it. */
    public void track(String name, Transformer callback) {
        new EventManager().postEventInternal(name, "", "track", "", EventManager.getAppContext(), null, ok -> {
            callback.transform(ok);
            return Unit.INSTANCE;
        });
    }
}
