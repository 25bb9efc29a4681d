/*
 * Checks RunnableTask kinds that forward to Flutter message channels, result callbacks, SDK
 * setters and task completion sources, without Robolectric. A MessengerHandle stub records every
 * message sent on one channel name and returns a fixed answer, so each test asserts the exact
 * argument list a kind sends and where it stores the reply.
 */
package background.tasks;

import static org.junit.Assert.*;

import bridge.MessengerHandle;
import com.adjust.sdk.*;
import com.google.firebase.messaging.p_2;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.List;
import maps.GoogleMapsTileRequest;
import maps.TilePoint;
import org.junit.Test;
import plugin.TileOverlayHolder;
import results.ResultCallback;
import webview.ChannelSession;

public class RunnableTaskBridgeTest {
    /**
     * Collects the arguments every stub handler receives, in arrival order.
     */
    final List<Object> got = new ArrayList<>();

    static void run(Object t, int k, Object p) {
        new RunnableTask(t, k, p).run();
    }

    MessengerHandle messenger(String ch, Object answer) {
        MessengerHandle m = new MessengerHandle();
        // Adding to a list returns true, so the handler both records the argument and answers with
        // the fixed reply.
        m.handlers.put(ch, a -> got.add(a) ? answer : null);
        return m;
    }

    @Test
    public void tileRequest() {
        MessengerHandle m = messenger("dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.s", "tile");
        // The holder's suffix ".s" must match the tail of the channel name registered above for
        // the message to reach the stub.
        GoogleMapsTileRequest r = new GoogleMapsTileRequest(new GoogleMapsTileRequest.Args(new TileOverlayHolder(m, ".s"), "n"), 3);
        TilePoint p = new TilePoint(1, 2);
        run(r, 17, p);
        // Kind 17 sends the name, the tile point and the request's int 3 widened to the long 3L,
        // and stores the stub's answer as the reply.
        assertEquals(List.of(List.of("n", p, 3L)), got);
        assertEquals("tile", r.reply);
    }

    @Test
    public void jsChannelPost() {
        MessengerHandle m = messenger("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", null);
        ChannelSession s = new ChannelSession(new ChannelSession.Handler(new ChannelSession.Handler.Registry(m, x -> x)));
        run(s, 19, "hi");
        // The channel message carries the session itself followed by the posted string.
        assertEquals(List.of(List.of(s, "hi")), got);
    }

    @Test
    public void resultToDelegate() {
        ResultCallback outer = new ResultCallback(), inner = new ResultCallback();
        outer.delegate = inner;
        // With a delegate set, the value goes to the inner callback and the outer one is never
        // marked delivered.
        run(outer, 20, "v");
        assertEquals("v", inner.value);
        assertFalse(outer.delivered);
    }

    @Test
    public void adjustSharingAndConfig() {
        ActivityHandler h = new ActivityHandler();
        AdjustThirdPartySharing s = new AdjustThirdPartySharing();
        AdjustConfig c = new AdjustConfig();
        // Kinds 21 and 22 each store their parameter on the handler as the same instance.
        run(h, 21, s);
        run(h, 22, c);
        assertSame(s, h.thirdPartySharing);
        assertSame(c, h.config);
    }

    @Test
    public void sourceResultOrException() {
        TaskCompletionSource<Object> ok = new TaskCompletionSource<>(), bad = new TaskCompletionSource<>();
        Exception x = new Exception();
        run(new p_2(() -> "r"), 24, ok);
        // A thrown exception fails the completion source with that same instance instead of
        // escaping run.
        run(new p_2(() -> { throw x; }), 24, bad);
        assertEquals("r", ok.getTask().getResult());
        assertSame(x, bad.getTask().getException());
    }
}
