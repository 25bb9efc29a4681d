package com.calvomex.insights.firebaseservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {

    @Test
    public void appSdkMessageShowsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app.getPackageName(), "Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        FireBaseMessagingService service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("to")
                .addData("type", "app_sdk").addData("campaignCustomerInstanceId", "c1")
                .addData("title", "Hello").addData("body", "World").build());

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FireBaseMessagingService.NOTIFICATION_ID);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
