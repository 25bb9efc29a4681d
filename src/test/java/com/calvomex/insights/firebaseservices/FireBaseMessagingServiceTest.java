/*
 * End-to-end tests of the push messaging service under Robolectric against a local InsightsServer.
 * Each accepted message becomes a stored "Notification Viewed" event, a report sent to the server,
 * saved campaign preferences and, unless silent, a posted notification. Setup resets the database
 * singleton, registers a launcher activity and points the preferences at a fresh server; sending
 * happens off the test thread, so every server check polls through until or posted, and tearDown
 * waits until each message counted in sent has logged a status or retry line.
 */
package com.calvomex.insights.firebaseservices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import insightsserver.InsightsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {
    Context app = RuntimeEnvironment.getApplication();
    FireBaseMessagingService svc;
    InsightsServer srv;
    /**
     * Messages expected to log a status or retry line, which tearDown waits for; ignored messages
     * bypass recv and are not counted.
     */
    int sent;

    @Before
    public void setUp() throws Exception {
        // Clears the database singleton by reflection so each test gets a fresh instance rather
        // than the one built in an earlier test's context.
        java.lang.reflect.Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // A MAIN/LAUNCHER activity gives the service a target for its content intent; the first
        // test expects this class name there.
        ComponentName launcher = new ComponentName(app.getPackageName(), "Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        svc = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        // Built with 0 and later reached only through url() and port(), so restarting needs the
        // port read back from it.
        srv = new InsightsServer(0);
        srv.start();
        // Preferences must be initialized before the server url is stored in them.
        new EventManager().initializeSharePreference(app);
        PrefsHelper.putString("insights_server_url", srv.url());
    }

    @After
    public void tearDown() throws Exception {
        // no 3-s check may leak into the next test
        until(() -> logs("Retrying") + logs("Notification status") == sent);
        srv.stop();
    }

    // 3-s checks run
    long logs(String start) {
        return ShadowLog.getLogsForTag("FireBaseMessagingService").stream().filter(l -> l.msg.startsWith(start)).count();
    }

    void recv(String id, String... kv) {
        svc.onMessageReceived(m(id, kv));
        sent++;
    }

    static RemoteMessage m(String id, String... kv) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("to");
        // A null id leaves out both routing keys, which lets tests build messages the service
        // ignores.
        if (id != null) b.addData("type", "app_sdk").addData("campaignCustomerInstanceId", id);
        // kv alternates keys and values, so its length must be even.
        for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
        return b.build();
    }

    static void until(BooleanSupplier c) throws InterruptedException {
        // Polls every 20 ms and fails the test once 8 seconds pass without the condition holding.
        long end = System.currentTimeMillis() + 8000;
        while (!c.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // n views received and accepted
    void posted(int n) throws InterruptedException {
        // Requires exactly n receipts and the pending-view flag reading false, so a view still
        // waiting for a retry does not count as accepted.
        until(() -> srv.received().size() == n && Boolean.FALSE.equals(PrefsHelper.isNotificationViewPending()));
    }

    List<AppDatabase.Event> views() {
        return AppDatabase.getInstance(app).eventDao().getEventsByName("Notification Viewed");
    }

    Notification note() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FireBaseMessagingService.NOTIFICATION_ID);
    }

    @Test
    public void appSdkMessageShowsNotification() throws Exception {
        // Title, subtitle and body map to the notification's title, sub-text and text extras; the
        // key-value pairs travel with the content intent.
        recv("c1", "title", "Hello", "subtitleMessage", "Sub", "body", "World", "keyValuePairs", "{\"k\":1}");
        assertEquals("c1", PrefsHelper.getCampaignId());
        assertEquals("c1", views().get(0).getCampaignInstanceId());
        posted(1);
        assertTrue(srv.received().get(0).contains("\"name\":\"Notification Viewed\""));
        assertTrue(srv.received().get(0).contains("\"campaignInstanceId\":\"c1\""));
        assertEquals("c1", PrefsHelper.getNotificationInstances());
        Notification shown = note();
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sub", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("World", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Launcher", shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Without a notification action the deep-link flag stays false.
        assertFalse(PrefsHelper.getBoolean("is_deep_present_calvomex"));
        // A second message appends its id to the comma-separated instance list and, having no
        // key-value pairs, leaves an empty keyValuePair extra.
        recv("c2");
        posted(2);
        assertEquals("c1,c2", PrefsHelper.getNotificationInstances());
        assertEquals("", shadowOf(note().contentIntent).getSavedIntent().getStringExtra("keyValuePair"));
    }

    @Test
    public void viewIsPostedAgainOnlyWhenNotAccepted() throws Exception {
        recv("r1");
        // r1's status line must be logged before the server is stopped.
        until(() -> logs("Notification status") == 1);
        posted(1);
        int port = srv.port();
        // With the server down the next view cannot be posted, which must leave the pending flag
        // set and log under the insights tag.
        srv.stop();
        long t0 = System.currentTimeMillis();
        recv("r2");
        until(() -> !ShadowLog.getLogsForTag("CalvomexInsights").isEmpty());
        assertEquals(Boolean.TRUE, PrefsHelper.isNotificationViewPending());
        // Restarting on the same port lets the pending view through: the new server's first
        // receipt is r2, at least 2900 ms after it was received.
        srv = new InsightsServer(port);
        srv.start();
        posted(1);
        assertTrue(System.currentTimeMillis() - t0 >= 2900);
        assertTrue(srv.received().get(0).contains("r2"));
    }

    @Test
    public void newTokenIsLogged() {
        svc.onNewToken("t1");
        assertEquals("Refreshed token: t1", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    @Test
    public void secondServiceHandlesMessage() throws Exception {
        SecondFireBaseService second = new SecondFireBaseService();
        // The second service takes the message and context directly; with a sound it posts on the
        // first numbered sound channel.
        second.notificationMessage(m("z1", "title", "T2", "notificationSound", "ding", "keyValuePairs", "{}"), app);
        // Counted by hand because recv only drives the first service.
        sent++;
        assertEquals("z1", views().get(0).getCampaignInstanceId());
        posted(1);
        assertEquals("z1", PrefsHelper.getCampaignId());
        assertEquals("z1", PrefsHelper.getNotificationInstances());
        assertEquals("T2", note().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("CALVOMEX-1", note().getChannelId());
        // Without a sound it falls back to its own CHANNEL_ID.
        second.notificationMessage(m("z2"), app);
        sent++;
        posted(2);
        assertEquals(SecondFireBaseService.CHANNEL_ID, note().getChannelId());
        assertEquals("", shadowOf(note().contentIntent).getSavedIntent().getStringExtra("keyValuePair"));
    }

    @Test
    public void clickIsReported() throws Exception {
        // The click report carries the saved campaign id; an empty intent is enough to trigger it.
        PrefsHelper.saveCampaignId("k1");
        new NotificationClickReceiver().onReceive(app, new Intent());
        until(() -> srv.received().size() == 1);
        assertTrue(srv.received().get(0).matches(".*\"Notification Clicked\".*\"k1\".*"));
    }

    @Test
    public void silentAndIgnoredMessages() throws Exception {
        // None of these three has both type app_sdk and a campaign id (the third's type is
        // replaced by "other"), so nothing is stored, shown or counted in sent.
        svc.onMessageReceived(m(null, "type", "app_sdk"));
        svc.onMessageReceived(m(null, "campaignCustomerInstanceId", "x"));
        svc.onMessageReceived(m("x", "type", "other"));
        assertNull(PrefsHelper.getCampaignId());
        assertTrue(views().isEmpty());
        assertNull(note());
        // A silent message is still reported and its instance saved, but no notification is
        // posted.
        recv("s1", "isSilent", "Y");
        posted(1);
        assertNull(note());
        assertEquals("s1", PrefsHelper.getNotificationInstances());
        recv("s2", "isSilent", "N", "title", "T");
        posted(2);
        assertEquals("T", note().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void deepLinkActionAndImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Local HTTP server answering any path with a 4x4 PNG, so the notification can fetch its
        // image without network access.
        HttpServer img = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        img.createContext("/", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        img.start();
        recv("d1", "notificationAction", "app://offer",
                "actions", "[{\"action\":\"app://offer\",\"title\":\"Open\"}]",
                "image", "http://127.0.0.1:" + img.getAddress().getPort() + "/p.png");
        // Stopping it as soon as recv returns shows the image was fetched during
        // onMessageReceived, as the big-picture template below confirms.
        img.stop(0);
        posted(1);
        Notification n = note();
        // The action url gets the campaign id appended as the cInstanceId query parameter.
        assertEquals("app://offer?cInstanceId=d1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertTrue(PrefsHelper.getBoolean("is_deep_present_calvomex"));
        assertEquals("Open", n.actions[0].title.toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void soundChannelPerSound() throws Exception {
        recv("a", "notificationSound", "ding");
        recv("b", "notificationSound", "ding");
        // Two messages with the same sound share one channel and leave the channel counter at 1.
        assertEquals("CALVOMEX-1", note().getChannelId());
        assertEquals("1", PrefsHelper.getString("CHANNEL_NUMBER_CALVOMEX"));
        recv("c", "notificationSound", "bell");
        posted(3);
        // A new sound creates channel 2, whose sound is that raw resource, and raises the counter
        // to 2.
        assertEquals("CALVOMEX-2", note().getChannelId());
        assertEquals("2", PrefsHelper.getString("CHANNEL_NUMBER_CALVOMEX"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(nm.getNotificationChannel("CALVOMEX-2").getSound().toString().endsWith("/raw/bell"));
        recv("d");
        // A message with no sound uses the default CHANNEL_ID.
        assertEquals(FireBaseMessagingService.CHANNEL_ID, note().getChannelId());
    }
}
