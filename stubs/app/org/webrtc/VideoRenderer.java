/*
 * Stand-in for org.webrtc.VideoRenderer (part of the WebRTC media engine, whose native code can't
 * load here): what a VideoTrack draws into. No frames are decoded here, so none are handed on.
 */
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    public VideoRenderer(Callbacks callbacks) {
    }
}
