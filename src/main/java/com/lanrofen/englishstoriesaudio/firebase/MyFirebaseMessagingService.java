package com.lanrofen.englishstoriesaudio.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrofen.englishstoriesaudio.MainActivity;
import com.lanrofen.englishstoriesaudio.R;

import java.util.Random;

/**
 * Turns incoming FCM notification messages into local notifications on the "admin_channel"
 * channel.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationManager notificationManager;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage != null) {
            Log.d("MyFirebaseMessaging", "From: " + remoteMessage.getFrom());

            // Dữ liệu thông báo (notification)
            if (remoteMessage.getNotification() != null) {
                Log.d("MyFirebaseMessaging", "Notification Message Body: " + remoteMessage.getNotification().getBody());
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();

                showNotification(title, body);
            }

            // Dữ liệu tùy chọn (data payload)
            if (remoteMessage.getData().size() > 0) {
                Log.e("MyFirebaseMessaging", "Data Payload: " + remoteMessage.getData().toString());
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle Notification Title received from Firebase.
     * @param messageBody Notification Body received from Firebase.
     */
    private void showNotification(String messageTitle, String messageBody) {
        // CLEAR_TOP reuses an existing MainActivity instance and removes the activities above it,
        // so it does not stack a new one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0: every notification shares this intent, which stays valid after a tap, so
        // each of them opens the app.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Lấy một giá trị ngẫu nhiên để có được ID thông báo phân biệt
        Random rand = new Random();
        // The ID is random in the range 0 to 59999, so new notifications rarely replace earlier
        // ones. An ID that repeats replaces the notification that already has it.
        int notificationID = rand.nextInt(60000);

        // Assigned before createNotificationChannel because that method reads this field.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Cho API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the one created in createNotificationChannel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "admin_channel")
                .setSmallIcon(R.drawable.coins) // Icon hiển thị (small icon cũ)
                .setContentTitle(messageTitle) // Tiêu đề (title hiển thị khi ở trên cùng)
                .setContentText(messageBody) // Nội dung của thông báo (message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // If the manager is null, the notification is silently dropped.
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notificationBuilder.build());
        }
    }

    /**
     * Runs for every notification; creating a channel whose id already exists does not reset the
     * importance, lights, or vibration the user has set.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String adminChannelName = getString(R.string.notifications_admin_channel_name);
        String adminChannelDescription = getString(R.string.notifications_admin_channel_description);
        int adminChannelImportance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel adminChannel = new NotificationChannel("admin_channel", adminChannelName, adminChannelImportance);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
