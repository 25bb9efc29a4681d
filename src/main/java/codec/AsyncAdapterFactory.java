/*
 * Builds decoders that work in asynchronous mode. createAdapter makes a decoder for the format's
 * MIME type, starts a handler thread of its own and binds the adapter's callback to that thread's
 * looper. The callback then runs on that thread and turns the decoder's reports into two queues of
 * buffer indices and a latest output format, which other threads read.
 */
package codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mediacodec.AdapterConfig;
import mediacodec.AdapterFactory;
import mediacodec.CodecAdapter;

import platform.PlatformLog;
import platform.PlatformUtil;

/** Creates asynchronous adapters: the decoder reports free buffers on a thread of its own. */
public final class AsyncAdapterFactory implements AdapterFactory {
    public final int trackType;

    public AsyncAdapterFactory(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public CodecAdapter createAdapter(AdapterConfig config) throws IOException {
        // The decoder is created first, so an unsupported type throws IOException before any
        // thread has been started.
        MediaCodec codec = MediaCodec.createDecoderByType(config.format.sampleMimeType);
        HandlerThread thread = new HandlerThread("MediaCodecAsyncAdapter:" + PlatformUtil.trackTypeName(trackType));
        // The thread must be running before getLooper, which gives no looper for a thread that has
        // not started.
        thread.start();
        AsyncAdapter adapter = new AsyncAdapter(codec, thread);
        // The callback is attached while the codec is still unconfigured, which MediaCodec
        // requires for asynchronous mode.
        codec.setCallback(adapter.callback, new Handler(thread.getLooper()));
        return adapter;
    }

    /** Asynchronous adapter: queues the buffer indices the decoder reports as available. */
    public static final class AsyncAdapter implements CodecAdapter {
        private final MediaCodec codec;
        public final HandlerThread thread;
        /**
         * The queues are unbounded, so add never blocks the callback thread. Consumers take
         * indices in the order the decoder reported them.
         */
        public final BlockingQueue<Integer> inputBuffers = new LinkedBlockingQueue<>();
        public final BlockingQueue<Integer> outputBuffers = new LinkedBlockingQueue<>();
        /**
         * Volatile because it is written on the callback thread and read from others.
         */
        public volatile MediaFormat outputFormat;

        final MediaCodec.Callback callback = new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mc, int index) {
                inputBuffers.add(index);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mc, int index, MediaCodec.BufferInfo info) {
                // Only the index is queued; the BufferInfo with size, offset and timestamp is not
                // kept.
                outputBuffers.add(index);
            }

            @Override
            public void onError(MediaCodec mc, MediaCodec.CodecException e) {
                PlatformLog.write("AsyncAdapter", "Codec error: " + e.getMessage());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mc, MediaFormat format) {
                outputFormat = format;
            }
        };

        AsyncAdapter(MediaCodec codec, HandlerThread thread) {
            this.codec = codec;
            this.thread = thread;
        }

        @Override
        public MediaCodec getCodec() {
            return codec;
        }
    }
}
