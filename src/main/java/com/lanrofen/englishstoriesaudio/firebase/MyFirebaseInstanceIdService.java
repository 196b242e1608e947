/*
 * Service callback that, whenever the Firebase instance ID token is refreshed, reads the current
 * token and only writes it to the log.
 */
package com.lanrofen.englishstoriesaudio.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.e("MyFirebaseIIDService", "Refreshed token: " + token);
    }
}
