/*
 * Registers a camera by asking the socket server whether an eight-character ID exists. The ID is
 * typed as XXXX-XXXX and a four-character PIN goes with it. On the next button the input is
 * checked, a progress dialog opens and a Socket.IO connection is made to
 * ApplicationConstants.MAIN_SERVER. The shared MessageHandler answers the server's "id" event by
 * emitting "check_udid" with the ID. On the "check_udid" reply it offers a name dialog, whose
 * confirm stores a Phone, sets ADD_SUCCESS_DEVICE and finishes. The isRunning flag, raised in
 * onResume and cleared in onDestroy, gates every socket callback so no dialogs open after the
 * screen is gone.
 */
package com.synerex.livecam.apk.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.fragment.AddNewDeviceFragment;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewEnterIDActivity extends Activity implements View.OnClickListener {
    private static final String TAG = AddNewEnterIDActivity.class.getCanonicalName();
    /**
     * Built at field initialisation from this activity and closed right after a phone is added.
     */
    DataBase db = new DataBase(this);
    EditText cameraID;
    EditText pincode;
    /**
     * The ID with its dash removed, set in onClick and read by MessageHandler both when emitting
     * "check_udid" and when saving the Phone.
     */
    String UDID = "";
    String PINCODE = "";
    KeyguardManager keyguardManager;
    private SocketIOClient client;
    KeyguardManager.KeyguardLock lock;
    String NAME = "";

    private final MessageHandler messageHandler = new MessageHandler();
    TextWatcher twatcher;

    private ImageView btn_back_white, btn_next;
    /**
     * True while an animation taken from mAnimationBuffer is playing. The buffer is consumed
     * first-in, first-out.
     */
    private boolean mIsAnimating;
    private List<Animation> mAnimationBuffer = new ArrayList<>();
    /**
     * Raised in onResume and cleared in onDestroy. Socket callbacks check it before touching
     * dialogs or fields.
     */
    private boolean isRunning = false;
    private int edttypeAdd = 1;
    /**
     * Shown when a connection starts and dismissed either on connection failure or when the
     * "check_udid" reply arrives.
     */
    SweetAlertDialog progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this screen turn the display on and show over the lock screen; the keyguard is also
        // disabled until it is destroyed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();

        setContentView(R.layout.addnew_enter_id_fragment);
        btn_back_white = (ImageView) findViewById(R.id.btn_back_white);
        btn_next = (ImageView) findViewById(R.id.btn_next);

        cameraID = (EditText) findViewById(R.id.edt_camera_id);
        twatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * Run after UDID change: formats the text as XXXX-XXXX
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while the text is rewritten, because setText below would
                // otherwise call afterTextChanged again without end.
                cameraID.removeTextChangedListener(this);
                int currentCursor = cameraID.getSelectionEnd();
                // When the cursor sits after the fourth character it is moved one place on to skip
                // the inserted dash. For example, typing "ABCD" gives "ABCD-" with the cursor at
                // 5.
                if (currentCursor == 4) {
                    currentCursor = currentCursor + 1;
                }
                // Appending "-a" makes sure parts[1] exists even when the text has no dash yet.
                // For "ABC" the split is ["ABC","a"] and the "a" is cleared below. For "AB-CD" the
                // split is ["AB","CD","a"].
                String[] parts = (s.toString() + "-a").split("-");
                if (parts[1].contains("a")) {
                    parts[1] = "";
                }
                String tmp = parts[0] + parts[1];
                // The two halves are joined and re-split after four characters, so "ABCDEF"
                // becomes "ABCD-EF" and "ABC" stays as it is.
                if (tmp.length() >= 4) {
                    cameraID.setText(tmp.substring(0, 4) + "-" + tmp.substring(4, tmp.length()));
                    cameraID.setSelection(currentCursor);
                } else {
                    cameraID.setText(tmp);
                    cameraID.setSelection(currentCursor);
                }
                cameraID.addTextChangedListener(this);
            }
        };
        cameraID.addTextChangedListener(twatcher);
        pincode = (EditText) findViewById(R.id.edt_pincode);

        btn_next.setOnClickListener(this);
        btn_back_white.setOnClickListener(this);

        // A press queues a shrink from 1.0 to 0.9 over 200 ms, and a release or cancel queues the
        // restore over 50 ms. Returning false leaves the event unconsumed, so the click still
        // reaches onClick.
        btn_next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.9f, btn_next, 200);
                    triggerNextAnimation(btn_next);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.9f, 1.0f, btn_next, 50);
                    triggerNextAnimation(btn_next);
                }
                return false;
            }
        });
    }

    /**
     * Add a scale animation into the buffer
     *
     * @param f1
     * @param f2
     * @param v
     * @param time
     */
    private void generateAnimation(float f1, float f2, final View v, int time) {
        // The scale pivots on the view's centre. FillAfter keeps the shrunken size between the
        // press and the release animations.
        ScaleAnimation scaleAnimation = new ScaleAnimation(f1, f2, f1, f2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(time);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            /**
             * Animation end done
             *
             * @param animation animation end
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag and starting the next queued animation makes a quick tap play
                // the shrink and then the restore in order, rather than the restore cutting in.
                mIsAnimating = false;
                triggerNextAnimation(v);
            }
        });

        mAnimationBuffer.add(scaleAnimation);
    }

    /**
     * Run animation in buffer
     *
     * @param v view
     */
    private void triggerNextAnimation(View v) {
        // Starts the head of the queue only when nothing is playing. Otherwise the animation waits
        // until onAnimationEnd pulls it.
        if (mAnimationBuffer.size() > 0 && !mIsAnimating) {
            mIsAnimating = true;
            Animation currAnimation = mAnimationBuffer.get(0);
            mAnimationBuffer.remove(0);
            v.startAnimation(currAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                finish();
                break;
            case R.id.btn_next:
                // Cleared first so an ID from an earlier attempt cannot pass the check below.
                UDID = "";
                // The length counts the dash. "ABCD-EFG" is 8 characters but yields the
                // 7-character ID "ABCDEFG", which the check below rejects. The formatter always
                // inserts a dash once there are four or more characters, so index 1 of the split
                // exists.
                if (cameraID.getText().length() >= 8) {
                    UDID = cameraID.getText().toString().split("-")[0] + cameraID.getText().toString().split("-")[1];
                    Log.e(TAG, UDID);
                    PINCODE = pincode.getText().toString();
                }
                // Only an ID of exactly 8 characters and a PIN of exactly 4 go on to the server.
                if (UDID.length() == 8 && PINCODE.length() == 4) {
                    progressbar = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                    progressbar.setTitleText("Connecting").show();
                    SocketIOClient.connect(ApplicationConstants.MAIN_SERVER, new ConnectCallback() {
                        @Override
                        public void onConnectCompleted(Exception e, SocketIOClient socket) {
                            // On a failed connection the error dialog appears only if the screen
                            // is still running. The return skips registering any listeners.
                            if (e != null) {
                                if (isRunning)
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressbar.dismiss();
                                            final SweetAlertDialog dialogError_2 = new SweetAlertDialog(ApplicationConstants.getContext(), SweetAlertDialog.ERROR_TYPE);
                                            dialogError_2.showCancelButton(true);
                                            dialogError_2.showConfirmButton(false);
                                            dialogError_2.setTitleText("Not connect to server !");
                                            dialogError_2.show();
                                            dialogError_2.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    dialogError_2.dismiss();
                                                }
                                            });
                                        }
                                    });
                                return;
                            }
                            // The socket is kept in a field so MessageHandler can emit on it and
                            // onDestroy can disconnect it. All four events go to the one handler.
                            client = socket;
                            client.addListener("id", messageHandler);
                            client.addListener("message", messageHandler);
                            client.addListener("socketID", messageHandler);
                            client.addListener("check_udid", messageHandler);
                        }
                    }, new Handler());
                } else {
                    /**
                     * SHOW DIALOG UDID OR PINCODE INCORRECT
                     */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SweetAlertDialog pDialog = new SweetAlertDialog(ApplicationConstants.getContext(), SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("UDID or PINCODE incorrect!");
                            pDialog.showCancelButton(true);
                            pDialog.show();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Handles socket events
     */
    private class MessageHandler implements EventCallback {
        /**
         * Handles the two-step exchange with the server. The "id" event sends {"to": UDID} as
         * "check_udid", and the "check_udid" reply decides between the name dialog and the
         * not-found dialog. The "message" and "socketID" events fall through with no action.
         */
        @Override
        public void onEvent(String s, JSONArray jsonArray, Acknowledge acknowledge) {
            try {
                if (isRunning) {
                    if (s.equals("id")) {
                        Log.e(TAG, "id get uDID");
                        JSONObject message = new JSONObject();
                        message.put("to", UDID);
                        client.emit("check_udid", new JSONArray().put(message));
                    } else if (s.equals("check_udid")) {
                        progressbar.dismiss();
                        // The reply's first argument is a string holding a JSON array, so it is
                        // parsed a second time. A non-empty array means the ID is known, and the
                        // "NAME" of its first entry prefills the name dialog.
                        JSONArray jsonArrayOnline = new JSONArray(jsonArray.getString(0));
                        if (jsonArrayOnline.length() > 0) {
                            JSONObject obj = jsonArrayOnline.getJSONObject(0);
                            NAME = obj.getString("NAME");
                            Log.e(TAG, obj.getString("deviceUDID") + ":" + obj.get("NAME") + "ccc");
                            final SweetAlertDialog dialogedt = new SweetAlertDialog(ApplicationConstants.getContext(), SweetAlertDialog.EDIT_TEXT_TYPE);
                            dialogedt.showConfirmButton(true);
                            dialogedt.showCancelButton(true);
                            dialogedt.setHeadingText("DEVICE NAME");
                            dialogedt.setTextEdt(NAME);
                            dialogedt.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Confirming saves a Phone made of the possibly edited name,
                                    // the PIN and the ID. It then closes the database, returns
                                    // ADD_SUCCESS_DEVICE to the caller and finishes.
                                    dialogedt.getTextFromEditText();
                                    dialogedt.dismiss();
                                    db.addPhones(new Phone(dialogedt.getTextFromEditText(), PINCODE, UDID));
                                    db.close();
                                    setResult(AddNewDeviceFragment.ADD_SUCCESS_DEVICE);
                                    finish();
                                }
                            });
                            dialogedt.show();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final SweetAlertDialog pDialog = new SweetAlertDialog(ApplicationConstants.getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText("NOT FOUND IN DATABASE!");
                                    pDialog.showCancelButton(true);
                                    pDialog.showConfirmButton(false);
                                    pDialog.show();
                                }
                            });
                        }

                        // The socket is dropped after any "check_udid" reply, found or not, so no
                        // connection stays open while the dialog is up.
                        if (client.isConnected()) {
                            client.disconnect();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs here are built with ApplicationConstants.getContext(), so this activity
        // registers itself as that context each time it resumes.
        ApplicationConstants.setContext(this);
        isRunning = true;
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag first stops late socket callbacks from acting. The keyguard disabled
        // in onCreate is then restored and any open socket is closed.
        isRunning = false;
        lock.reenableKeyguard();
        if (client != null) {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
        super.onDestroy();
    }

}
