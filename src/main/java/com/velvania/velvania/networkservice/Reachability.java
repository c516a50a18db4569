/*
 * Keeps one shared instance that wraps the system ConnectivityManager and reports whether a
 * network is active or connecting.
 */
package com.velvania.velvania.networkservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability {
    private ConnectivityManager mConnectivityManager;
    private Context mContext;
    private static Reachability sReachability;

    /**
     * Creates the instance lazily with no locking, keeping whichever Context is passed first;
     * later arguments are ignored.
     */
    public static Reachability get(Context c) {
        if (sReachability == null) {
            sReachability = new Reachability(c);
        }
        return sReachability;
    }

    private Reachability(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public Boolean isConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
