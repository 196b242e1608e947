/*
 * Keeps a launch counter and a first-launch timestamp in the private "apprater" preferences, and
 * once there have been at least three launches and two days have passed it shows a rating dialog
 * with Accept, Later and No thanks buttons. countLaunch is the entry point. It stages its counter
 * writes in one editor and passes that editor to showRateOptions, so the Accept button can set
 * "dontshowagain" and commit in the same editor. showRateDialog is a separate AlertDialog version
 * that sets the same flag on Yes and closes the activity on Quit. Once the flag is true,
 * countLaunch returns before counting anything.
 */
package com.lanrofen.englishstoriesaudio;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AppRater
 * <p>
 * Counts the launches and the time since the first launch and shows the rate dialog
 */
public class AppRater {


    public static void showRateDialog(final Activity activity) {
        // Same "apprater" file that countLaunch reads.
        final SharedPreferences.Editor editor = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate and comment your ideas Now!!");
        builder.setIcon(R.mipmap.app_icon);



        builder.setMessage("Thank you for your time to use our app. Can you rate and comment your ideas to our app on google play?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                try {
                    // Opens the Play Store app through the market scheme; if no installed app
                    // handles market URIs, the catch opens the web store page instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrofen.englishstoriesaudio")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lanrofen.englishstoriesaudio")));
                }
            }
        });
        builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quit closes the whole calling activity, not just the dialog, and leaves the flag
                // unset.
                activity.finish();
            }
        });
        builder.show();

    }

    public static void countLaunch(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // After Accept or Yes has stored the flag, launches are no longer counted, so the prompt
        // never shows again.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first launch was recorded yet, so this launch becomes the start of the
        // two-day wait.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        // Wait for at least 3 launches and 2 days after the first launch
        if (launchCount >= 3) {
            // 2*24*60*60*1000 is 172,800,000 ms and fits in an int. For example, if the third
            // launch is one day after the first, nothing shows; a later launch past day two shows
            // the dialog. It then shows on every launch until Accept.
            if (System.currentTimeMillis() >= dateFirstLaunch +
                    (2 * 24 * 60 * 60 * 1000)) {
                // The dialog is not modal to this method, so execution continues to apply() right
                // after show().
                showRateOptions(context, editor);
            }
        }

        editor.apply();

    }


    public static void showRateOptions(final Context context, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(context);

        dialog.setTitle("Rate and comment your ideas Now!!");

        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(5, 5, 5, 5);

        LinearLayout buttonRow = new LinearLayout(context);

        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        buttonRow.setHorizontalGravity(Gravity.CENTER);

        buttonRow.setPadding(0, 40, 0, 0);

        TextView messageText = new TextView(context);

        messageText.setText("Thank you for your time to use our app. Can you rate and comment your ideas to our app on google play?");

        messageText.setWidth(240);

        messageText.setPadding(5, 5, 5, 5);

        messageText.setTextSize(16f);

        messageText.setGravity(Gravity.CENTER);

        messageText.setTextColor(context.getResources().getColor(R.color.colorBlack));

        layout.addView(messageText);

        Button noThanksButton = new Button(context);

        noThanksButton.setText("No, thanks");

        noThanksButton.setTextColor(context.getResources().getColor(R.color.colorBlack));

        // Neither No thanks nor Later writes anything, so both only postpone the prompt to the
        // next qualifying launch.
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonRow.addView(noThanksButton);

        Button laterButton = new Button(context);

        laterButton.setText("Later");

        laterButton.setTextColor(context.getResources().getColor(R.color.colorBlack));

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonRow.addView(laterButton);

        Button acceptButton = new Button(context);

        acceptButton.setText("Accept");

        acceptButton.setTextColor(context.getResources().getColor(R.color.colorBlack));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                // Unlike showRateDialog, there is no web fallback here: a missing store app is
                // only printed, and the dialog is still dismissed.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrofen.englishstoriesaudio")));
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        buttonRow.addView(acceptButton);

        layout.addView(buttonRow);

        dialog.setContentView(layout);

        dialog.show();

    }

}
