/*
 * A Kotlin suspend lambda of two arguments (the scope and the completion) that posts the install
 * event once. invoke builds a fresh copy bound to the same sender through create and runs its body
 * at once. The body never suspends, so it finishes in a single step.
 */
package app.install;

import com.calvomex.insights.classes.EventManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/** Coroutine body of InstallEventSender.launchInstallEvent: posts the install event. */
public final class InstallEventTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final InstallEventSender sender;

    public InstallEventTask(InstallEventSender sender, Continuation completion) {
        // Arity 2 matches the Function2 shape (scope, continuation) that the coroutine machinery
        // calls.
        super(2, completion);
        this.sender = sender;
    }

    @Override
    public Continuation create(Object obj, Continuation completion) {
        return new InstallEventTask(sender, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // A new instance for each call keeps every run's continuation state separate while sharing
        // the one sender.
        return ((InstallEventTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed Result passed in is rethrown here, before any event is stored or posted.
        ResultKt.throwOnFailure(result);
        // No result callback is given, so the server's answer is only logged on failure. The local
        // row is written on this coroutine's thread before posting is queued.
        new EventManager().postEventInternal("Mobile App Installed", "", "install", "", sender.context, null);
        return Unit.INSTANCE;
    }
}
