package completion;

/** Receives a task's outcome: a result or an exception. */
public class TaskCompletionHandler {
    public Object result;
    public Exception exception;
    public boolean complete;

    public void setResult(Object result) {
        this.result = result;
        complete = true;
    }

    public void setException(Exception exception) {
        this.exception = exception;
        complete = true;
    }
}
