package com.synerex.livecam.apk.util;

import android.app.Activity;

/**
 * Server addresses loaded by ViewerActivity, and the screen in front, which every screen sets in
 * onResume for the dialogs and UI-thread posts of its socket callbacks.
 */
public class ApplicationConstants {
    /**
     * These are empty until the servers are loaded.
     */
    public static String MAIN_SERVER = "";
    public static String STUN_SERVER = "";
    public static String TURN_SERVER = "";

    /**
     * Holds the last screen set here until the next setContext, and is null before the first one.
     */
    private static Activity context;

    public static void setContext(Activity activity) {
        context = activity;
    }

    public static Activity getContext() {
        return context;
    }
}
