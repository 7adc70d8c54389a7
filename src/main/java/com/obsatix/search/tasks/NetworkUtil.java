/*
 * Maps the active network to one of three codes: 0 for none, 1 for mobile and 2 for Wi-Fi. A
 * missing ConnectivityManager, no active network, or any other network type all give 0. The codes
 * are private, so callers compare against the raw numbers.
 */
package com.obsatix.search.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** 网络不可用 */
    private static final int NETWORK_NONE = 0;
    /** WIFI连接 */
    private static final int NETWORK_WIFI = 2;
    /** WAP连接 */
    private static final int NETWORK_WAP = 1;
    
    /**
     * 获取网络类型
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return NETWORK_NONE;
        } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return NETWORK_NONE;
            }
            // Every mobile connection maps to the code labelled WAP, whatever its subtype.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_WAP;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
        }
        return NETWORK_NONE;
    }
    
    
}
