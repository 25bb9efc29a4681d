/*
 * Posts runnables to the Android main thread through a process-wide singleton whose handler is
 * created lazily on the first post. getInstance and post both use double-checked locking over
 * volatile fields, so the instance and the handler are each built at most once even when first
 * calls race.
 */
package app.mainthread;

import android.os.Looper;

import dispatch.RoutedExecutor;

import executor.TaskRunner;

public final class MainThreadExecutor extends TaskRunner {
    public final MainThreadHandlerHolder handlerHolder = new MainThreadHandlerHolder();
    public static final RoutedExecutor mainThreadExecutor = new RoutedExecutor(1);
    public static volatile MainThreadExecutor instance;

    /**
     * The unlocked read returns quickly once the instance is set; the second check inside the lock
     * stops two racing threads from both constructing one.
     */
    public static MainThreadExecutor getInstance() {
        MainThreadExecutor mainThreadExecutor = instance;
        if (mainThreadExecutor != null) {
            return mainThreadExecutor;
        }
        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = new MainThreadExecutor();
            }
        }
        return instance;
    }

    public final void post(Runnable runnable) {
        MainThreadHandlerHolder mainThreadHandlerHolder = this.handlerHolder;
        if (mainThreadHandlerHolder.mainHandler == null) {
            synchronized (mainThreadHandlerHolder.lock) {
                if (mainThreadHandlerHolder.mainHandler == null) {
                    mainThreadHandlerHolder.mainHandler = MainThreadHandlerHolder.createHandler(Looper.getMainLooper());
                }
            }
        }
        mainThreadHandlerHolder.mainHandler.post(runnable);
    }
}
