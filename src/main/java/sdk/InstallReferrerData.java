package sdk;

import android.content.Context;
import android.util.Log;

import app.install.InstallReferrerCoroutine;

import async.DispatchPools;
import async.TaskScopes;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;

import support.ObjectHolder;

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
        ObjectHolder databaseHolder = new ObjectHolder();
        databaseHolder.value = AppDatabase.getInstance(ctx);
        TaskScopes.launch(TaskScopes.create(DispatchPools.BACKGROUND), new InstallReferrerCoroutine(this, databaseHolder, null));
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.d((String) logTag, "Install referrer service disconnected");
    }
}
