/*
 * Stand-in for org.webrtc.PeerConnectionFactory (the WebRTC media engine, whose native code can't
 * load here): makes the connections, streams and tracks of the other stand-ins.
 */
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(iceServers, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoTrack createVideoTrack(String id, VideoCapturer capturer) {
        return new VideoTrack();
    }

    public AudioTrack createAudioTrack(String id) {
        return new AudioTrack();
    }
}
