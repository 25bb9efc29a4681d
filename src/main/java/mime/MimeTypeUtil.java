package mime;

/** Mime type helpers. */
public final class MimeTypeUtil {
    private MimeTypeUtil() {
    }

    /** Track type of a mime type: audio 1, video 2, text 3, otherwise -1. */
    public static int trackTypeOf(String mime) {
        if (mime == null) {
            return -1;
        }
        if (mime.startsWith("audio/")) {
            return 1;
        }
        if (mime.startsWith("video/")) {
            return 2;
        }
        return mime.startsWith("text/") ? 3 : -1;
    }
}
