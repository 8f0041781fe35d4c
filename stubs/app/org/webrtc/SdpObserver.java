/*
 * Stand-in for org.webrtc.SdpObserver (part of the WebRTC media engine, whose native code can't
 * load here): receives the offer or answer a PeerConnection made.
 */
package org.webrtc;

public interface SdpObserver {
    /**
     * WebRTC's SdpObserver also has onSetSuccess, onCreateFailure and onSetFailure.
     */
    void onCreateSuccess(SessionDescription sdp);
}
