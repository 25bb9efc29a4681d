/*
 * Unit tests, run without Robolectric, of RunnableTask kinds on plain Java targets: playback
 * timelines, crash metadata and user ids, result callbacks and message senders, job scheduling,
 * and completion of task sources. Each test calls the run helper and then reads the fields the
 * target exposes. The user-id test also waits on the preference holder's worker so the
 * asynchronous write is visible before it checks it.
 */
package background.tasks;

import static org.junit.Assert.*;

import bridge.MessageSender;
import com.google.android.gms.tasks.TaskCompletionSource;
import crash.CrashReportManager;
import crash.CrashReportWorker;
import crashlog.MetadataSender;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jobs.JobRequest;
import jobs.JobSchedulerHolder;
import media.FixedTimeline;
import org.junit.Test;
import priority.JobPriority;
import registry.AppRegistry;
import results.ResultCallback;
import sdk.FirebaseAppHandle;
import startup.BackgroundInitTask;
import store.UserIdentifierStore;
import workers.SharedPreferenceHolder;

public class RunnableTaskTest {
    static void run(Object t, int k, Object p) {
        new RunnableTask(t, k, p).run();
    }

    @Test
    public void timeline() {
        PlaybackController c = new PlaybackController();
        List<String> seen = new ArrayList<>();
        c.listener = (d, s, u) -> seen.add(d + " " + s + " " + u);
        FixedTimeline live = new FixedTimeline(FixedTimeline.UNKNOWN);
        // A timeline of UNKNOWN duration marks the controller unbounded and prepared with mode 7,
        // and makes no listener call, as the single entry in seen later shows.
        run(c, 0, live);
        assertSame(live, c.timeline);
        assertTrue(c.unbounded && c.prepared);
        assertEquals(7, c.mode);
        c.streamInfo = "icy";
        // With stream info set, a 5 us timeline reports (5, true, false) to the listener once; the
        // stored timeline keeps an UNKNOWN duration while durationUs takes 5 and mode becomes 1.
        run(c, 0, new FixedTimeline(5));
        assertEquals(List.of("5 true false"), seen);
        assertEquals(FixedTimeline.UNKNOWN, c.timeline.durationUs());
        assertEquals(5, c.durationUs);
        assertEquals(1, c.mode);
    }

    @Test
    public void crashValueAndUserId() throws Exception {
        CrashReportManager m = new CrashReportManager();
        CrashReportWorker w = new CrashReportWorker(m);
        run(m, 1, "v");
        assertEquals("v", m.value);
        MetadataSender s = new MetadataSender();
        SharedPreferenceHolder h = new SharedPreferenceHolder();
        m.identifierStore = new UserIdentifierStore("uid", s, h);
        // A leading space plus 1030 characters: the stored id comes back without the space and cut
        // to 1024 characters.
        String id = " " + "x".repeat(1030);
        for (int i = 0; i < 2; i++) {
            run(w, 3, id);
            // Submitting an empty job and waiting for it ensures the write queued earlier on that
            // worker has finished.
            h.worker.submit(() -> { }).get(5, TimeUnit.SECONDS);
            // Repeating the same id writes nothing, so only the first round finds an entry to
            // remove.
            assertEquals(i == 0 ? List.of("x".repeat(1024)) : null, s.written.remove("uid"));
        }
        // Shutting the worker down is safe here because kind 7 writes to the sender directly, not
        // through it.
        h.worker.shutdown();
        run(m.identifierStore, 7, List.of("a"));
        assertEquals(List.of("a"), s.written.get("uid"));
    }

    @Test
    public void resultAndMessages() {
        ResultCallback r = new ResultCallback();
        run(r, 6, "r");
        assertTrue(r.delivered);
        assertEquals("r", r.value);
        MessageSender m = new MessageSender();
        // The sender records the whole list as one message.
        run(m, 14, new ArrayList<>(List.of("a", 1)));
        assertEquals(List.of(List.of("a", 1)), m.sent);
    }

    @Test
    public void scheduling() {
        List<JobSchedulerHolder.Scheduler.Scheduled> done = JobSchedulerHolder.getInstance().scheduler.scheduled;
        done.clear();
        BackgroundInitTask t = new BackgroundInitTask();
        // The invalid "bad" request must still count the latch down but schedule nothing; the
        // JobRequest is scheduled once, with its priority raised to HIGHEST.
        for (Object req : new Object[] {"bad", new JobRequest("n", JobPriority.DEFAULT)}) {
            t.registry.request = req;
            CountDownLatch l = new CountDownLatch(1);
            run(t, 11, l);
            assertEquals(0, l.getCount());
        }
        assertEquals(1, done.size());
        var s = done.get(0);
        assertEquals("n", s.job().name);
        assertEquals(JobPriority.HIGHEST, s.job().priority);
        // The scheduler is a singleton shared across tests, so its list is cleared before and
        // after.
        done.clear();
    }

    @Test
    public void completion() {
        AppRegistry.instances.clear();
        AppRegistry.instances.put("a", new FirebaseAppHandle("a"));
        TaskCompletionSource<Object> h = new TaskCompletionSource<>();
        // Kind 12 removes app "a" from the registry and succeeds; a second call for the now
        // missing name fails the source with IllegalStateException.
        run("a", 12, h);
        assertTrue(h.getTask().isSuccessful() && AppRegistry.instances.isEmpty());
        h = new TaskCompletionSource<>();
        run("a", 12, h);
        assertTrue(h.getTask().getException() instanceof IllegalStateException);
        boolean[] ran = {false};
        h = new TaskCompletionSource<>();
        // Kind 13 runs the cleanup task and succeeds, or fails the source with the exact exception
        // it threw.
        run((cleanup.CleanupTask) () -> ran[0] = true, 13, h);
        assertTrue(ran[0] && h.getTask().isSuccessful());
        Exception e = new Exception();
        h = new TaskCompletionSource<>();
        run((cleanup.CleanupTask) () -> { throw e; }, 13, h);
        assertSame(e, h.getTask().getException());
    }
}
