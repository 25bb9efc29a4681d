package activity;

import android.app.Activity;
import java.util.function.Consumer;

/** Listener registered on an activity: passes each event with the activity to the callback. */
public class ActivityListener implements Consumer<Object> {
    public final ActivityCallback callback;
    public final Activity activity;

    public ActivityListener(ActivityCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void accept(Object event) {
        callback.onActivityEvent(activity, event);
    }
}
