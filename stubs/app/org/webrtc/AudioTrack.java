/*
 * Stand-in for org.webrtc.AudioTrack (part of the WebRTC media engine, whose native code can't
 * load here): a microphone or remote sound track that can be switched on and off.
 */
package org.webrtc;

public class AudioTrack {
    final String id;
    private boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
