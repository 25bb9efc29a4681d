package callbacks;

import crashlog.MetadataSender;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicMarkableReference;
import store.UserIdentifierStore;

/** Store work run on the store's worker; kind 1 writes the marked user id. */
public class StoreCallback implements Runnable {
    public final UserIdentifierStore store;
    public final int kind;

    public StoreCallback(UserIdentifierStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (kind != 1) {
            return;
        }
        AtomicMarkableReference<String> ref = (AtomicMarkableReference<String>) store.userIdReference;
        String id;
        // Takes the id and clears the mark together, so each change is written once.
        synchronized (ref) {
            boolean[] marked = new boolean[1];
            id = ref.get(marked);
            if (!marked[0]) {
                return;
            }
            ref.set(id, false);
        }
        ((MetadataSender) store.target).send((String) store.name, Collections.singletonList(id));
    }
}
