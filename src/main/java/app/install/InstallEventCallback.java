/*
 * Handles the acceptance result of a posted event. Only Boolean.TRUE sets the persistent
 * install-success flag and logs under the data's tag; false, null or any other value leaves the
 * flag as it was, and Unit is always returned.
 */
package app.install;

import android.util.Log;

import app.callbacks.Transformer;

import kotlin.Unit;

import prefs.PrefsHelper;

import sdk.InstallReferrerData;

/** Result of tracking "Mobile App Installed": on success marks the install as captured. */
public final class InstallEventCallback implements Transformer {
    public final InstallReferrerData data;
    public final int variant;

    public InstallEventCallback(InstallReferrerData data, int variant) {
        this.data = data;
        this.variant = variant;
    }

    @Override
    public Object transform(Object success) {
        if (Boolean.TRUE.equals(success)) {
            PrefsHelper.putBoolean("app_install_success_new_calvomex", true);
            // The tag is held as an Object and cast here, so a non-String tag throws
            // ClassCastException, but only after the flag is already stored.
            Log.d((String) data.logTag, "App installed event captured");
        }
        return Unit.INSTANCE;
    }
}
