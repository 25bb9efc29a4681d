/*
 * Holds a lazily created main-looper handler guarded by its own lock, plus a pool of four worker
 * threads from WorkerThreadFactory that each holder creates on construction. createHandler prefers
 * an asynchronous handler, whose messages are not held back by synchronization barriers, and falls
 * back to an ordinary one.
 */
package app.mainthread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import executor.TaskRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import threads.WorkerThreadFactory;

public final class MainThreadHandlerHolder extends TaskRunner {

    /**
     * Volatile so that a handler published inside the lock is seen by threads that skip the lock.
     */
    public volatile Handler mainHandler;
    public final Object lock;
    public final ExecutorService workers;

    public MainThreadHandlerHolder() {
        this.lock = new Object();
        this.workers = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
    }

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        // before API 28 an asynchronous handler is only reachable through the hidden constructor
        try {
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE)
                    .newInstance(looper, null, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
            return new Handler(looper);
        } catch (IllegalAccessException e) {
            return new Handler(looper);
        } catch (InstantiationException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
