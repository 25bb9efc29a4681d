// Stand-in for the Flutter messaging plugin's background service: queues intents for the background isolate.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Background message service; {@link #i} is its queue for the background isolate. */
public class FlutterFirebaseMessagingBackgroundService {
    public static final IsolateQueue i = new IsolateQueue();

    /** Intents waiting for the background isolate. */
    public static class IsolateQueue {
        public final List<Intent> queue = new CopyOnWriteArrayList<>();

        /** Queues the intent, then counts the latch down. */
        public void i(Intent intent, CountDownLatch latch) {
            queue.add(intent);
            latch.countDown();
        }
    }
}
