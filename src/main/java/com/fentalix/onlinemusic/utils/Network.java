/*
 * Checks the device's active connection through ConnectivityManager and reports whether it is
 * Wi-Fi or mobile data. isMobileEnableFlow returns nothing. It stores its result in the shared
 * static flag, so callers read Network.isMobileEnableFlow after calling it.
 */
package com.fentalix.onlinemusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network   {
    public static boolean isMobileEnableFlow;
    public static void isMobileEnableFlow(Context context)
    {
        // When the active network is not mobile, the flag keeps its previous value instead of
        // being set to false.
        if (isMobileEnable(context)){
            isMobileEnableFlow = true;
            if (isWiFiEnable(context))
            {
                isMobileEnableFlow=false;
            }
        }
    }
    public static boolean isWiFiEnable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is missing, when there is no active network, when that
        // network is unavailable, or when its type is not Wi-Fi.
        if (cm == null) {
            return false;
        } else {

            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null
                    && netWorkInfo.isAvailable()
                    && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobileEnable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null
                    && netWorkInfo.isAvailable()
                    && netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }
}
