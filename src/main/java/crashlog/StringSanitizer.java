package crashlog;

/** Cleans values before they are stored. */
public final class StringSanitizer {
    private StringSanitizer() {
    }

    /** The text trimmed and cut to max characters; null stays null. */
    public static String sanitize(int max, String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.length() > max ? trimmed.substring(0, max) : trimmed;
    }
}
