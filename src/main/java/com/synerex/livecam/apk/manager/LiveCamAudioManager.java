package com.synerex.livecam.apk.manager;

import android.content.Context;

// SKELETON (issue 4): compiles only.
public class LiveCamAudioManager {
    public static LiveCamAudioManager create(Context context, Runnable onStateChange) {
        return new LiveCamAudioManager();
    }

    public void init() {
    }

    public void close() {
    }
}
