package app.install;

import async.TaskScope;

import callbacks.BinaryFunction;

import com.calvomex.insights.classes.EventManager;

import continuation.ResumeHandle;

import lang.NoValue;

import results.ResultChecks;

import suspension.SuspendLambdaBase;

/** Coroutine body of InstallEventSender.launchInstallEvent: posts the install event. */
public final class InstallEventTask extends SuspendLambdaBase implements BinaryFunction {
    public final InstallEventSender sender;

    public InstallEventTask(InstallEventSender sender, ResumeHandle completion) {
        super(2, completion);
        this.sender = sender;
    }

    @Override
    public ResumeHandle create(Object obj, ResumeHandle completion) {
        return new InstallEventTask(sender, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((InstallEventTask) create((TaskScope) scope, (ResumeHandle) completion)).invokeSuspend(NoValue.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultChecks.throwIfFailure(result);
        new EventManager().postEventInternal("Mobile App Installed", "", "install", "", sender.context, null);
        return NoValue.INSTANCE;
    }
}
