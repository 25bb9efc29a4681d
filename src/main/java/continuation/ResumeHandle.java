package continuation;

/** A coroutine step that a run can continue with; null where no caller waits for the result. */
public interface ResumeHandle {
}
