/*
 * Connects over socket.io to the signaling server and runs WebRTC peer connections from its
 * messages. The constructor connects at once, and the server's "id" event starts the listener's
 * flow. "message" events carry init, auth, offer, answer, candidate, talkback, quality and leave
 * between sockets, all sent through sendMessage. In camera mode (1), a viewer's init with the
 * right PIN makes a Peer that sends an offer; in viewer mode (0), an offer makes a Peer that
 * answers. peers is shared by incoming messages, the disconnect callback and exit.
 */
package com.synerex.livecam.apk.activity;

import android.os.Handler;
import android.util.Log;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.synerex.livecam.apk.util.ApplicationConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * Talks to the signaling server (ApplicationConstants.MAIN_SERVER) and holds one peer connection
 * per viewer (camera mode) or one to the camera (viewer mode). Socket callbacks run on the thread
 * that created the client.
 */
public class WebRtcClient {
    private final static String TAG = WebRtcClient.class.getCanonicalName();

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

    private final RTCListener mListener;
    private final int mode;//1 : camera   0 : viewer
    private final PeerConnectionFactory factory = new PeerConnectionFactory();
    /**
     * Filled once in the constructor; servers whose string has length 0 are skipped, so the list
     * can be empty.
     */
    private final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    /**
     * Keyed by the remote socket id taken from a message's from field. Peer's constructor adds
     * itself here; leave and closePeers remove entries.
     */
    private final HashMap<String, Peer> peers = new HashMap<>();
    private final MessageHandler messageHandler = new MessageHandler();
    /**
     * Null until the first connect succeeds, and emit drops every event until then.
     */
    private SocketIOClient client;
    private MediaStream localStream;
    private VideoCapturer videoCapturer;
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private int videoWidth;
    private int videoHeight;
    /**
     * Each new Peer takes the next value as its endPoint (0, 1, 2, ...), and the counter is not
     * reset by closePeers or reconnects.
     */
    private int endPoints = 0;
    /**
     * Set by exit. A connect that completes afterwards is dropped, and its failure is not
     * reported.
     */
    private boolean exited = false;

    public WebRtcClient(RTCListener listener, int mode) {
        mListener = listener;
        this.mode = mode;
        if (ApplicationConstants.STUN_SERVER.length() > 0)
            iceServers.add(new PeerConnection.IceServer(ApplicationConstants.STUN_SERVER));
        if (ApplicationConstants.TURN_SERVER.length() > 0)
            iceServers.add(new PeerConnection.IceServer(ApplicationConstants.TURN_SERVER));
        connect();
    }

