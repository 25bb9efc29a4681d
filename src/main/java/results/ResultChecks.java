package results;

import kotlin.ResultKt;

/** Checks on the result a coroutine step resumes with. */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** Throws the failure's exception when the result is a failed kotlin.Result. */
    public static void throwIfFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
