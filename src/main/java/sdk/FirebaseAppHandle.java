package sdk;

import registry.AppRegistry;

/** A named app instance kept in AppRegistry. */
public class FirebaseAppHandle {
    public final String name;

    public FirebaseAppHandle(String name) {
        this.name = name;
    }

    /** The registered app of that name; IllegalStateException when there is none. */
    public static FirebaseAppHandle getInstance(String name) {
        FirebaseAppHandle app = AppRegistry.instances.get(name);
        if (app == null) {
            throw new IllegalStateException("No app named " + name);
        }
        return app;
    }

    /** Removes this app from the registry. */
    public void delete() {
        AppRegistry.instances.remove(name, this);
    }
}
