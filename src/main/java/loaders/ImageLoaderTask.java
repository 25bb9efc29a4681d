package loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;

/** Loads the image at a uri through a context's content resolver. */
public class ImageLoaderTask {
    public final Uri uri;
    public Context context;
    public BitmapFactory.Options options;
    public Bitmap image;

    public ImageLoaderTask(Uri uri) {
        this.uri = uri;
    }

    /** Decodes the image with the options (null when it cannot be decoded). */
    public void load(Context context, BitmapFactory.Options options) throws IOException {
        this.context = context;
        this.options = options;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            image = BitmapFactory.decodeStream(in, null, options);
        }
    }
}
