/*
 * Lazily created singleton that reports whether ConnectivityManager sees an active network that is
 * available and connected. The answer is kept in connected, so a null context or a thrown
 * exception returns the previous answer, which is false before any successful check.
 */
package com.lanrofen.englishstoriesaudio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    private static NetworkChecker instance;
    private boolean connected = false;

    /**
     * Being synchronized keeps two threads calling it for the first time at once from creating two
     * instances.
     */
    public static synchronized NetworkChecker getInstance() {
        if (instance == null) {
            instance = new NetworkChecker();
        }

        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            Context mContext = context.getApplicationContext();

            try {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();

                    connected = (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
                }
            } catch (Exception ex) {
                Log.d("ex", ex.getMessage());
            }
        }

        return connected;
    }
}
