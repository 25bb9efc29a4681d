package exif;

import android.media.ExifInterface;
import java.io.IOException;
import java.io.InputStream;

/** Reads the EXIF orientation of an image. */
public class ExifReader {
    private final ExifInterface exif;

    public ExifReader(InputStream stream) throws IOException {
        exif = new ExifInterface(stream);
    }

    /** The EXIF rotation in clockwise degrees (90, 180, 270); any other orientation gives 0. */
    public int rotationDegrees() {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
