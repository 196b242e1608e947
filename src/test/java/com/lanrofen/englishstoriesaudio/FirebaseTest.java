package com.lanrofen.englishstoriesaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanrofen.englishstoriesaudio.firebase.Analytics;
import com.lanrofen.englishstoriesaudio.firebase.MyFirebaseInstanceIdService;
import com.lanrofen.englishstoriesaudio.firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Checks the Firebase parts: a data message given to the messaging service becomes a notification
 * on admin_channel that opens MainActivity, the instance-id service logs the refreshed token, and
 * the application object is the Analytics class with its analytics instance set.
 */
public class FirebaseTest extends AppTest {

    @Test
    public void messageBecomesANotificationThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "admin").putExtra("title", "New stories").putExtra("body", "Three new lessons are here.");
        // startCommand hands the message intent to the service, as a delivery would.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One message gives exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("admin_channel", notification.getChannelId());
        assertEquals("New stories", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three new lessons are here.", notification.extras.getString(Notification.EXTRA_TEXT));

        // Each of several notifications opens the app when tapped.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        // Each pass fires one notification's PendingIntent and takes the next started activity.
        // Every notification must therefore start MainActivity on its own.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            shown.contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void refreshedTokenIsLoggedAndTheApplicationHoldsAnalytics() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The first log line under the service's tag must carry the same token that
        // FirebaseInstanceId now returns.
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg.equals("Refreshed token: " + token));
        assertTrue(RuntimeEnvironment.getApplication() instanceof Analytics);
        assertNotNull(Analytics.getAnalytics());
    }
}
