package jobs;

import priority.JobPriority;

/** A job to schedule: a name and a priority. */
public class JobRequest {
    public final String name;
    public final JobPriority priority;

    public JobRequest(String name, JobPriority priority) {
        this.name = name;
        this.priority = priority;
    }

    /** A copy of this request with the given priority. */
    public JobRequest withPriority(JobPriority priority) {
        return new JobRequest(name, priority);
    }
}
