package async;

import kotlinx.coroutines.CoroutineDispatcher;

/** Scope whose tasks run on one dispatcher. */
public final class TaskScope {
    public final CoroutineDispatcher dispatcher;

    public TaskScope(CoroutineDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
