package platform;

import android.os.Build;

/** Platform level and track type names. */
public final class PlatformUtil {
    /** The device's API level; not final so tests can change it. */
    public static int SDK_LEVEL = Build.VERSION.SDK_INT;

    private PlatformUtil() {
    }

    public static String trackTypeName(int type) {
        switch (type) {
            case 1:
                return "audio";
            case 2:
                return "video";
            case 3:
                return "text";
            default:
                return "unknown(" + type + ")";
        }
    }
}
