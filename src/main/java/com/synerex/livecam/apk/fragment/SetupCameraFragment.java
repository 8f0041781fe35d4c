/*
 * First step of camera setup: it locks the activity to portrait, loads and edits the camera name,
 * and offers two ways to continue, by QR code or by device ID. The name lives in the public static
 * CAMERA_NAME, which SettingCamFragment also reads and writes. It is saved under CAMERA_NAME_KEY
 * in the "LiveCam" preferences. Each continue button swaps the next setup fragment into
 * rl_fragment_move and adds the step to the back stack, so back returns here.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synerex.livecam.gp.R;

public class SetupCameraFragment extends Fragment implements View.OnClickListener {
    private ImageView btn_back_white;
    private RelativeLayout btn_id_deivce, btn_qr_code;
    private EditText edt_camera_name;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Preference key for the name; SettingCamFragment writes under the same key, so both screens
     * edit one stored value.
     */
    public static String CAMERA_NAME_KEY = "CAMERA_NAME";
    /**
     * Current name for the whole process. xml reloads it from prefs, so an unsaved value set
     * elsewhere is replaced here by the stored one.
     */
    public static String CAMERA_NAME = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setupcamera_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        xml(view);


    }

    public void xml(View v) {
        //cố dinh chieu portrait
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedpreferences = getActivity().getSharedPreferences("LiveCam", Context.MODE_PRIVATE);
        edt_camera_name = (EditText) v.findViewById(R.id.edt_camera_name);
        // Defaults to an empty string when nothing has been saved; in that case the device model
        // is shown and held in CAMERA_NAME, but not stored until the user edits it.
        CAMERA_NAME = sharedpreferences.getString(CAMERA_NAME_KEY, "");
        if (CAMERA_NAME.length() == 0) {

            CAMERA_NAME = android.os.Build.MODEL;
            edt_camera_name.setText(CAMERA_NAME);
        } else {
            edt_camera_name.setText(CAMERA_NAME);
        }
        editor = sharedpreferences.edit();
        // Attached after the initial setText, so only user edits reach the prefs; each change
        // updates CAMERA_NAME and commits at once.
        edt_camera_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable c) {
                editor.putString(CAMERA_NAME_KEY, c.toString());
                CAMERA_NAME = c.toString();
                editor.commit();


            }
        });
        if (CAMERA_NAME == null) {

        }
        btn_back_white = (ImageView) v.findViewById(R.id.btn_back_white);
        btn_qr_code = (RelativeLayout) v.findViewById(R.id.btn_qr_code);
        btn_id_deivce = (RelativeLayout) v.findViewById(R.id.btn_id_deivce);

        btn_qr_code.setOnClickListener(this);
        btn_back_white.setOnClickListener(this);
        btn_id_deivce.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                // Pops the latest back-stack entry, returning to the screen that pushed this one.
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_qr_code:
                Fragment qrCodeFragment = new SetupQrCodeCameraFragment();
                // The next step replaces whatever fragment sits in rl_fragment_move;
                // addToBackStack(null) lets back, or its own back button, bring this screen back.
                FragmentTransaction qrCodeTransaction = getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, qrCodeFragment);
                qrCodeTransaction.addToBackStack(null);
                qrCodeTransaction.commit();
                break;
            case R.id.btn_id_deivce:
                Fragment idDeviceFragment = new SetupIdDeivceCameraFragment();
                FragmentTransaction idDeviceTransaction = getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, idDeviceFragment);
                idDeviceTransaction.addToBackStack(null);
                idDeviceTransaction.commit();
                break;


        }

    }

}
