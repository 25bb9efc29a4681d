/*
 * Drives RunnableTask kinds that touch Android host components under Robolectric: the messaging
 * background service queue, content-resolver image loads, a job scheduler service, an intent
 * handler, an activity listener and PendingQueue. The PendingQueue tests share one pattern: while
 * started is false a request or event is only kept, and once it is true the next call starts kept
 * and new items with the queue's context, which each starter records into got.
 */
package background.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityCallback;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import com.facebook.FacebookActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import lifecycle.LifecycleTask;
import loaders.ImageLoaderTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.ChannelHandler;
import queue.PendingQueue;
import requests.PendingEvent;
import requests.PendingRequest;

@RunWith(RobolectricTestRunner.class)
public class RunnableTaskHostTest {
    /**
     * Shared application context; the queue hands it to every starter, so got ends up holding it
     * once per start.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    final List<Object> got = new ArrayList<>();
    final PendingQueue q = new PendingQueue();

    static void run(Object t, int k, Object p) {
        new RunnableTask(t, k, p).run();
    }

    PendingEvent event(String name, int state) {
        // The state supplier and the got::add starter let a test pick an event's state and see
        // each time it is started.
        return new PendingEvent(name, () -> state, got::add);
    }

    @Test
    public void backgroundMessage() {
        Intent i = new Intent("m");
        CountDownLatch l = new CountDownLatch(1);
        // Kind 15 adds the intent to the background service's shared queue and counts the latch
        // down.
        run(i, 15, l);
        assertTrue(FlutterFirebaseMessagingBackgroundService.i.queue.contains(i));
        assertEquals(0, l.getCount());
    }

    @Test
    public void imageLoadedUnlessClosed() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        LifecycleTask t = new LifecycleTask(new LifecycleTask.Host(ctx), o);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri u = Uri.parse("content://a/b"), v = Uri.parse("content://a/c");
        shadowOf(ctx.getContentResolver()).registerInputStream(u, new ByteArrayInputStream(png.toByteArray()));
        // This stream flags the lifecycle state closed when it is closed, so loads run after c see
        // a closed host.
        shadowOf(ctx.getContentResolver()).registerInputStream(v, new ByteArrayInputStream(new byte[1]) {
            public void close() {
                t.state.closed = true;
            }
        });
        // a and b read the same PNG uri; only c uses the one-byte stream.
        ImageLoaderTask a = new ImageLoaderTask(u), c = new ImageLoaderTask(v), b = new ImageLoaderTask(u);
        run(t, 16, a);
        assertSame(ctx, a.context);
        assertSame(o, a.options);
        assertNotNull(a.image);
        // c is still handed the context, since the state is only closed once its stream is.
        run(t, 16, c);
        assertSame(ctx, c.context);
        // After the close, b gets no context at all.
        run(t, 16, b);
        assertNull(b.context);
        // a is the only pending load: c is not kept and b was skipped.
        assertEquals(List.of(a), t.state.pending());
    }

    @Test
    public void jobFinished() {
        JobInfoSchedulerService s = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        // Only the job id 1 is given; kind 18 must mark the job finished on the service.
        run(s, 18, new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null));
        assertTrue(shadowOf(s).getIsJobFinished());
    }

    @Test
    public void intentAndActivityListener() {
        ChannelHandler h = new ChannelHandler();
        Intent i = new Intent("x");
        run(h, 23, i);
        assertEquals(List.of(i), h.intents);
        FacebookActivity a = Robolectric.buildActivity(FacebookActivity.class).get();
        // Kind 26 registers the callback on the activity; calling the first registered consumer
        // must invoke it with the activity and the event.
        run(a, 26, (ActivityCallback) (act, ev) -> got.add(List.of(act, ev)));
        ((Consumer<Object>) a.a.registered.get(0)).accept("e");
        assertEquals(List.of(List.of(a, "e")), got);
    }

    @Test
    public void requestQueued() {
        q.context = ctx;
        PendingRequest r1 = new PendingRequest("k1", got::add), r2 = new PendingRequest("k2", got::add);
        run(q, 27, r1);
        // Before start, kind 27 records the key but neither runs nor starts the request.
        assertTrue(q.keys.contains("k1") && got.isEmpty() && !r1.isStarted());
        q.started = true;
        // After start, the new request also starts the kept r1, so both run with the context and
        // both are listed.
        run(q, 27, r2);
        assertEquals(List.of(r1, r2), q.requests);
        assertEquals(List.of(ctx, ctx), got);
        assertTrue(r1.isStarted() && q.keys.contains("k2"));
    }

    @Test
    public void eventQueued() {
        q.context = ctx;
        PendingEvent e1 = event("a", 0), e2 = event("b", 2);
        run(q, 28, e1);
        // Before start the state-0 event is kept but not started.
        assertTrue(got.isEmpty() && !e1.isStarted());
        q.started = true;
        run(q, 28, e2);
        assertEquals(List.of(ctx, ctx), got);
        // Both events were started, yet only e1 stays in items; e2, with state 2, is not kept.
        assertEquals(List.of(e1), q.items);
    }

    @Test
    public void tagRefresh() {
        q.context = ctx;
        PendingEvent s1 = event("t", 1), s2 = event("t", 2), s3 = event("t", 3), other = event("u", 1);
        q.items.addAll(List.of(s1, s2, s3, other));
        run(q, 29, "t");
        // Before start, kind 29 leaves the list as it was and starts nothing.
        assertTrue(q.items.size() == 4 && got.isEmpty());
        q.started = true;
        run(q, -1, "t");
        // After start, kind -1 for tag t removes s2 (state 2), starts only s1 (state 1), and
        // leaves s3 and the other tag untouched.
        assertEquals(List.of(s1, s3, other), q.items);
        assertEquals(List.of(ctx), got);
        assertTrue(s1.isStarted() && !s3.isStarted() && !other.isStarted());
    }
}
