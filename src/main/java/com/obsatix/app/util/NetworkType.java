/*
 * Classifies the active network as none, mobile or Wi-Fi for callers that branch on connection
 * type.
 */
package com.obsatix.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkType {
    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return NETWORK_TYPE_NONE;
        } else {
            // getActiveNetworkInfo returns null when no default network is up.
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) {
                return NETWORK_TYPE_NONE;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_TYPE_MOBILE;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            }
        }
        // Reached for any other active type, such as Ethernet or Bluetooth, so those report
        // NETWORK_TYPE_NONE just as no connection does.
        return NETWORK_TYPE_NONE;
    }
}
