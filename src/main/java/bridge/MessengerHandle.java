package bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

/** In-process messenger: the host registers a handler per channel; a message's answer goes to its reply. */
public class MessengerHandle {
    public final Map<String, Function<Object, Object>> handlers = new ConcurrentHashMap<>();

    /** Gives the message to the channel's handler and its answer (null without a handler) to the reply. */
    public void send(String channel, Object message, Consumer<Object> reply) {
        Function<Object, Object> handler = handlers.get(channel);
        Object answer = handler == null ? null : handler.apply(message);
        if (reply != null) {
            reply.accept(answer);
        }
    }
}
