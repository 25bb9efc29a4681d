/*
 * Chooses a synchronous or asynchronous MediaCodec adapter factory for a codec configuration from
 * the API level and a device feature, and separately starts a background install-event task on the
 * IO dispatcher. The stored context serves both the feature check and the launched task.
 */
package app.install;

import android.content.Context;

import codec.AsyncAdapterFactory;

import codecsync.SyncAdapterFactory;

import java.io.IOException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import mediacodec.AdapterConfig;
import mediacodec.AdapterFactory;
import mediacodec.CodecAdapter;

import mime.MimeTypeUtil;

import platform.PlatformLog;
import platform.PlatformUtil;

public final class InstallEventSender implements AdapterFactory {
    public final Context context;

    /**
     * Any variant other than 1 rejects a null context through Kotlin's null check; variant 1
     * accepts null, which createAdapter treats as a device without the feature.
     */
    public InstallEventSender(Context context, int variant) {
        if (variant != 1) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.context = context;
            return;
        }
        this.context = context;
    }

    /**
     * Fire and forget: each call creates a new scope on the IO dispatcher, so the task is tied to
     * no caller lifecycle and nothing waits for its result.
     */
    public void launchInstallEvent() {
        try {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new InstallEventTask(this, null));
        } catch (Exception e) {
            // failures to start the task are ignored
        }
    }

    @Override
    public CodecAdapter createAdapter(AdapterConfig config) throws IOException {
        if (PlatformUtil.SDK_LEVEL < 23) {
            return new SyncAdapterFactory(5).createAdapter(config);
        }
        // asynchronous adapters on API 31+, or on API 28+ Amazon TV devices
        if (PlatformUtil.SDK_LEVEL < 31) {
            Context context = this.context;
            if (context == null || PlatformUtil.SDK_LEVEL < 28 || !context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                return new SyncAdapterFactory(5).createAdapter(config);
            }
        }
        // The track type derived from the sample MIME type is both logged and handed to the
        // asynchronous factory.
        int trackType = MimeTypeUtil.trackTypeOf(config.format.sampleMimeType);
        PlatformLog.write("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type " + PlatformUtil.trackTypeName(trackType));
        return new AsyncAdapterFactory(trackType).createAdapter(config);
    }
}
