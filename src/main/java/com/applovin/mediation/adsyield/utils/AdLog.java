package com.applovin.mediation.adsyield.utils;

import android.util.Log;

/**
 * Debug logging that follows MAX's verbose setting, which the adapter mirrors into verbose.
 */
public class AdLog {
    private static final String TAG = "AdsYield";
    public static boolean verbose;

    public static void debug(String message) {
        if (verbose) {
            Log.d(TAG, message);
        }
    }
}
