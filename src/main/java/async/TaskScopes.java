package async;

import android.util.Log;

import callbacks.BinaryFunction;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** Creates scopes and launches coroutine bodies on them. */
public final class TaskScopes {
    private TaskScopes() {
    }

    public static TaskScope create(CoroutineDispatcher dispatcher) {
        return new TaskScope(dispatcher);
    }

    /** Runs block.invoke(scope, null) on the scope's dispatcher; a failure inside is logged. */
    public static void launch(TaskScope scope, BinaryFunction block) {
        scope.dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            try {
                block.invoke(scope, null);
            } catch (Exception e) {
                Log.e("TaskScopes", "Task failed", e);
            }
        });
    }
}
