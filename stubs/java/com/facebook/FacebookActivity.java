// Stand-in for the social SDK's activity: an Activity whose field a registers listeners.
package com.facebook;

import android.app.Activity;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Activity with a listener registry in {@link #a}. */
public class FacebookActivity extends Activity {
    public final Listeners a = new Listeners();

    /** Registered listeners, in order. */
    public static class Listeners {
        public final List<Object> registered = new CopyOnWriteArrayList<>();

        /** Registers the listener. */
        public void a(Object listener) {
            registered.add(listener);
        }
    }
}
