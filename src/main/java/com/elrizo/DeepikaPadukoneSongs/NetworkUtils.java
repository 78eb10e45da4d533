/*
 * Reports whether the device has an active connected network, without taking a Context. It gets
 * the running application by calling ActivityThread.currentApplication through reflection.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device, read through the running application.
 */
public final class NetworkUtils {

    /**
     * Only static methods, so no instances are needed.
     */
    private NetworkUtils() {
    }

    public static boolean isConnected() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        catch (ReflectiveOperationException e) {
            // A failed reflective call is reported as no connection.
            return false;
        }
    }
}
