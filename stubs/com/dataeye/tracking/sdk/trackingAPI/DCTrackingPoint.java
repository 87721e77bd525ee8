// Stand-in for the DataEye tracking SDK, which no registry serves: it logs what it is given and sends nothing.
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

public class DCTrackingPoint {
    private static final String TAG = "DCTrackingPoint";

    public static void createAccount(String accountId) {
        Log.i(TAG, "createAccount " + accountId);
    }

    public static void login(String accountId) {
        Log.i(TAG, "login " + accountId);
    }
}
