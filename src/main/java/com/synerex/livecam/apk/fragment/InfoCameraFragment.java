/*
 * Shows the current camera's details and a QR code of them, read from the static
 * PlayCamActivity.IDCAMERA, PlayCamActivity.PINCODE and SetupCameraFragment.CAMERA_NAME fields
 * when the view is created. Later changes to those fields are not shown until the view is rebuilt.
 * The QR side is three quarters of the screen's shorter dimension. While the view exists the
 * activity window can appear over the lock screen, and the back button pops the fragment back
 * stack.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.synerex.livecam.apk.QRcode.QRCodeEncoder;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.gp.R;

public class InfoCameraFragment extends Fragment implements OnClickListener {
    private ImageView btn_back_white;
    /**
     * Side length in pixels passed to QRCodeEncoder.
     */
    int smallerDimension;
    String formatGen;
    private ImageView iv_qrCode;
    private EditText edt_cam_name;
    private TextView pincode_info, id_device_info;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.infocamera_fragment, container, false);
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        // These flags let this screen show over the lock screen and dismiss a non-secure keyguard;
        // they are added to the activity window, and the dismissal is cleared when the view goes
        // (the host sets FLAG_SHOW_WHEN_LOCKED itself).
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        btn_back_white = (ImageView) v.findViewById(R.id.btn_back_white);
        btn_back_white.setOnClickListener(this);
        pincode_info = (TextView) v.findViewById(R.id.pincode_info);
        id_device_info = (TextView) v.findViewById(R.id.id_device_info);
        pincode_info.setText(PlayCamActivity.PINCODE);
        id_device_info.setText(PlayCamActivity.IDCAMERA);
        iv_qrCode = (ImageView) v.findViewById(R.id.img_qrcode_info);
        edt_cam_name = (EditText) v.findViewById(R.id.edt_camera_name);
        edt_cam_name.setText(SetupCameraFragment.CAMERA_NAME);

        formatGen = BarcodeFormat.QR_CODE.toString();
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int heigth = point.y;
        // Example: a 1080 x 1920 display gives 1080, and then 1080 * 3 / 4 = 810 pixels.
        smallerDimension = width < heigth ? width : heigth;
        smallerDimension = smallerDimension * 3 / 4;
        // The encoded text has the form IDCAMERA:<id> PINCODE:<pin>NAME:<name>, with no space
        // before NAME.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder("IDCAMERA:" + PlayCamActivity.IDCAMERA + " PINCODE:" + PlayCamActivity.PINCODE + "NAME:" + SetupCameraFragment.CAMERA_NAME,
                null,
                "TEXT_TYPE",
                formatGen,
                smallerDimension);
        // If encoding throws WriterException, the stack trace is printed and the image view keeps
        // whatever it already showed.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            iv_qrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Only the white back button is handled. popBackStack runs asynchronously and does nothing if
     * the back stack is empty.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_white:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
