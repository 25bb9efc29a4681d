package results;

/** Receives a result; keeps the value delivered. */
public class ResultCallback {
    /** Another ResultCallback that results may be passed on to. */
    public Object delegate;
    public Object value;
    public boolean delivered;

    public void deliver(Object value) {
        this.value = value;
        delivered = true;
    }
}
