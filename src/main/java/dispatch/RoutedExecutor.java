package dispatch;

import app.mainthread.MainThreadExecutor;
import java.util.concurrent.Executor;

/** Kind 1 runs tasks on the main thread; any other kind on the shared worker pool. */
public final class RoutedExecutor implements Executor {
    public final int kind;

    public RoutedExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable r) {
        if (kind == 1) {
            MainThreadExecutor.getInstance().post(r);
        } else {
            MainThreadExecutor.getInstance().handlerHolder.workers.execute(r);
        }
    }
}
