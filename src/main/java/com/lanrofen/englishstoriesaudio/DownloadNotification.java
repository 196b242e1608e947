/*
 * Shows one download notification under id 2. showProgress posts it with an indeterminate bar, and
 * showComplete reuses the same builder and manager to replace it with a finished state.
 * showProgress must run first, because showComplete uses the fields it sets.
 */
package com.lanrofen.englishstoriesaudio;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class DownloadNotification {

    private NotificationManager manager;

    private NotificationCompat.Builder builder;

    private Context context;

    private int notificationId = 2;

    public DownloadNotification(Context ctx) {
        this.context = ctx;
    }

    public void showProgress() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Download audio")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_file_download_white_18dp);
        builder.setProgress(100, 0, true);
        manager.notify(notificationId, builder.build());
    }

    public void showComplete() {
        builder.setContentText("Download complete").setSmallIcon(R.drawable.ic_done_white_18dp);
        // A max of 0 with indeterminate false removes the progress bar from the reposted
        // notification.
        builder.setProgress(0, 0, false);
        manager.notify(notificationId, builder.build());
    }

}
