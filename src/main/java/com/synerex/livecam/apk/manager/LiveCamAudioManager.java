package com.synerex.livecam.apk.manager;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the sound in call mode on the speaker while a stream is up, and puts back the mode and
 * speaker it found on close. onStateChange runs once the call mode is set.
 */
public class LiveCamAudioManager {
    private final AudioManager audioManager;
    private final Runnable onStateChange;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    private LiveCamAudioManager(Context context, Runnable onStateChange) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.onStateChange = onStateChange;
    }

    public static LiveCamAudioManager create(Context context, Runnable onStateChange) {
        return new LiveCamAudioManager(context, onStateChange);
    }

    /**
     * Saves the current mode and speaker before changing them so close can put them back. Calling
     * init twice would save the call mode itself.
     */
    public void init() {
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        onStateChange.run();
    }

    /**
     * Restores in the reverse order of init. Without a prior init the fields are still 0 and
     * false, so this sets mode 0 and the speaker off.
     */
    public void close() {
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedAudioMode);
    }
}
