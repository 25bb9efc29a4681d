package async;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Shared dispatchers. */
public final class DispatchPools {
    /** Background pool for blocking work (database, network). */
    public static final CoroutineDispatcher BACKGROUND = Dispatchers.getIO();

    private DispatchPools() {
    }
}
