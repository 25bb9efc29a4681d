/*
 * Pushes one hand-built message through the real messaging service under Robolectric and prints
 * what happened, for manual runs against an external stub server. It prepares the same launcher
 * activity and preferences as the service tests, builds the message from system properties, then
 * prints the posted notification's title and text and polls the server's /events endpoint until it
 * returns something other than [].
 */
package com.calvomex.insights.firebaseservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.calvomex.insights.classes.EventManager;
import com.google.firebase.messaging.RemoteMessage;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import prefs.PrefsHelper;

/**
 * The host app's part, run by hand (see README), not part of the test suite: hands the service a
 * push message built from -Dpush.data and reports the notification and what the insights server
 * at -Dinsights.url received.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("insights.url");
        // There is no default server, so the run stops before touching the service.
        if (server == null) throw new IllegalArgumentException("give -Dinsights.url=<the stub server's url>");
        Context app = RuntimeEnvironment.getApplication();
        // A MAIN/LAUNCHER activity gives the service a target for the notification's content
        // intent.
        ComponentName launcher = new ComponentName(app.getPackageName(), "Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Preferences must be initialized before the server url is stored in them.
        new EventManager().initializeSharePreference(app);
        PrefsHelper.putString("insights_server_url", server);

        // type is added before the pairs, so a pair named type replaces it.
        RemoteMessage.Builder message = new RemoteMessage.Builder("example").addData("type", "app_sdk");
        // push.data is comma-separated key=value pairs, defaulting to campaign id 1; the limit of
        // 2 keeps further '=' signs in the value, and a pair without '=' gets an empty value.
        for (String pair : System.getProperty("push.data", "campaignCustomerInstanceId=1").split(",")) {
            String[] kv = pair.split("=", 2);
            message.addData(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(message.build());

        // A null notification means the service posted nothing, for example for a silent or
        // ignored message.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FireBaseMessagingService.NOTIFICATION_ID);
        System.out.println(shown == null ? "no notification shown" : "notification shown: "
                + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        String received = "[]";
        // Polls every 200 ms for up to 5 seconds, because the service reports to the server
        // asynchronously; the last response, possibly still [], is printed.
        for (long end = System.currentTimeMillis() + 5000; received.equals("[]") && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            try (InputStream in = new URL(server + "/events").openStream()) {
                received = new String(in.readAllBytes());
            }
        }
        System.out.println("server received: " + received);
    }
}
