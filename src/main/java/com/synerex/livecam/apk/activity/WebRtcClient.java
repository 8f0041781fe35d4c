package com.synerex.livecam.apk.activity;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;

// SKELETON (issue 4): compiles only.
public class WebRtcClient {

    public interface RTCListener {
        void onCallReady(String callId);

        void onStatusChanged(String newStatus);

        void onDisconnect();

        void onLocalStream(MediaStream localStream);

        void onAddRemoteStream(MediaStream remoteStream, int endPoint);

        void onRemoveRemoteStream(MediaStream remoteStream, int endPoint);

        void Authentication(boolean status);

        void onFinshActivity();

        void OnTalkBack();

        void OffTalkBack();

        void onQuality(String quality);

        void onRegister(Boolean status);

        void onGetIDSocketSuccess(String idSocket);
    }

    public WebRtcClient(RTCListener listener, int mode) {
    }

    public void registerMessage(String id) throws JSONException {
    }

    public void getIDSocket(String id) throws JSONException {
    }

    public void sendMessage(String to, String type, JSONObject payload) throws JSONException {
    }

    public void setCamera(String facing, String width, String height, VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender) {
    }

    public void start(String name, boolean camera) {
    }

    public void setQuality(int width, int height) {
    }

    public void restartVideoSource() {
    }

    public void stopVideoSource() {
    }

    public void startVideoSource() {
    }

    public void switchCamera() {
    }

    public void exit() {
    }
}
