/*
 * Robolectric tests of the install event sender. One checks that launching the install event posts
 * a JSON body to a local test server. The other checks that createAdapter picks a synchronous or
 * asynchronous codec adapter based on API level, the TV-screen system feature, and whether a
 * context is given.
 */
package app.install;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import codec.AsyncAdapterFactory.AsyncAdapter;
import codecsync.SyncAdapterFactory.SyncAdapter;
import insightsserver.InsightsServer;
import mediacodec.AdapterConfig;
import mediacodec.CodecAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.util.ReflectionHelpers;
import platform.PlatformUtil;
import sdk.InstallReferrerDataTest;

@RunWith(RobolectricTestRunner.class)
public class InstallEventSenderTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * A no-op codec callback; make checks that the shadow codec holds this same instance, showing
     * the adapter wraps the registered decoder.
     */
    CodecConfig.Codec k = (i, o) -> {};

    @Test
    public void launchPostsInstallEvent() throws Exception {
        InsightsServer s = InstallReferrerDataTest.env(app);
        new InstallEventSender(app, 0).launchInstallEvent();
        // Posting is asynchronous, so the test waits until the server has received a request
        // before stopping it.
        InstallReferrerDataTest.await(() -> s.received().size() > 0);
        s.stop();
        assertTrue(s.received().get(0).contains("\"name\":\"Mobile App Installed\",\"value\":\"\",\"type\":\"install\""));
    }

    CodecAdapter make(int sdk, boolean tv, Context c) throws Exception {
        // Changes the global level; the calling test restores it.
        PlatformUtil.SDK_LEVEL = sdk;
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", tv);
        CodecAdapter a = new InstallEventSender(c, 1).createAdapter(new AdapterConfig(new AdapterConfig.Format("video/avc")));
        assertSame(k, ReflectionHelpers.getField(Shadow.extract(a.getCodec()), "fakeCodec"));
        return a;
    }

    @Test
    public void adapterByLevelAndDevice() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(8, 8, k));
        int old = PlatformUtil.SDK_LEVEL;
        try {
            // These cases get synchronous adapters: levels 22 and 27 with the feature, 30 without
            // it, and 28 with the feature but no context.
            assertTrue(make(22, true, app) instanceof SyncAdapter);
            assertTrue(make(27, true, app) instanceof SyncAdapter);
            assertTrue(make(30, false, app) instanceof SyncAdapter);
            assertTrue(make(28, true, null) instanceof SyncAdapter);
            // None of the synchronous cases logs under the factory tag.
            assertTrue(ShadowLog.getLogsForTag("DMCodecAdapterFactory").isEmpty());
            ((AsyncAdapter) make(28, true, app)).thread.quit();
            ((AsyncAdapter) make(31, false, app)).thread.quit();
            // The asynchronous cases are 28 with feature and context, and 31 without the feature;
            // their threads are quit, and the second log entry names the track type taken from
            // video/avc.
            assertTrue(ShadowLog.getLogsForTag("DMCodecAdapterFactory").get(1).msg.endsWith("track type video"));
        } finally {
            // Restores the level so other tests see the device value.
            PlatformUtil.SDK_LEVEL = old;
        }
    }
}
