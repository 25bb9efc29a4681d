package suspension;

import continuation.ResumeHandle;

/** Base of coroutine bodies: create binds a fresh copy to a completion, invokeSuspend runs it. */
public abstract class SuspendLambdaBase implements ResumeHandle {
    public final int arity;
    public final ResumeHandle completion;

    protected SuspendLambdaBase(int arity, ResumeHandle completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public abstract ResumeHandle create(Object value, ResumeHandle completion);

    public abstract Object invokeSuspend(Object result);
}
