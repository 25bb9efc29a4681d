/*
 * Checks under Robolectric that the MainThreadExecutor singleton and a RoutedExecutor built with 1
 * both defer work to the main looper. The first post is queued as an asynchronous message, nothing
 * runs until the looper idles, and both runnables then run on the main thread in post order.
 */
package app.mainthread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import dispatch.RoutedExecutor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {
    @Test
    public void postsToMainLooper() {
        Looper main = Looper.getMainLooper();
        // Drains earlier work so that the queue head read below is the message this post adds.
        shadowOf(main).idle();
        List<Thread> ran = new ArrayList<>();
        MainThreadExecutor.getInstance().post(() -> ran.add(Thread.currentThread()));
        assertTrue(((Message) ReflectionHelpers.getField(main.getQueue(), "mMessages")).isAsynchronous());
        new RoutedExecutor(1).execute(() -> ran.add(Thread.currentThread()));
        assertTrue(ran.isEmpty());
        shadowOf(main).idle();
        assertEquals(List.of(main.getThread(), main.getThread()), ran);
    }
}
