/*
 * Shows the camera's ID and a PIN on a setup screen, asking the main server over Socket.IO for a
 * new ID when PlayCamActivity.IDCAMERA holds fewer than eight characters. The ID and PIN live in
 * static fields of PlayCamActivity and are also saved in shared preferences under ID_CAMERA and
 * PINCODE. When the server sends "id", the handler emits "getUDID", and the "UDID" reply sets the
 * ID, makes a random four-character PIN, shows both and saves them. The next button closes the
 * socket and opens PlayCamActivity for a result, and onActivityResult opens it again for any
 * result code except 2.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.apk.random.RandomAlphaNum;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupIdDeivceCameraFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays null until a connection succeeds while the view exists, so every disconnect call
     * checks it first.
     */
    private SocketIOClient client;
    private ImageView btn_next_id_camera;
    private ImageView btn_back_white, btn_change_pincode;
    private TextView tv_id_camera, tv_pincode;
    /**
     * One instance is registered for all four socket events and branches on the event name.
     */
    private final MessageHandler messageHandler = new MessageHandler();
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_iddeivce_camera_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); ///dismiss the keyguard
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  ///show above the lock screen
        xml(view);
    }

    /**
     * Binds the views, then either starts the ID request or shows the stored ID; it needs the
     * inflated view, so it runs from onViewCreated.
     */
    public void xml(View v) {
        sharedpreferences = getActivity().getSharedPreferences("LiveCam", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        btn_back_white = (ImageView) v.findViewById(R.id.btn_back_white);
        btn_back_white.setOnClickListener(this);
        btn_next_id_camera = (ImageView) v.findViewById(R.id.btn_next_id_camera);
        btn_next_id_camera.setOnClickListener(this);
        btn_change_pincode=(ImageView)v.findViewById(R.id.iv_btn_passcode);
        btn_change_pincode.setOnClickListener(this);
        tv_id_camera = (TextView) v.findViewById(R.id.tv_id_camera);
        tv_pincode = (TextView) v.findViewById(R.id.tv_pincode);
        // Fewer than eight characters, even an empty string, starts a server request; otherwise
        // the first eight are shown as four, a dash, four, so "ABCD1234" becomes "ABCD-1234" and
        // later characters are hidden.
        if (PlayCamActivity.IDCAMERA.length() < 8) {
            SocketIOClient.connect(ApplicationConstants.MAIN_SERVER, new ConnectCallback() {
                @Override
                public void onConnectCompleted(Exception e, SocketIOClient socket) {
                    // On a connection error client stays null and no ID is requested, so the ID
                    // text keeps whatever the layout shows.
                    if (e != null) {
                        return;
                    } else if (getView() == null) {
                        // the screen was left before the connection came
                        socket.disconnect();
                    } else {
                        // The client is stored before the listeners are added because the handler
                        // calls client.emit when "id" arrives.
                        client = socket;
                        client.addListener("id", messageHandler);
                        client.addListener("message", messageHandler);
                        client.addListener("socketID", messageHandler);
                        client.addListener("UDID", messageHandler);
                    }
                }
            }, new Handler());
        } else {
            tv_id_camera.setText(PlayCamActivity.IDCAMERA.substring(0, 4) + "-" + PlayCamActivity.IDCAMERA.substring(4, 8));
        }

        // This runs in both branches; with a null PIN the layout's own text stays.
        if (PlayCamActivity.PINCODE != null) {
            tv_pincode.setText("PIN CODE : " + PlayCamActivity.PINCODE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                getFragmentManager().popBackStack();
                break;
            case R.id.iv_btn_passcode:
                // The edit-text dialog starts with the current PIN and puts the cursor at the end
                // of it.
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.EDIT_TEXT_TYPE);
                dialog.setTitleText("Exit the Viewer!");
                dialog.showConfirmButton(true);
                dialog.showCancelButton(true);
                dialog.show();
                dialog.setHeadingText("NEW PINCODE");
                dialog.getEdittext().setText(PlayCamActivity.PINCODE);
                dialog.getEdittext().setSelection(dialog.getEdittext().length());
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        String tmp=dialog.getTextFromEditText();
                        // Only exactly four characters are accepted, so "123" or "12345" leave the
                        // PIN unchanged; the dialog closes either way.
                        if(tmp.length()==4){
                            PlayCamActivity.PINCODE=tmp;
                            tv_pincode.setText(("PIN CODE : " + PlayCamActivity.PINCODE));
                            editor.putString("PINCODE",PlayCamActivity.PINCODE);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.btn_next_id_camera:

                // The socket is closed before the camera screen opens, so no more events arrive
                // while this screen is covered.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the check in onClick, because the connection may never have succeeded or may
        // already be closed.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
        // Only the keyguard-dismiss flag is cleared; the show-when-locked flag stays on the
        // activity window.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, and any result except 2, such as a cancel (0) from the
        // back key, opens PlayCamActivity again.
        if (resultCode != 2) {
            Intent myIntent = new Intent(getContext(), PlayCamActivity.class);
            startActivityForResult(myIntent, 1);
        }
    }

    /**
     * "message" is registered but has no branch here, so those events are ignored.
     */
    private class MessageHandler implements EventCallback {
        @Override
        public void onEvent(String event, JSONArray argument, Acknowledge acknowledge) {
            try {
                // Reply to "id" with a request that carries one empty JSON object.
                if (event.equals("id")) {
                    Log.e("id", "id get uDID");
                    JSONObject message = new JSONObject();
                    client.emit("getUDID", new JSONArray().put(message));

                } else if (event.equals("socketID")) {
                    Log.e("onGetIDSocketSuccess", argument.getString(0));
                } else if (event.equals("UDID")) {
                    // The first argument becomes the shared ID; the display format expects at
                    // least eight characters, as in xml().
                    PlayCamActivity.IDCAMERA = argument.getString(0);
                    tv_id_camera.setText(PlayCamActivity.IDCAMERA.substring(0, 4) + "-" + PlayCamActivity.IDCAMERA.substring(4, 8));
                    RandomAlphaNum randomAlphaNum = new RandomAlphaNum();
                    // Each "UDID" event makes a new random PIN, replacing any earlier one, and
                    // saves it with the ID.
                    PlayCamActivity.PINCODE = randomAlphaNum.generateRandomString(4);
                    tv_pincode.setText("PIN CODE : " + PlayCamActivity.PINCODE);
                    editor.putString("ID_CAMERA", PlayCamActivity.IDCAMERA);
                    editor.putString("PINCODE", PlayCamActivity.PINCODE);
                    editor.commit();


                }
            } catch (JSONException e) {
                // A missing or non-string argument is only logged; fields already set stay as they
                // were.
                e.printStackTrace();
            }
        }
    }

}
