/*
 * Passes info-level log lines straight to Android's Log.
 */
package com.synerex.livecam.apk.utils;

import android.util.Log;

public class CLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
