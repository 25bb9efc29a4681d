package debug;

/** Debug switches of the image encoder. */
public final class ImageDebugFlags {
    private ImageDebugFlags() {
    }

    /** When true, encoding failures print their stack trace. */
    public static boolean showLog;
}
