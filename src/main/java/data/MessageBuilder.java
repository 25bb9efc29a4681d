package data;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/** Settings built up key by key and turned into a JSON object. */
public class MessageBuilder extends Settings {
    public static MessageBuilder create() {
        return new MessageBuilder();
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Stores a nested Settings; note the value comes first. */
    public void putObject(Settings value, String key) {
        values.put(key, value);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The entries as JSON, nested Settings as nested objects. */
    public JSONObject build() {
        return toJson(this);
    }

    private static JSONObject toJson(Settings s) {
        Map<String, Object> m = new LinkedHashMap<>();
        s.values.forEach((k, v) -> m.put(k, v instanceof Settings n ? toJson(n) : v));
        return new JSONObject(m);
    }
}
