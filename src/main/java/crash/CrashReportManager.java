/*
 * Holds crash report state that other classes fill in: a value with its flag, custom keys, the
 * exceptions recorded and the user id store read by StoreCallback. Nothing is sent from here; each
 * mutator only stores its arguments.
 */
package crash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import store.UserIdentifierStore;

/** Crash report state: a value, custom keys, recorded exceptions and the user id store. */
public class CrashReportManager {

    /** Settings an exception is recorded under. */
    public static class SettingsProvider {
    }

    /** One recorded exception. */
    public record Recorded(SettingsProvider provider, Thread thread, Throwable error, boolean onDemand) {
    }

    public String value;
    public boolean valueFlag;
    /**
     * The synchronized wrapper allows puts from several threads, and putting an existing key
     * replaces its value.
     */
    public final Map<String, String> keys = Collections.synchronizedMap(new HashMap<>());
    /**
     * Iterating needs a lock on the list itself, as with any synchronizedList.
     */
    public final List<Recorded> recorded = Collections.synchronizedList(new ArrayList<>());
    public SettingsProvider settingsProvider;
    public UserIdentifierStore identifierStore;

    public void setValue(String value, boolean flag) {
        this.value = value;
        this.valueFlag = flag;
    }

    public void putKey(String key, String value) {
        keys.put(key, value);
    }

    public void recordException(SettingsProvider provider, Thread thread, Throwable error, boolean onDemand) {
        // Each call appends one entry in call order, duplicates included.
        recorded.add(new Recorded(provider, thread, error, onDemand));
    }
}
