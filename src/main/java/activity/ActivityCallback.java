package activity;

import android.app.Activity;

/** Told of an activity's events. */
public interface ActivityCallback {
    void onActivityEvent(Activity activity, Object event);
}
