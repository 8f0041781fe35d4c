/*
 * Stand-in for org.webrtc.PeerConnection (part of the WebRTC media engine, whose native code can't
 * load here). No media travels: an offer or answer describes the local streams, one line
 * "stream <label> <video|audio>..." each; setting a remote description announces each stream it
 * names to the observer. The connection reports CONNECTED once both descriptions are set and
 * CLOSED on close. Nothing is gathered from the network, so no candidates are reported.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    /**
     * Three of WebRTC's seven states; CHECKING, COMPLETED, FAILED and DISCONNECTED never occur
     * here.
     */
    public enum IceConnectionState { NEW, CONNECTED, CLOSED }

    public static class IceServer {
        public IceServer(String uri) {
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver) {
        // Here the observer is called before this returns; WebRTC calls it later, on its own
        // signaling thread.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
    }

    public void createAnswer(SdpObserver sdpObserver) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
    }

    private String describe() {
        StringBuilder text = new StringBuilder();
        for (MediaStream stream : localStreams) {
            text.append("stream ").append(stream.label());
            if (!stream.videoTracks.isEmpty()) {
                text.append(" video");
            }
            if (!stream.audioTracks.isEmpty()) {
                text.append(" audio");
            }
            text.append('\n');
        }
        return text.toString();
    }

    public void setLocalDescription(SessionDescription sdp) {
        localDescription = sdp;
        connectWhenReady();
    }

    public void setRemoteDescription(SessionDescription sdp) {
        remoteDescription = sdp;
        for (String line : sdp.description.split("\n")) {
            String[] words = line.split(" ");
            if (words.length > 1 && words[0].equals("stream")) {
                MediaStream stream = new MediaStream(words[1]);
                for (int i = 2; i < words.length; i++) {
                    if (words[i].equals("video")) {
                        stream.addTrack(new VideoTrack());
                    } else if (words[i].equals("audio")) {
                        stream.addTrack(new AudioTrack());
                    }
                }
                observer.onAddStream(stream);
            }
        }
        connectWhenReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    private void connectWhenReady() {
        if (state == IceConnectionState.NEW && localDescription != null && remoteDescription != null) {
            state = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(state);
        }
    }

    public void close() {
        if (state != IceConnectionState.CLOSED) {
            state = IceConnectionState.CLOSED;
            observer.onIceConnectionChange(state);
        }
    }
}
