/*
 * Creates daemon threads numbered from 1; as daemons they do not keep the JVM alive.
 */
package threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads named "worker-1", "worker-2", ... */
public final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet keeps the numbers unique when threads are created concurrently.
        Thread t = new Thread(r, "worker-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
