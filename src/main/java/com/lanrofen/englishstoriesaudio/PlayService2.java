/*
 * A foreground service that keeps an audio lesson's notification up while a MediaPlayer created
 * elsewhere plays. Callers first pass the context, path, lesson name, player, position and lesson
 * to the static setup; because these fields are static, onStartCommand and every getter read what
 * setup stored. Starting the service with no "action" extra posts the notification. Its Pause and
 * Clear buttons restart the service with "actionNamePause" or "actionName", which toggle playback
 * or pause it and stop the service. Tapping the notification opens PlayAudioStoryActivity with the
 * lesson data as extras.
 */
package com.lanrofen.englishstoriesaudio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.app.NotificationCompat;
import android.util.Log;

import com.lanrofen.englishstoriesaudio.model.Lesson;

import java.util.Locale;

public class PlayService2 extends Service {

    private static Context appContext;

    private static int position;

    private static String lessonName;

    private static Lesson lesson = new Lesson();

    private static MediaPlayer player;

    private static PlayService2 instance;

    private static String audioPath;

    /**
     * The object returned here is built with new, not the one the system creates when the service
     * starts. Its getters still work because they read only static fields.
     */
    public static synchronized PlayService2 getInstance() {

        if (instance == null) {
            instance = new PlayService2();
        }
        return instance;
    }

    public static void setup(Context context, String audioPath, String lessonName, MediaPlayer player, int position, Lesson lesson) {
        PlayService2.appContext = context;
        PlayService2.audioPath = audioPath;
        PlayService2.position = position;
        PlayService2.lessonName = lessonName;
        PlayService2.lesson = lesson;
        PlayService2.player = player;
    }

    private void showNotification() {
        Bundle bundle = new Bundle();
        // These extras go to PlayAudioStoryActivity when the notification body is tapped.
        bundle.putInt("flagback", 1);
        bundle.putString("tenbaihoclon", lessonName);
        bundle.putInt("pos", position);
        bundle.putSerializable("lesson", lesson);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // notification always carries the current lesson.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), PlayAudioStoryActivity.class).putExtras(bundle), PendingIntent.FLAG_UPDATE_CURRENT);

        Intent clearServiceIntent = new Intent(getApplicationContext(), PlayService2.class);

        clearServiceIntent.putExtra("action", "actionName");

        // Extras do not count when PendingIntents are matched, so the distinct request codes 1 and
        // 2 keep Clear and Pause apart. With the same code, FLAG_UPDATE_CURRENT would give both
        // buttons the last action.
        PendingIntent clearIntent = PendingIntent.getService(getApplicationContext(), 1, clearServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseServiceIntent = new Intent(getApplicationContext(), PlayService2.class);

        pauseServiceIntent.putExtra("action", "actionNamePause");

        PendingIntent pauseIntent = PendingIntent.getService(getApplicationContext(), 2, pauseServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);

        String CHANNEL_ID = "com.lanrofen.englishstoriesaudio.N1";

        // From Oreo on, a notification needs a channel. Creating a channel with an existing id
        // again does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel One";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.enableLights(true);

            mChannel.setLightColor(Color.RED);

            mChannel.setShowBadge(true);

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);


        }

        // Huawei devices on Android 5.x get a notification without media actions
        int notificationManufacturerId = 0;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            String manufacturer = Build.MANUFACTURER;

            String brand = manufacturer.toLowerCase(Locale.getDefault());

            if (brand.contains("huawei")) {
                notificationManufacturerId = 1;
            }
        }

        if (notificationManufacturerId == 0) {
            notification = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(lessonName)
                    .setContentText(lesson.getTitle())
                    .setSmallIcon(R.drawable.baseline_pause_circle_outline_white_18)
                    .setLargeIcon(bm)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.ic_pause, "Pause", pauseIntent)
                    .addAction(R.drawable.baseline_clear_white_18dp, "Clear", clearIntent)
                    .setStyle(new NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(new int[]{0, 1})).build();
        } else {
            notification = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(lessonName)
                    .setContentText(lesson.getTitle())
                    .setSmallIcon(R.drawable.baseline_pause_circle_outline_white_18)
                    .setLargeIcon(bm)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent).build();
        }

        // Posts the notification under id 1 and marks the service as foreground; later plain
        // starts replace that same notification.
        startForeground(1, notification);
    }

    public String getTitle() {
        return lesson.getTitle();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        return null;

    }

    @Override
    public void onCreate() {

        appContext = getApplicationContext();

        // player is null if setup has not run before the system creates the service.
        if (player != null) {
            player.setScreenOnWhilePlaying(true);
        }
    }

    @Override
    public void onDestroy() {

        stopForeground(true);
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getStringExtra("action");

            Log.d("devlog", action + " action");

            if (action == null) {

                showNotification();

            } else if (action != null && action.equals("actionName")) {

                // Stopping leads to onDestroy, where stopForeground(true) removes the
                // notification; the player is only paused, not released.
                stopSelf();

                if (player != null) {
                    player.pause();
                }

            } else if (action != null && action.equals("actionNamePause")) {
                togglePlayPause();
            }

        }

        // START_STICKY lets the system restart the service with a null intent after killing it.
        // The null check skips that case, so no notification is posted.
        return START_STICKY;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public void togglePlayPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    public String getLessonName() {
        return lessonName;
    }

    public int getPosition() {
        return position;
    }
}
