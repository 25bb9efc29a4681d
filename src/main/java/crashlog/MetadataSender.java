package crashlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Writes metadata lists; keeps the last list written under each name. */
public class MetadataSender {
    public final Map<String, List<String>> written = new ConcurrentHashMap<>();

    public void send(String name, List<String> values) {
        written.put(name, new ArrayList<>(values));
    }
}
