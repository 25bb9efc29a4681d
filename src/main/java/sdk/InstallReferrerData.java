/*
 * Reacts to the install-referrer client's setup result. On any response other than OK, it logs the
 * code and stops. On OK, it casts the stored context, initializes the event manager's shared
 * preferences, gets the app database, and launches InstallReferrerCoroutine on an IO-dispatcher
 * scope with this listener and the database. A disconnect is only logged. The fields are typed
 * Object, so logTag must be a String and context a Context, or the casts throw when a callback
 * runs.
 */
package sdk;

import android.content.Context;
import android.util.Log;

import app.install.InstallReferrerCoroutine;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Install-referrer listener: once the client is set up it starts the install coroutine in the background. */
public final class InstallReferrerData implements InstallReferrerStateListener {
    public final Object client;
    public final Object context;
    public final Object logTag;

    public InstallReferrerData(Object client, Object context, Object logTag) {
        this.client = client;
        this.context = context;
        this.logTag = logTag;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
            Log.d((String) logTag, "Install referrer setup failed, response code " + responseCode);
            return;
        }
        Context ctx = (Context) context;
        new EventManager().initializeSharePreference(ctx);
        // The database reaches the coroutine inside this mutable holder.
        Ref.ObjectRef databaseHolder = new Ref.ObjectRef();
        databaseHolder.element = AppDatabase.getInstance(ctx);
        // A new scope is made on each call, and this listener keeps no reference to it, so nothing
        // here cancels the coroutine.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new InstallReferrerCoroutine(this, databaseHolder, null));
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.d((String) logTag, "Install referrer service disconnected");
    }
}
