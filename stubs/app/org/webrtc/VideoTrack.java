/*
 * Stand-in for org.webrtc.VideoTrack (part of the WebRTC media engine, whose native code can't
 * load here): a track fed by a local capturer (none for a remote track) and the renderers it is
 * shown in.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    final String id;
    final VideoCapturer capturer;
    final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

    VideoTrack(String id, VideoCapturer capturer) {
        this.id = id;
        this.capturer = capturer;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
