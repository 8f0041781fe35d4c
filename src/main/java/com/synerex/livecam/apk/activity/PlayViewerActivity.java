/*
 * Viewer screen for one remote camera. onCreate builds the renderer and audio manager, then a
 * WebRtcClient in viewer mode. When the server assigns an id, onCallReady asks for the camera's
 * socket. onGetIDSocketSuccess stores it, builds the local stream and sends init with the PIN. The
 * camera's offer then yields a remote stream, which is drawn into the GLSurfaceView and ends the
 * progress dialog. cameraSocket gates every later message, and failures go through closeWith.
 */
package com.synerex.livecam.apk.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synerex.livecam.apk.manager.LiveCamAudioManager;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Watches the camera IDCAMERA (set by PhoneAdapter with its PINCODE): asks the server for the
 * camera's socket, sends it the PIN and shows the stream it offers full screen. Talk is held to
 * talk back, the quality label steps the camera's quality, close leaves.
 */
public class PlayViewerActivity extends AppCompatActivity implements WebRtcClient.RTCListener, View.OnClickListener {
    /**
     * Static fields read only when the server answers, so they hold whichever camera was last set
     * before this screen opened.
     */
    public static String IDCAMERA = "";
    public static String PINCODE = "";

    /**
     * A tap on the quality label steps through these in order and wraps around.
     */
    private static final String[] QUALITIES = {"low", "medium", "high", "best"};

    private WebRtcClient client;
    private String cameraSocket;
    private GLSurfaceView videoView;
    private VideoRenderer.Callbacks remoteRender;
    private TextView tv_quality;
    // the camera starts at "high"
    private int quality = 2;
    private MediaStream localStream;
    /**
     * Shown from creation until a remote stream arrives or closeWith replaces it, and shown again
     * while the client reconnects.
     */
    private SweetAlertDialog pDialog;
    private LiveCamAudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play_viewer_activity);

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Connecting");
        pDialog.show();

        videoView = (GLSurfaceView) findViewById(R.id.glview_call);
        // The renderer is bound to the view here, before create below makes a render target on it.
        VideoRendererGui.setView(videoView, new Runnable() {
            @Override
            public void run() {
            }
        });
        // The remote video fills the whole view (0 to 100 percent on both axes), keeping its
        // aspect ratio; false means it is not mirrored.
        remoteRender = VideoRendererGui.create(0, 0, 100, 100, ScalingType.SCALE_ASPECT_FIT, false);

        findViewById(R.id.btn_viewer_close).setOnClickListener(this);
        tv_quality = (TextView) findViewById(R.id.tv_quality);
        tv_quality.setText(QUALITIES[quality].toUpperCase());
        tv_quality.setOnClickListener(this);
        findViewById(R.id.btn_talkback).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    talkBack(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    talkBack(false);
                }
                // Returning true keeps the gesture, so the UP or CANCEL that ends the hold reaches
                // this listener too and the microphone is turned off again.
                return true;
            }
        });

        audioManager = LiveCamAudioManager.create(this, new Runnable() {
            @Override
            public void run() {
            }
        });
        audioManager.init();

        // Mode 0 is viewer mode. The client connects at once, and the flow continues in
        // onCallReady.
        client = new WebRtcClient(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationConstants.setContext(this);
        // A GLSurfaceView must follow the activity's pause and resume so its render thread stops
        // and restarts with it.
        videoView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog goes first so it does not outlive the window. exit then sends leave and
        // closes the peers before the renderer and audio are torn down.
        pDialog.dismiss();
        client.exit();
        VideoRendererGui.dispose();
        audioManager.close();
        super.onDestroy();
    }

    private void send(String type, String key, Object value) {
        // Messages sent before the camera's socket is known are dropped, for example a quality tap
        // while still connecting.
        if (cameraSocket == null)
            return;
        try {
            client.sendMessage(cameraSocket, type, new JSONObject().put(key, value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The microphone is on while Talk is held, and the camera is told. */
    private void talkBack(boolean on) {
        // localStream exists only after start in onGetIDSocketSuccess, and start adds exactly one
        // audio track, at index 0.
        if (localStream != null)
            localStream.audioTracks.get(0).setEnabled(on);
        send("talkback", "on", on);
    }

    /** Says why the screen closes, and closes it. */
    private void closeWith(String title) {
        // The progress dialog is dismissed first so the error is not hidden behind it.
        pDialog.dismiss();
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_viewer_close:
                finish();
                break;
            case R.id.tv_quality:
                // Example: from "high" (2) a tap moves to "best" (3), and the next one to (3 + 1)
                // % 4 = 0, "low".
                quality = (quality + 1) % QUALITIES.length;
                tv_quality.setText(QUALITIES[quality].toUpperCase());
                // The camera gets the lowercase name, such as "best"; only the label shows it
                // upper-cased.
                send("quality", "quality", QUALITIES[quality]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallReady(String callId) {
        try {
            // callId is not used: the camera is looked up by IDCAMERA, and the server's socketID
            // reply arrives in onGetIDSocketSuccess.
            client.getIDSocket(IDCAMERA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetIDSocketSuccess(String idSocket) {
        // The code treats an empty socket id as the camera being offline.
        if (idSocket.length() == 0) {
            closeWith("Camera not online!");
            return;
        }
        cameraSocket = idSocket;
        // A null name with false builds a viewer stream with its microphone off and no video,
        // since setCamera is not called in this activity, and sends no readyToStream.
        client.start(null, false);
        // init is sent after start so the local stream already exists when the camera's offer
        // creates the peer that carries it.
        send("init", "pincode", PINCODE);
    }

    @Override
    public void onStatusChanged(String newStatus) {
        // "Fail" comes when a socket connect fails. "try reconnect" comes after a lost connection,
        // and the dialog then stays up until a new remote stream dismisses it.
        if (newStatus.equals("Fail")) {
            closeWith("No connect to server");
        } else if (newStatus.equals("try reconnect")) {
            pDialog.show();
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onLocalStream(MediaStream localStream) {
        this.localStream = localStream;
    }

    @Override
    public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {
        // A stream without video still ends the waiting dialog.
        if (!remoteStream.videoTracks.isEmpty())
            remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
        pDialog.dismiss();
    }

    @Override
    public void onRemoveRemoteStream(MediaStream remoteStream, int endPoint) {
    }

    @Override
    public void Authentication(boolean status) {
        // Only a refusal closes the screen; true arrives when this side answers the camera's
        // offer.
        if (!status)
            closeWith("Wrong PIN code!");
    }

    @Override
    public void onFinshActivity() {
        // The camera sent leave, and the screen closes without an error dialog.
        finish();
    }

    @Override
    public void OnTalkBack() {
    }

    @Override
    public void OffTalkBack() {
    }

    @Override
    public void onQuality(String quality) {
    }

    @Override
    public void onRegister(Boolean status) {
    }
}
