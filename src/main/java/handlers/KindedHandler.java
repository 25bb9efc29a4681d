package handlers;

import runtime.SessionCounters;
import session.SessionController;

/** An analytics action of a kind, carrying an event time and the session counters. */
public class KindedHandler implements SessionController.Action {
    public final SessionController.Environment.Runtime.Analytics.EventTime time;
    public final SessionCounters counters;
    public final int kind;

    public KindedHandler(SessionController.Environment.Runtime.Analytics.EventTime time, SessionCounters counters, int kind) {
        this.time = time;
        this.counters = counters;
        this.kind = kind;
    }
}
