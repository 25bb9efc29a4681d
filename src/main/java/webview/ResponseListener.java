package webview;

/** Keeps the response of a posted message. */
public class ResponseListener {
    public final int kind;
    public volatile Object response;

    public ResponseListener(int kind) {
        this.kind = kind;
    }

    public void onResponse(Object response) {
        this.response = response;
    }
}
