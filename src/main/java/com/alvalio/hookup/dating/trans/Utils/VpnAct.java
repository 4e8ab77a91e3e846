/*
 * Reports whether the device's active network carries a VPN transport. It returns false for a
 * Context that Common.empty rejects, or when no capabilities are returned for the active network.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class VpnAct {
    public static boolean vpnActive(Context ct){
        if(Common.empty(ct))
            return false;
        ConnectivityManager cm = (ConnectivityManager)ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if(!Common.empty(nc))
            return nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

        return false;
    }
}
