package startup;

/** Startup work that schedules the registry's job in the background. */
public class BackgroundInitTask {

    /** Holds the job request (a jobs.JobRequest). */
    public static class Registry {
        public Object request;
    }

    public Registry registry = new Registry();
}
