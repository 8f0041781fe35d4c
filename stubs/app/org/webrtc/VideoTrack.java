/*
 * Stand-in for org.webrtc.VideoTrack (part of the WebRTC media engine, whose native code can't
 * load here): a track that carries no frames, so its renderers get none.
 */
package org.webrtc;

public class VideoTrack {

    public void addRenderer(VideoRenderer renderer) {
    }
}
