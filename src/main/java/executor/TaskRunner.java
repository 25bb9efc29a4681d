package executor;

/** Base class of the main-thread task classes. */
public abstract class TaskRunner {
}
