/*
 * Fixed lookup from format id to encoder.
 */
package formats;

import android.graphics.Bitmap;
import encoders.ImageFormatEncoder;
import java.util.Map;

/** The encoders by format id: 0 JPEG, 1 PNG, 2 WEBP. */
public final class ImageFormatRegistry {
    private ImageFormatRegistry() {
    }

    /**
     * Map.of is unmodifiable, and get with any id other than 0, 1 or 2 returns null.
     */
    public static final Map<Integer, ImageFormatEncoder> encoders = Map.of(
        0, new ImageFormatEncoder(Bitmap.CompressFormat.JPEG),
        1, new ImageFormatEncoder(Bitmap.CompressFormat.PNG),
        2, new ImageFormatEncoder(Bitmap.CompressFormat.WEBP));
}
