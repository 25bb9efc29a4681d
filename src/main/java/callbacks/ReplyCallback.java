package callbacks;

import java.util.function.Consumer;
import maps.GoogleMapsTileRequest;

/** Reply to a channel message; kind 15 (the one used) hands the answer to its GoogleMapsTileRequest. */
public class ReplyCallback implements Consumer<Object> {
    public final Object worker;
    public final int kind;
    public final String channel;

    public ReplyCallback(Object worker, int kind, String channel) {
        this.worker = worker;
        this.kind = kind;
        this.channel = channel;
    }

    @Override
    public void accept(Object answer) {
        ((GoogleMapsTileRequest) worker).reply = answer;
    }
}
