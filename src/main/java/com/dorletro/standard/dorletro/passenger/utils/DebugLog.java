package com.dorletro.standard.dorletro.passenger.utils;

import android.util.Log;

/**
 * Log calls of the app under one tag; silent unless Constants.IS_DEBUG.
 */
public class DebugLog {
    private static final String TAG = "TaxiPassenger";

    public static void d(String message) {
        if (Constants.IS_DEBUG) Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        if (Constants.IS_DEBUG) Log.e(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        if (Constants.IS_DEBUG) Log.i(TAG, String.valueOf(message));
    }
}
