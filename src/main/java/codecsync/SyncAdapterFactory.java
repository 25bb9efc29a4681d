/*
 * Builds decoders that work in synchronous mode. No callback is set, so the caller dequeues input
 * and output buffers from the codec itself.
 */
package codecsync;

import android.media.MediaCodec;

import java.io.IOException;

import mediacodec.AdapterConfig;
import mediacodec.AdapterFactory;
import mediacodec.CodecAdapter;

/** Creates synchronous adapters: the caller polls the decoder's buffers itself. */
public final class SyncAdapterFactory implements AdapterFactory {
    public final int kind;

    public SyncAdapterFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public CodecAdapter createAdapter(AdapterConfig config) throws IOException {
        // An IOException from a missing decoder for the MIME type goes straight to the caller.
        return new SyncAdapter(MediaCodec.createDecoderByType(config.format.sampleMimeType));
    }

    /** Synchronous adapter: just the decoder. */
    public static final class SyncAdapter implements CodecAdapter {
        private final MediaCodec codec;

        public SyncAdapter(MediaCodec codec) {
            this.codec = codec;
        }

        @Override
        public MediaCodec getCodec() {
            return codec;
        }
    }
}
