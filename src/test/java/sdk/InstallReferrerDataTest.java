/*
 * Robolectric tests that run InstallReferrerData against a LocalInstallReferrerClient serving
 * fixed referrer details and a local InsightsServer, then check the T and F preferences, the
 * stored "Mobile App Installed" events and the bodies the server received. Each test gets a fresh
 * database, server and server URL from env in setUp, and tearDown stops the server. sync runs
 * InstallReferrerCoroutine directly with the database in a Ref holder, while firstRunTracksInstall
 * goes through startConnection and waits on the preferences instead.
 */
package sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import app.install.InstallReferrerCoroutine;
import com.android.installreferrer.api.ReferrerDetails;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import insightsserver.InsightsServer;
import installreferrer.LocalInstallReferrerClient;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import prefs.PrefsHelper;
import kotlin.jvm.internal.Ref;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerDataTest {
    /**
     * T holds a timestamp string and F a success flag, judging by how the tests read and write
     * them.
     */
    static final String T = "app_install_new_time_calvomex", F = "app_install_success_new_calvomex";
    Context app = RuntimeEnvironment.getApplication();
    InsightsServer srv;

    public static InsightsServer env(Context app) throws Exception {
        // Clearing the static singleton makes the next getInstance build a new database, so events
        // stored by one test do not leak into another.
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        InsightsServer s = new InsightsServer(0);
        s.start();
        new EventManager().initializeSharePreference(app);
        PrefsHelper.putString("insights_server_url", s.url());
        return s;
    }

    public static void await(BooleanSupplier c) throws Exception {
        // Polls every 20 ms; if the condition is still false after 5000 ms, the assertTrue fails
        // the test.
        for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < end);
    }

    @Before
    public void setUp() throws Exception {
        srv = env(app);
        // Version "1.0" is what client("1.0") matches; null and "2.0" in
        // otherVersionOrCapturedTracksNothing deliberately differ from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    LocalInstallReferrerClient client(String v) {
        Bundle b = new Bundle();
        b.putString("install_referrer", "utm_source=x");
        b.putString("install_version", v);
        return new LocalInstallReferrerClient(new ReferrerDetails(b));
    }

    void sync(String v) {
        Ref.ObjectRef h = new Ref.ObjectRef();
        h.element = AppDatabase.getInstance(app);
        new InstallReferrerCoroutine(new InstallReferrerData(client(v), app, "tag"), h, null).invoke(null, null);
    }

    static String ago(long h) {
        // The timestamp is h hours back, so ago(60) is 216,000,000 ms earlier; the pattern always
        // yields 19 characters, the length asserted elsewhere.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - h * 3600000));
    }

    @Test
    public void firstRunTracksInstall() throws Exception {
        LocalInstallReferrerClient c = client("1.0");
        c.startConnection(new InstallReferrerData(c, app, "tag"));
        await(() -> PrefsHelper.getBoolean(F) && PrefsHelper.contains(T));
        assertEquals(19, PrefsHelper.getString(T).length());
        List<String> got = srv.received();
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("\"name\":\"Mobile App Installed\",\"value\":\"\",\"type\":\"track\""));
    }

    int n() {
        return AppDatabase.getInstance(app).eventDao().getEventsByName("Mobile App Installed").size();
    }

    @Test
    public void retriesAfterTwoDays() throws Exception {
        // Port 1 refuses connections, so the send fails and the test waits for the resulting log
        // line under the CalvomexInsights tag.
        PrefsHelper.putString("insights_server_url", "http://127.0.0.1:1");
        sync("1.0");
        String t = ago(60);
        PrefsHelper.putString(T, t);
        await(() -> ShadowLog.getLogsForTag("CalvomexInsights").size() > 0);
        // With the timestamp only 60 hours old, this sync must keep it, add no event and leave F
        // false.
        sync("1.0");
        assertEquals(t, PrefsHelper.getString(T));
        assertEquals(1, n());
        assertFalse(PrefsHelper.getBoolean(F));
        PrefsHelper.putString("insights_server_url", srv.url());
        // At 73 hours a new event is stored, the timestamp is rewritten and delivery to the real
        // server sets F.
        PrefsHelper.putString(T, t = ago(73));
        sync("1.0");
        assertNotEquals(t, PrefsHelper.getString(T));
        assertEquals(2, n());
        await(() -> PrefsHelper.getBoolean(F));
        assertEquals(1, srv.received().size());
    }

    @Test
    public void otherVersionOrCapturedTracksNothing() throws Exception {
        for (String v : new String[] {null, "2.0"}) {
            PrefsHelper.putString(T, "x");
            PrefsHelper.putBoolean(F, false);
            sync(v);
            assertTrue(PrefsHelper.getBoolean(F));
            assertEquals(19, PrefsHelper.getString(T).length());
            assertEquals(0, n());
        }
        // A stored non-install event makes this sync send one body typed "install" rather than
        // "track".
        AppDatabase.getInstance(app).eventDao().insert(new AppDatabase.Event("App Launched", "", "", "", null, 1));
        sync("1.0");
        await(() -> srv.received().size() > 0);
        assertEquals(1, srv.received().size());
        assertTrue(srv.received().get(0).contains("\"type\":\"install\""));
    }
}
