package analytics;

import session.SessionController;

/** An analytics action of a kind. */
public class EventAction implements SessionController.Action {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
