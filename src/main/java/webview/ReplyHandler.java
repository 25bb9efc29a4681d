package webview;

import java.util.function.Consumer;

/** Reply to a channel message: hands the answer to its listener. */
public class ReplyHandler implements Consumer<Object> {
    public final ResponseListener listener;
    public final int kind;

    public ReplyHandler(ResponseListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void accept(Object answer) {
        listener.onResponse(answer);
    }
}
