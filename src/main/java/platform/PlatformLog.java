/*
 * Writes an info-level message to the Android log under a given tag.
 */
package platform;

import android.util.Log;

/** Info logging. */
public final class PlatformLog {
    private PlatformLog() {
    }

    public static void write(String tag, String message) {
        Log.i(tag, message);
    }
}
