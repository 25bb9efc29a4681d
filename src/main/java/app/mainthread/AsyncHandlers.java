package app.mainthread;

import android.os.Handler;
import android.os.Looper;

/** Asynchronous handlers (API 28+). */
public final class AsyncHandlers {
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
