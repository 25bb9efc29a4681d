package util;

import android.net.Uri;
import java.net.URI;
import java.net.URISyntaxException;

/** Parsing helpers for settings values. */
public final class ValueParsers {
    /** The text as a Uri, or null when it is not an absolute URI (null, empty, no scheme, bad syntax). */
    public static Uri uriOrNull(String text) {
        if (text == null) return null;
        try {
            if (new URI(text).getScheme() == null) return null;
        } catch (URISyntaxException e) {
            return null;
        }
        return Uri.parse(text);
    }

    /** A Number as its double, a numeric String parsed, anything else (NaN, infinities too) the fallback. */
    public static Double doubleOr(Object value, Double fallback) {
        double d;
        if (value instanceof Number n) d = n.doubleValue();
        else if (value instanceof String s) {
            try {
                d = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        } else return fallback;
        return Double.isFinite(d) ? Double.valueOf(d) : fallback;
    }
}
