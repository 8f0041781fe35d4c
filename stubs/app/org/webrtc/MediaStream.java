/*
 * Stand-in for org.webrtc.MediaStream (part of the WebRTC media engine, whose native code can't
 * load here): a label and its video and audio tracks.
 */
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    private final String label;

    MediaStream(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public void addTrack(VideoTrack track) {
        videoTracks.add(track);
    }

    public void addTrack(AudioTrack track) {
        audioTracks.add(track);
    }
}
