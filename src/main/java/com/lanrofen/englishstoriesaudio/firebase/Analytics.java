/*
 * Application subclass that fetches the FirebaseAnalytics instance in onCreate and shares it
 * statically; getAnalytics returns null until onCreate has run.
 */
package com.lanrofen.englishstoriesaudio.firebase;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics extends Application {
    private static FirebaseAnalytics analytics;

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = FirebaseAnalytics.getInstance(this);
    }
}
