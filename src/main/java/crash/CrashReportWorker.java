package crash;

import java.util.concurrent.atomic.AtomicInteger;

/** Works for a CrashReportManager and counts on-demand exceptions. */
public class CrashReportWorker {

    /** On-demand exception counts; each field holds an AtomicInteger. */
    public static class Counters {
        public Object recorded = new AtomicInteger();
        public Object dropped = new AtomicInteger();
    }

    public CrashReportManager manager;
    public Counters counters = new Counters();

    public CrashReportWorker(CrashReportManager manager) {
        this.manager = manager;
    }
}
