/*
 * Exercises RunnableTask kinds whose targets need real Android framework behaviour, run under
 * Robolectric with native graphics so bitmaps, JPEG and PNG codecs and EXIF tags work. Each test
 * builds a target, runs one task synchronously through the run helper, then checks the state the
 * target was left in: crash keys and recorded errors, a plugin channel invocation, re-encoded
 * image bytes, or listener and analytics calls on a session runtime.
 */
package background.tasks;

import static org.junit.Assert.*;

import android.graphics.*;
import android.media.ExifInterface;
import android.util.Log;
import app.deeplink.InitializationNotifier;
import consentplugin.PluginState;
import crash.CrashReportManager;
import crash.CrashReportWorker;
import handlers.KindedHandler;
import imaging.ImageEncodeRequest;
import io.flutter.plugins.firebase.crashlytics.FlutterError;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import model.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import runtime.MetadataChanged;
import runtime.SessionCounters;
import sdk.ConsentResult;
import session.SessionController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunnableTaskAndroidTest {
    /**
     * Builds and runs the task on the calling thread, so the assertions that follow see its
     * effects without idling any looper or executor.
     */
    static void run(Object t, int k, Object p) {
        new RunnableTask(t, k, p).run();
    }

    @Test
    public void crashKeysThenRecord() {
        CrashReportManager m = new CrashReportManager();
        CrashReportWorker w = new CrashReportWorker(m);
        ((AtomicInteger) w.counters.recorded).set(3);
        FlutterError e = new FlutterError("x");
        // With no settings provider set, this run only writes the two counter keys (recorded 3,
        // dropped 0) and logs a warning; nothing is added to the recorded list.
        run(w, 2, e);
        assertEquals("3", m.keys.get("com.crashlytics.on-demand.recorded-exceptions"));
        assertEquals("0", m.keys.get("com.crashlytics.on-demand.dropped-exceptions"));
        assertTrue(m.recorded.isEmpty());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).type);
        // Once a provider exists, the same kind records one entry carrying that provider, the
        // calling thread, the error and true.
        m.settingsProvider = new CrashReportManager.SettingsProvider();
        run(w, 2, e);
        assertEquals(new CrashReportManager.Recorded(m.settingsProvider, Thread.currentThread(), e, true),
                m.recorded.get(0));
    }

    @Test
    public void consentCallback() {
        InitializationNotifier n = new InitializationNotifier();
        PluginState p = new PluginState();
        n.callbackHolder.target = p;
        // The consent result reaches the plugin channel as one initCompletedCallback invocation
        // whose argument is the result in JSON form.
        run(n, 4, new ConsentResult(true));
        assertEquals(List.of(new PluginState.Channel.Invocation("initCompletedCallback",
                "{\"consentGdprApplies\":true}", null)), p.channel.invocations);
    }

    @Test
    public void imageReencode() throws Exception {
        File f = File.createTempFile("img", ".jpg");
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ExifInterface x = new ExifInterface(f.getPath());
        // Tags the 4x2 JPEG as rotated 90 degrees, so a re-encode that honours the tag swaps the
        // sides; the PNG check below expects 2x4.
        x.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        x.saveAttributes();
        // The temp file is only a vehicle for writing the EXIF tag; the bytes are read back and
        // the file removed before encoding.
        byte[] jpg = Files.readAllBytes(f.toPath());
        f.delete();
        ImageEncodeRequest r = encode(jpg, 1);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the header, so the mime type and size are read without building a bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(r.result, 0, r.result.length, o);
        assertEquals("image/png 2x4", o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
        // With format 9 the request is still answered, but it carries no result bytes.
        r = encode(jpg, 9);
        assertTrue(r.replied && r.result == null);
    }

    private static ImageEncodeRequest encode(byte[] b, int fmt) {
        // Only the seventh entry differs between the two encodes; every other argument stays
        // fixed.
        ImageEncodeRequest r = new ImageEncodeRequest(List.of(b, 4, 2, 90, 0, true, fmt, false, 1));
        // The application context is the task parameter here, not a second target.
        run(r, 5, RuntimeEnvironment.getApplication());
        return r;
    }

    @Test
    public void session() {
        SessionController c = new SessionController();
        SessionController.Environment.Runtime rt = c.environment.runtime;
        List<Object> seen = new ArrayList<>();
        // Records each listener event id together with whether the MetadataChanged event carries
        // the runtime's current metadata object.
        rt.listeners.all.add((id, ev) -> seen.add(id + " " + (((MetadataChanged) ev).metadata == rt.metadata)));
        rt.analytics = new SessionController.Environment.Runtime.Analytics() {
            @Override
            public void dispatch(EventTime t, int id, SessionController.Action a) {
                // Logs the config in force at each dispatch before delegating, so the expected
                // list shows when the config is set.
                seen.add(id + " " + rt.config);
                super.dispatch(t, id, a);
            }
        };
        run(c, 8, new SessionMetadata());
        SessionConfig cfg = new SessionConfig();
        run(c, 9, cfg);
        PeriodKey key = new PeriodKey("u");
        // The period key the analytics reads is set before kind 10, so the handler it dispatches
        // must carry this key as its event time's period.
        rt.analytics.periods.reading = key;
        SessionCounters n = new SessionCounters();
        run(c, 10, n);
        // One listener event (id 25) is followed by two analytics dispatches (ids 1017 and 1020),
        // both seen while cfg was set; the config is null again afterwards.
        assertEquals(List.of("25 true", "1017 " + cfg, "1020 " + cfg), seen);
        assertNull(rt.config);
        // The second dispatched action is the handler built from the counters passed to kind 10.
        KindedHandler h = (KindedHandler) rt.analytics.dispatched.get(1).action();
        assertSame(n, h.counters);
        assertSame(key, h.time.period());
    }
}
