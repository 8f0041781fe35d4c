/*
 * Shows and edits this device's camera settings: ID, pincode, name and video quality, plus a QR
 * dialog and an about dialog. The values live in static fields shared with other classes:
 * PlayCamActivity.IDCAMERA, PINCODE and quality, and SetupCameraFragment.CAMERA_NAME. Edits to the
 * name and the pincode are written both to those statics and to the "LiveCam" shared preferences,
 * so other screens see them at once and they survive a restart. The QR dialog encodes id, pincode
 * and name as JSON into a square bitmap whose size is fixed in onViewCreated.
 */
package com.synerex.livecam.apk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.synerex.livecam.apk.QRcode.QRCodeEncoder;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.gp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCamFragment extends Fragment implements View.OnClickListener{
    private LinearLayout ll_quality, ll_pincode, ll_about;
    private EditText edt_camera_name;
    SharedPreferences sharedpreferences;
    /**
     * A single editor from the prefs, reused for every name and pincode write; each write ends
     * with commit, which saves synchronously.
     */
    SharedPreferences.Editor editor;
    private TextView tv_udid, tv_pincode, tv_quality_title;
    private ImageView btn_back_white;
    RelativeLayout rl_qrcode;
    /**
     * Side length of the QR bitmap in pixels, computed in onViewCreated and passed to the encoder
     * on each QR tap.
     */
    int smallerDimension;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_setting_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btn_back_white = (ImageView) view.findViewById(R.id.btn_back_white);
        btn_back_white.setOnClickListener(this);
        ll_quality = (LinearLayout) view.findViewById(R.id.ll_quality);
        ll_quality.setOnClickListener(this);
        ll_pincode = (LinearLayout) view.findViewById(R.id.ll_pincode);
        ll_pincode.setOnClickListener(this);
        ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
        ll_about.setOnClickListener(this);
        tv_udid = (TextView) view.findViewById(R.id.tv_udid);
        // Shows the ID as two groups of four joined by a dash, e.g. "ABCD1234" becomes
        // "ABCD-1234"; IDCAMERA needs at least 8 characters or substring throws.
        String id = PlayCamActivity.IDCAMERA.substring(0, 4) + "-" + PlayCamActivity.IDCAMERA.substring(4, 8);
        tv_udid.setText(id);
        rl_qrcode = (RelativeLayout) view.findViewById(R.id.rl_qrcode);
        rl_qrcode.setOnClickListener(this);
        sharedpreferences = getActivity().getSharedPreferences("LiveCam", Context.MODE_PRIVATE);
        edt_camera_name = (EditText) view.findViewById(R.id.edt_camera_name);
        tv_pincode = (TextView) view.findViewById(R.id.tv_pincode);
        tv_pincode.setText(PlayCamActivity.PINCODE);
        // An empty name falls back to the device model, as in SetupCameraFragment. The watcher is
        // attached after this setText, so showing the name writes nothing to prefs; only edits by
        // the user are saved.
        if (SetupCameraFragment.CAMERA_NAME.length() == 0) {
            SetupCameraFragment.CAMERA_NAME = Build.MODEL;
            edt_camera_name.setText(SetupCameraFragment.CAMERA_NAME);
        } else {
            edt_camera_name.setText(SetupCameraFragment.CAMERA_NAME);
        }
        editor = sharedpreferences.edit();
        edt_camera_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable c) {
                Log.e("edittor", "camera name");
                // Runs on every change, so each keystroke updates both the stored value and the
                // shared static; clearing the field stores an empty name.
                editor.putString(SetupCameraFragment.CAMERA_NAME_KEY, c.toString());
                SetupCameraFragment.CAMERA_NAME = c.toString();
                editor.commit();

            }
        });
        tv_quality_title = (TextView) view.findViewById(R.id.tv_video_quality_title);
        // Maps the stored quality keys to display labels; any other value leaves the title text
        // from the layout.
        switch (PlayCamActivity.quality) {

            case "low":
                tv_quality_title.setText("Low");

                break;
            case "medium":
                tv_quality_title.setText("Medium");

                break;
            case "high":
                tv_quality_title.setText("High");

                break;
            case "best":
                tv_quality_title.setText("Best");

                break;
            default:
                break;

        }
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // Three quarters of the shorter screen side, multiplied before dividing so the integer
        // math keeps precision: a 1080x1920 screen gives 1080*3/4 = 810.
        this.smallerDimension = smallerDimension * 3 / 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_pincode:
                // The edit-text dialog provides the edit text that getEdittext returns below.
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.EDIT_TEXT_TYPE);
                dialog.showCancelButton(true);
                dialog.showConfirmButton(true);
                dialog.show();
                // Limits input to digits and at most 4 characters; the current pincode is
                // prefilled and the caret is placed after its fourth character.
                dialog.getEdittext().setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.getEdittext().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                dialog.setHeadingText("NEW PINCODE");
                dialog.setTextEdt(PlayCamActivity.PINCODE);
                dialog.getEdittext().setSelection(4);


                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        String tmp = dialog.getTextFromEditText();
                        // Only input of exactly 4 digits is accepted and saved under "PINCODE";
                        // shorter input is dropped silently, and the dialog closes either way.
                        if (tmp.length() == 4) {
                            PlayCamActivity.PINCODE = tmp;
                            tv_pincode.setText(PlayCamActivity.PINCODE);
                            editor.putString("PINCODE", PlayCamActivity.PINCODE);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.rl_qrcode:
                Dialog dialogQrCode = new Dialog(getContext());
                dialogQrCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogQrCode.setContentView(R.layout.qrcode_dialog);
                dialogQrCode.setCancelable(true);
                ImageView iv_qr = (ImageView) dialogQrCode.findViewById(R.id.iv_qrcode);
                // The QR payload is a JSON object with id, pincode and name, which a scanner can
                // read back as one text string.
                JSONObject json = new JSONObject();
                try {
                    json.put("id", PlayCamActivity.IDCAMERA);
                    json.put("pincode", PlayCamActivity.PINCODE);
                    json.put("name", SetupCameraFragment.CAMERA_NAME);

                    Log.e("json", json.toString());
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(json.toString(), null, "TEXT_TYPE",
                            BarcodeFormat.QR_CODE.toString(), smallerDimension);
                    try {
                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                        iv_qr.setImageBitmap(bitmap);

                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    dialogQrCode.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_about:
                // Same about dialog as the more screen; the version name is read fresh from the
                // package manager on each tap.
                Dialog dialog2 = new Dialog(getContext());
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.about);
                dialog2.setCancelable(true);
                TextView appName = (TextView) dialog2.findViewById(R.id.tv_app_name);
                TextView version = (TextView) dialog2.findViewById(R.id.tv_version);
                PackageManager manager = getContext().getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(
                            getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                version.setText("Version " + info.versionName);
                dialog2.show();
                break;

        }

    }
}
