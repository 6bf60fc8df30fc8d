/*
 * Reports the state of the active network through the system ConnectivityManager.
 */
package com.galnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关操作类
 *
 */
public class NetUtils {
    /**
     * 网络是否正常连通
     *
     * @return
     */
    public static boolean isConnected() {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) AppUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both yield false.
        if (connMgr != null) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            result = (netInfo != null && netInfo.isConnected());
        }
        return result;
    }

    /**
     * 当前连接是否为WiFi
     *
     * @return
     */
    public static boolean isWiFi() {
        ConnectivityManager connManager = (ConnectivityManager) AppUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        // This is true only when an active network exists and its type is WiFi; a mobile or other
        // connection gives false.
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
