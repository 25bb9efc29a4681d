package events;

/** A named queue item with a state: 1 ready to start, 2 finished (dropped), others wait. */
public interface ItemState extends QueueItem {
    String getName();

    int getState();

    /** Re-reads the state. */
    void refresh();
}
