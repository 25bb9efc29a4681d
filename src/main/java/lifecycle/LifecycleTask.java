package lifecycle;

import android.content.Context;
import android.graphics.BitmapFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import loaders.ImageLoaderTask;

/** Loads images for a host with its decode options; loaded tasks wait in the state's pending list. */
public class LifecycleTask {
    public final State state = new State();
    public final Host host;
    public final BitmapFactory.Options options;

    public LifecycleTask(Host host, BitmapFactory.Options options) {
        this.host = host;
        this.options = options;
    }

    /** The host whose context loads the images. */
    public static class Host {
        public final Context context;

        public Host(Context context) {
            this.context = context;
        }
    }

    /** Open or closed, and the loaded tasks waiting to be used. */
    public static class State {
        public volatile boolean closed;
        private final List<ImageLoaderTask> pending = new CopyOnWriteArrayList<>();

        public boolean isClosed() {
            return closed;
        }

        public List<ImageLoaderTask> pending() {
            return pending;
        }
    }
}
