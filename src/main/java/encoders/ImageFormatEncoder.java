/*
 * Re-encodes image bytes to a fixed compress format in four steps: decode, rotate, scale and
 * compress. ImageFormatRegistry keeps one instance per format id.
 */
package encoders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import java.io.IOException;
import java.io.OutputStream;

/** Re-encodes image bytes to one compress format. */
public class ImageFormatEncoder {
    public final Bitmap.CompressFormat format;

    public ImageFormatEncoder(Bitmap.CompressFormat format) {
        this.format = format;
    }

    /** Decodes (sampled by inSampleSize), rotates by degrees, scales to width x height and compresses to out. */
    public void encode(Context context, byte[] bytes, OutputStream out, int width, int height, int quality,
                       int rotation, boolean hasAlpha, int sampling) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For example, a value of 2 decodes at half the width and height.
        options.inSampleSize = sampling;
        // RGB_565 uses two bytes per pixel and drops alpha; ARGB_8888 keeps it.
        options.inPreferredConfig = hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // BitmapFactory returns null for bytes it cannot decode.
        if (bitmap == null) {
            throw new IOException("Cannot decode image");
        }
        // Multiples of 360, including 0 and -720, skip rotation; -90 turns counterclockwise.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Scaling comes after rotation, so width and height apply to the rotated image; a
        // 4000x3000 image turned 90 degrees is 3000x4000 before scaling. The aspect ratio is not
        // kept.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // PNG is lossless, so quality has no effect there.
        bitmap.compress(format, quality, out);
    }
}
