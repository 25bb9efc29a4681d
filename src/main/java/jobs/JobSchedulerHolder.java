package jobs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The process-wide holder of the job scheduler. */
public class JobSchedulerHolder {

    /** Schedules jobs; keeps each scheduled job in order. */
    public static class Scheduler {
        /** One scheduled job and its attempt number. */
        public record Scheduled(JobRequest job, int attempt) {
        }

        public final List<Scheduled> scheduled = new CopyOnWriteArrayList<>();

        public void schedule(JobRequest job, int attempt) {
            scheduled.add(new Scheduled(job, attempt));
        }
    }

    private static final JobSchedulerHolder INSTANCE = new JobSchedulerHolder();

    public Scheduler scheduler = new Scheduler();

    public static JobSchedulerHolder getInstance() {
        return INSTANCE;
    }
}
