/*
 * Stand-in for org.webrtc.AudioTrack (part of the WebRTC media engine, whose native code can't
 * load here): a microphone or remote sound track that carries no sound, so switching it does nothing.
 */
package org.webrtc;

public class AudioTrack {

    public void setEnabled(boolean enable) {
    }
}
