package mediacodec;

import android.media.MediaCodec;

/** An adapter over one MediaCodec. */
public interface CodecAdapter {
    MediaCodec getCodec();
}
