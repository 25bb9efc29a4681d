package logging;

/** Log of the image encoder. */
public final class ImageLog {
    private ImageLog() {
    }

    public static void log(String message) {
        android.util.Log.i("ImageLog", message);
    }
}
