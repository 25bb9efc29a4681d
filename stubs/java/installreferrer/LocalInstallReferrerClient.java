// Stand-in for the Play Store install-referrer service: a client that answers with referrer
// details the caller gives it, since the store service it would bind to is not available here.
package installreferrer;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/** Install-referrer client serving the given details. */
public final class LocalInstallReferrerClient extends InstallReferrerClient {
    private final ReferrerDetails details;
    private boolean ready;

    public LocalInstallReferrerClient(ReferrerDetails details) {
        this.details = details;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(InstallReferrerStateListener listener) {
        ready = true;
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public ReferrerDetails getInstallReferrer() {
        return details;
    }
}
