package data;

import java.util.LinkedHashMap;
import java.util.Map;

/** A key/value settings map; values may be nested Settings. */
public class Settings {
    final Map<String, Object> values = new LinkedHashMap<>();

    /** The String stored under key, or def when there is none. */
    public String getString(String key, String def) {
        return values.get(key) instanceof String s ? s : def;
    }

    /** The nested Settings under key; when absent, an empty Settings if orEmpty, else null. */
    public Settings getSettings(String key, boolean orEmpty) {
        if (values.get(key) instanceof Settings s) return s;
        return orEmpty ? new Settings() : null;
    }
}
