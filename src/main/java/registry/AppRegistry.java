/*
 * Holds the registered app handles in one static map, keyed by name.
 */
package registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import sdk.FirebaseAppHandle;

/** The app instances by name. */
public final class AppRegistry {
    private AppRegistry() {
    }

    public static final Map<String, FirebaseAppHandle> instances = new ConcurrentHashMap<>();
}
