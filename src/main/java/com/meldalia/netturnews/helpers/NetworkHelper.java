/*
 * Reports whether the device has an active, connected network, read from the system connectivity
 * service through the application's context.
 */
package com.meldalia.netturnews.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldalia.netturnews.NetturNewsApp;

public class NetworkHelper {
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) NetturNewsApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
