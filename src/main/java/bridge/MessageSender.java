package bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends message lists; keeps each list sent in order. */
public class MessageSender {
    public final List<List<Object>> sent = new CopyOnWriteArrayList<>();

    public void send(List<Object> messages) {
        sent.add(new ArrayList<>(messages));
    }
}
