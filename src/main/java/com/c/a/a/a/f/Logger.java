/*
 * Writes verbose, debug and error messages to android.util.Log, all under the single TAG constant,
 * with no caller lookup or formatting.
 */
package com.c.a.a.a.f;

import android.util.Log;

/**
 * The app's own log helper: plain messages under one tag, through android.util.Log.
 */
public class Logger {
    private static final String TAG = "FlashLight";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
