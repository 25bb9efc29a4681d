package workers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the single-thread worker that stored values are written on. */
public class SharedPreferenceHolder {
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
}
