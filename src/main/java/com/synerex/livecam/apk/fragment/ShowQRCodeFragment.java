/*
 * Draws a QR code of a JSON object holding the camera ID, the PIN and
 * SetupCameraFragment.CAMERA_NAME, sized to three quarters of the shorter screen side. With a
 * known ID of eight or more characters and a non-null PIN, the code is drawn at once in
 * onViewCreated. Otherwise it connects to the main server, answers "id" with "getUDID", and on
 * "UDID" stores a new ID and a random PIN in the PlayCamActivity statics and in preferences, then
 * draws the code. The next button closes the socket and opens PlayCamActivity, which is reopened
 * after every result except 2 until the view is destroyed.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.synerex.livecam.apk.QRcode.QRCodeEncoder;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.apk.random.RandomAlphaNum;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowQRCodeFragment extends Fragment implements View.OnClickListener {


    /**
     * Set only when a connection succeeds while the view exists; null otherwise.
     */
    private SocketIOClient client;
    private ImageView btn_next_id_camera;
    private ImageView btn_back_white;
    private final MessageHandler messageHandler = new MessageHandler();
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Set in onViewCreated and passed to the encoder from the socket handler.
     */
    String formatGen;
    /**
     * Computed once in onViewCreated, before any connection starts, so the handler can rely on it.
     */
    int smallerDimension;
    private ImageView iv_qrCode;
    /**
     * Cleared when the view is destroyed, so that a result arriving after the user has left this
     * screen does not relaunch the camera screen.
     */
    boolean allowRestart = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_qrcode_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); ///dismiss the keyguard
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  ///show above the lock screen

        sharedpreferences = getActivity().getSharedPreferences("LiveCam", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        btn_back_white = (ImageView) view.findViewById(R.id.btn_back_white);
        btn_next_id_camera = (ImageView) view.findViewById(R.id.btn_next_id_camera);
        btn_next_id_camera.setOnClickListener(this);
        btn_back_white.setOnClickListener(this);
        iv_qrCode = (ImageView) view.findViewById(R.id.iv_qrCode);

        formatGen = BarcodeFormat.QR_CODE.toString();

        //Find screen size
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        // The size is in pixels; for a 1080x1920 screen the shorter side is 1080 and the code is
        // 1080*3/4 = 810 pixels.
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        smallerDimension = width < height ? width : height;
        // Multiplying before dividing keeps integer precision: 1081*3/4 gives 810, while 1081/4*3
        // would give 807.
        smallerDimension = smallerDimension * 3 / 4;

        // Same ID length rule as the ID setup screen: fewer than eight characters means a fresh ID
        // is requested.
        if (PlayCamActivity.IDCAMERA.length() < 8) {
            SocketIOClient.connect(ApplicationConstants.MAIN_SERVER, new ConnectCallback() {
                @Override
                public void onConnectCompleted(Exception e, SocketIOClient socket) {
                    if (e != null) {
                        return;
                    } else if (getView() == null) {
                        // the screen was left before the connection came
                        socket.disconnect();
                    } else {
                        client = socket;
                        client.addListener("id", messageHandler);
                        client.addListener("message", messageHandler);
                        client.addListener("socketID", messageHandler);
                        client.addListener("UDID", messageHandler);
                    }
                }
            }, new Handler());
        } else {
            // With a null PIN no code is drawn and the image view keeps its layout content.
            if (PlayCamActivity.PINCODE != null) {
                JSONObject mJsonQR = new JSONObject();
                try {
                    mJsonQR.put("id", PlayCamActivity.IDCAMERA);
                    mJsonQR.put("pincode", PlayCamActivity.PINCODE);
                    // The payload has keys id, pincode and name, for example
                    // {"id":"ABCD1234","pincode":"x7Q2","name":"Door"}.
                    mJsonQR.put("name", SetupCameraFragment.CAMERA_NAME);
                    Log.e("json", mJsonQR.toString());
                    //define encoder
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mJsonQR.toString(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);

                    // If encoding fails the error is only logged and the image stays empty.
                    try {
                        //encode the data
                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                        iv_qrCode.setImageBitmap(bitmap);
                    } catch (WriterException e1) {
                        e1.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_next_id_camera:
                // The socket is closed first so no later "UDID" event can replace the ID and PIN
                // while the camera screen is on top.
                if (client != null && client.isConnected()) {
                    client.disconnect();
                }
                // If either value is null the button does nothing.
                if (PlayCamActivity.IDCAMERA != null && PlayCamActivity.PINCODE != null) {
                    Intent myIntent = new Intent(getContext(), PlayCamActivity.class);
                    startActivityForResult(myIntent, 1);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 ends the loop; any other result relaunches the camera screen while the fragment
        // is still shown.
        if (resultCode != 2&&allowRestart) {
            // Request code 1 again, so the next result comes back here and keeps the loop going.
            Intent myIntent = new Intent(getContext(), PlayCamActivity.class);
            startActivityForResult(myIntent, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; the QR code is drawn in onViewCreated and the handler, not on resume.
        Log.e("onResume", "onResume fragment");



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stays false for this instance; the camera screen covering this one leaves it set.
        allowRestart=false;
        // Mirrors the check in onClick, since the connection may never have succeeded.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
        // Only the keyguard-dismiss flag is cleared; show-when-locked stays on the window.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Log.e("stop fragment", "stop fragment");
    }

    /**
     * "message" is registered but has no branch here, so those events are ignored.
     */
    private class MessageHandler implements EventCallback {
        @Override
        public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
            try {
                if (event.equals("id")) {
                    Log.e("id", "id get uDID");
                    JSONObject message = new JSONObject();
                    // Request an ID by sending one empty JSON object.
                    client.emit("getUDID", new JSONArray().put(message));

                } else if (event.equals("socketID")) {
                    Log.e("onGetIDSocketSuccess", argument.getString(0));
                } else if (event.equals("UDID")) {
                    // Unlike the ID setup screen, no text views change here; the new ID and PIN
                    // appear only in the QR image.
                    PlayCamActivity.IDCAMERA = argument.getString(0);
                    RandomAlphaNum randomAlphaNum = new RandomAlphaNum();
                    // Each "UDID" event makes a new four-character PIN, so a second reply replaces
                    // the code drawn from the first.
                    PlayCamActivity.PINCODE = randomAlphaNum.generateRandomString(4);
                    editor.putString("ID_CAMERA", PlayCamActivity.IDCAMERA);
                    editor.putString("PINCODE", PlayCamActivity.PINCODE);
                    editor.commit();
                    JSONObject mJsonQR = new JSONObject();
                    mJsonQR.put("id", PlayCamActivity.IDCAMERA);
                    mJsonQR.put("pincode", PlayCamActivity.PINCODE);
                    mJsonQR.put("name", SetupCameraFragment.CAMERA_NAME);
                    Log.e("json", mJsonQR.toString());
                    //define encoder
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mJsonQR.toString(), null, "TEXT_TYPE", formatGen, smallerDimension);

                    // Draw the code at the size and format worked out in onViewCreated; an
                    // encoding error is only logged.
                    try {
                        //encode the data
                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                        iv_qrCode.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // A missing or non-string first argument ends the handler here, so no code is
                // drawn.
                e.printStackTrace();
            }
        }
    }
}
