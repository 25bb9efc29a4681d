package store;

import crashlog.MetadataSender;
import java.util.concurrent.atomic.AtomicMarkableReference;
import workers.SharedPreferenceHolder;

/**
 * The user id (marked while not yet written), the workers that write it, the MetadataSender it is
 * written through and the name it is written under.
 */
public class UserIdentifierStore {
    /** An AtomicMarkableReference of String. */
    public Object userIdReference = new AtomicMarkableReference<String>(null, false);
    /** A SharedPreferenceHolder. */
    public Object workers;
    /** A MetadataSender. */
    public Object target;
    /** A String. */
    public Object name;

    public UserIdentifierStore(String name, MetadataSender target, SharedPreferenceHolder workers) {
        this.name = name;
        this.target = target;
        this.workers = workers;
    }
}