    private void connect() {
        // new Handler() binds the callbacks to the current thread's Looper, so connect must run on
        // a thread that has one.
        SocketIOClient.connect(ApplicationConstants.MAIN_SERVER, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient socket) {
                if (ex != null) {
                    Log.e(TAG, "connect: " + ex);
                    if (!exited)
                        mListener.onStatusChanged("Fail");
                    return;
                }
                if (exited) {
                    // exit happened while this connect was in flight, so the new socket is closed
                    // rather than kept.
                    socket.disconnect();
                    return;
                }
                client = socket;
                // All four events go to one handler, which switches on the event name.
                client.addListener("id", messageHandler);
                client.addListener("register", messageHandler);
                client.addListener("socketID", messageHandler);
                client.addListener("message", messageHandler);
                // A lost socket takes the peers with it (their ids were sockets of this
                // connection); a new connection sends "id" again and the screen starts over.
                client.setDisconnectCallback(new DisconnectCallback() {
                    @Override
                    public void onDisconnect(Exception e) {
                        // false: the socket is already gone, so no leave messages are sent.
                        closePeers(false);
                        mListener.onDisconnect();
                        mListener.onStatusChanged("try reconnect");
                        connect();
                    }
                });
            }
        }, new Handler());
    }

    private void emit(String event, JSONObject argument) {
        // socket.io arguments travel as an array; the single object here is what onEvent reads
        // back at index 0.
        if (client != null)
            client.emit(event, new JSONArray().put(argument));
    }

    public void registerMessage(String id) throws JSONException {
        emit("register", new JSONObject().put("id", id));
    }

    public void getIDSocket(String id) throws JSONException {
        emit("getIDSocket", new JSONObject().put("id", id));
    }

    /**
     * A null payload is left out, because org.json's put removes the key for a null value;
     * onMessage then substitutes an empty object.
     */
    public void sendMessage(String to, String type, JSONObject payload) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("to", to);
        message.put("type", type);
        message.put("payload", payload);
        emit("message", message);
    }

    /**
     * The camera to capture ("front" or "back") at width x height, and where the local and the
     * remote video are drawn.
     */
    public void setCamera(String facing, String width, String height, VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender) {
        // A size that is not a decimal integer throws NumberFormatException here.
        videoWidth = Integer.parseInt(width);
        videoHeight = Integer.parseInt(height);
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        // The capturer is made only once, so a later call keeps the first facing; switchCamera
        // changes it.
        if (videoCapturer == null)
            videoCapturer = new VideoCapturer("front".equals(facing));
    }

    /**
     * Makes the local stream (the camera set by setCamera, if any, and the microphone, which is
     * off on a viewer until it talks back) once; a camera then tells the server its name and waits.
     */
    public void start(String name, boolean camera) {
        // Only the first call builds the stream; later calls reuse it and repeat only the
        // readyToStream step below.
        if (localStream == null) {
            localStream = factory.createLocalMediaStream(camera ? "CAMERA" : "VIEWER");
            if (videoCapturer != null) {
                VideoTrack videoTrack = factory.createVideoTrack("video", videoCapturer);
                if (localRender != null)
                    videoTrack.addRenderer(new VideoRenderer(localRender));
                localStream.addTrack(videoTrack);
                // Capture starts at the size from setCamera or setQuality; startVideoSource later
                // also requires localStream to be set.
                videoCapturer.startCapture(videoWidth, videoHeight);
            }
            AudioTrack audioTrack = factory.createAudioTrack("audio");
            // Enabled only on a camera; a viewer's track stays muted until its talk-back turns it
            // on.
            audioTrack.setEnabled(camera);
            localStream.addTrack(audioTrack);
            mListener.onLocalStream(localStream);
        }
        if (camera) {
            try {
                emit("readyToStream", new JSONObject().put("name", name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // WAITING is reported only while no viewer is connected.
            if (peers.isEmpty())
                mListener.onStatusChanged("WAITING");
        }
    }

    /**
     * Only stores the size; it takes effect at the next startVideoSource, for example through
     * restartVideoSource.
     */
    public void setQuality(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void restartVideoSource() {
        stopVideoSource();
        startVideoSource();
    }

    public void stopVideoSource() {
        if (videoCapturer != null)
            videoCapturer.stopCapture();
    }

    public void startVideoSource() {
        if (videoCapturer != null && localStream != null)
            videoCapturer.startCapture(videoWidth, videoHeight);
    }

    public void switchCamera() {
        if (videoCapturer != null)
            videoCapturer.switchCamera();
    }

    /**
     * Tells every peer this side leaves, closes the connections, the camera and the socket.
     */
    public void exit() {
        exited = true;
        // true: every peer gets a leave message before its connection closes, so the other side
        // can react.
        closePeers(true);
        stopVideoSource();
        if (client != null)
            client.disconnect();
    }

    private void closePeers(boolean sayLeave) {
        // A copy is iterated, so listener calls made from peer.close cannot disturb the loop by
        // changing peers.
        for (Peer peer : new ArrayList<>(peers.values())) {
            if (sayLeave) {
                try {
                    sendMessage(peer.id, "leave", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            peer.close();
        }
        peers.clear();
    }

    private class MessageHandler implements EventCallback {
        @Override
        public void onEvent(String event, JSONArray arguments, Acknowledge acknowledge) {
            try {
                switch (event) {
                    case "id":
                        // Index 0 is the single argument read for each event.
                        mListener.onCallReady(arguments.getString(0));
                        break;
                    case "register":
                        mListener.onRegister(arguments.getBoolean(0));
                        break;
                    case "socketID":
                        mListener.onGetIDSocketSuccess(arguments.getString(0));
                        break;
                    case "message":
                        onMessage(arguments.getJSONObject(0));
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // A malformed event is logged and dropped, and the socket keeps listening.
                e.printStackTrace();
            }
        }
    }

    private void onMessage(JSONObject message) throws JSONException {
        String from = message.getString("from");
        String type = message.getString("type");
        // A missing or non-object payload becomes an empty object, so the opt lookups below fall
        // back to false or an empty string.
        JSONObject payload = message.optJSONObject("payload");
        if (payload == null)
            payload = new JSONObject();
        Peer peer = peers.get(from);
        if (mode == 1) {
            // Only a viewer let in by its PIN may talk to the camera.
            if (type.equals("init")) {
                // Example: a first init with a matching pincode makes a Peer and an offer. A
                // repeated init from a socket that is already a peer is ignored, and a wrong PIN
                // from an unknown socket gets auth false.
                if (peer == null && payload.optString("pincode").equals(PlayCamActivity.PINCODE)) {
                    peer = new Peer(from);
                    // The Peer is its own SDP observer, so onCreateSuccess sets and sends the
                    // offer.
                    peer.pc.createOffer(peer);
                } else if (peer == null) {
                    sendMessage(from, "auth", new JSONObject().put("status", false));
                }
                return;
            }
            // Any other message from a socket without a Peer is dropped, candidates included.
            if (peer == null)
                return;
            switch (type) {
                case "answer":
                    // getString throws if sdp is missing; the exception reaches onEvent, and the
                    // message is dropped there.
                    peer.pc.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, payload.getString("sdp")));
                    break;
                case "talkback":
                    if (payload.optBoolean("on"))
                        mListener.OnTalkBack();
                    else
                        mListener.OffTalkBack();
                    break;
                case "quality":
                    mListener.onQuality(payload.optString("quality"));
                    break;
                case "leave":
                    // The Peer is removed before the check below, so WAITING reflects only the
                    // viewers that remain.
                    peers.remove(from);
                    peer.close();
                    if (peers.isEmpty())
                        mListener.onStatusChanged("WAITING");
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case "offer":
                    // A repeated offer from the same camera reuses its Peer.
                    if (peer == null)
                        peer = new Peer(from);
                    peer.pc.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, payload.getString("sdp")));
                    // The answer is created only after the remote offer is set; its success path
                    // calls Authentication(true).
                    peer.pc.createAnswer(peer);
                    break;
                case "auth":
                    // An auth status of true is ignored; only a refusal is reported.
                    if (!payload.optBoolean("status"))
                        mListener.Authentication(false);
                    break;
                case "leave":
                    // A leave from an unknown socket is ignored; from the camera it ends the
                    // screen.
                    if (peer != null) {
                        peers.remove(from);
                        peer.close();
                        mListener.onFinshActivity();
                    }
                    break;
                default:
                    break;
            }
        }
        // Candidates are handled here for both modes. In camera mode, one from an unknown socket
        // has already returned above.
        if (type.equals("candidate") && peer != null) {
            // The keys match those written by onIceCandidate: id is the sdpMid and label is the
            // m-line index.
            peer.pc.addIceCandidate(new IceCandidate(payload.getString("id"), payload.getInt("label"), payload.getString("candidate")));
        }
    }

    private class Peer implements SdpObserver, PeerConnection.Observer {
        final String id;
        /**
         * Unique per Peer; it is passed with the stream listener calls so that a screen can tell
         * peers apart.
         */
        final int endPoint;
        final PeerConnection pc;
        MediaStream remoteStream;

        Peer(String id) {
            this.id = id;
            endPoint = endPoints++;
            pc = factory.createPeerConnection(iceServers, this);
            // The local stream is attached only if start has already made it; this connection is
            // not given a stream made later.
            if (localStream != null)
                pc.addStream(localStream);
            peers.put(id, this);
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            pc.setLocalDescription(sdp);
            try {
                JSONObject payload = new JSONObject();
                payload.put("type", sdp.type.canonicalForm());
                payload.put("sdp", sdp.description);
                // One path serves both offers (camera) and answers (viewer). The message type is
                // the SDP type's canonical form, "offer" or "answer", which onMessage switches on.
                sendMessage(id, sdp.type.canonicalForm(), payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An answer is made only after this viewer received an offer, so it counts as the PIN
            // being accepted.
            if (sdp.type == SessionDescription.Type.ANSWER)
                mListener.Authentication(true);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("label", candidate.sdpMLineIndex);
                payload.put("id", candidate.sdpMid);
                payload.put("candidate", candidate.sdp);
                sendMessage(id, "candidate", payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            // Only the camera reports new connections; the viewer ends its waiting dialog on the
            // remote stream instead.
            if (mode == 1 && newState == PeerConnection.IceConnectionState.CONNECTED)
                mListener.onStatusChanged("NEW CONNECT");
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // remoteRender stays null unless setCamera was called. The viewer screen never calls
            // it and attaches its own renderer in onAddRemoteStream.
            if (remoteRender != null && !stream.videoTracks.isEmpty())
                stream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
            remoteStream = stream;
            mListener.onAddRemoteStream(stream, endPoint);
        }

        void close() {
            pc.close();
            // Listeners hear of a removal only for peers that actually delivered a stream.
            if (remoteStream != null)
                mListener.onRemoveRemoteStream(remoteStream, endPoint);
        }
    }
}
