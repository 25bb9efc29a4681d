package cleanup;

/** Cleanup work; RunnableTask kind 13 runs it and reports the outcome. */
public interface CleanupTask {
    void perform() throws Exception;
}
