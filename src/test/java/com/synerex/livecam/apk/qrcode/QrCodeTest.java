/*
 * Checks the QR codes the app draws for a camera and the scanner that reads them. Drawn codes are
 * taken from ImageViews as bitmaps and decoded with ZXing. To scan, a code is copied into the
 * luminance plane of a synthetic preview frame, which is fed to the scanner's Camera through its
 * shadow. The setup test runs against a local SignalingServer and also checks that camera mode
 * restarts after an unrequested end and that the stored id is reused. The other tests cover the
 * JSON and text forms the scanner accepts, refusal of other text with a pause before rescanning,
 * and the default name; assertAdded checks the saved row and result code.
 */
package com.synerex.livecam.apk.qrcode;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synerex.livecam.apk.QRcode.QRCodeEncoder;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.apk.activity.SimpleScannerActivity;
import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.fragment.AddNewDeviceFragment;
import com.synerex.livecam.apk.fragment.InfoCameraFragment;
import com.synerex.livecam.apk.fragment.SettingCamFragment;
import com.synerex.livecam.apk.fragment.SetupCameraFragment;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.gp.R;
import com.synerex.livecam.server.SignalingServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera's code as drawn; the scanner reading it from camera frames. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * Registers one back-facing camera at index 0 with orientation 90, so the scanner has a camera
     * to open under Robolectric.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    public void setupByQrCodeDrawsNewIdThenStoredOne() throws Exception {
        // Port 0 lets the server take any free port; url() then gives the address the app is
        // pointed at.
        SignalingServer server = SignalingServer.start(0);
        try {
            pointAt(server.url());
            ActivityController<ViewerActivity> app = Robolectric.buildActivity(ViewerActivity.class).setup();
            ViewerActivity activity = app.get();
            click(activity, R.id.btn_camera);
            click(activity, R.id.btn_qr_code);
            click(activity, R.id.btn_next_id_camera);
            // The code may appear later; drawn() returns null until the ImageView holds a bitmap.
            waitFor("the code", () -> drawn(activity, R.id.iv_qrCode) != null);

            JSONObject code = new JSONObject(decode(drawn(activity, R.id.iv_qrCode)));
            // A new id is eight digits and is saved to preferences along with the pin, so the code
            // and the stored values must agree.
            assertTrue(code.getString("id").matches("\\d{8}"));
            assertEquals(prefs().getString("ID_CAMERA", null), code.getString("id"));
            assertEquals(prefs().getString("PINCODE", null), code.getString("pincode"));
            assertEquals(SetupCameraFragment.CAMERA_NAME, code.getString("name"));
            assertFalse(code.getString("name").isEmpty());

            click(activity, R.id.btn_next_id_camera);
            // A second press leaves the code screen for camera mode.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayCamActivity.class.getName(), started.getComponent().getClassName());
            // camera mode covers this screen, then ends other than by the user's exit: it starts again
            app.pause().stop();
            // Result code 0 is Activity.RESULT_CANCELED. While stopped, the activity must react by
            // starting PlayCamActivity again; it is then resumed.
            shadowOf(activity).receiveResult(started, 0, null);
            assertEquals(PlayCamActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            app.start().resume();

            // Back and then forward redraws the code, which must decode to exactly the same JSON:
            // the id saved above, not a new one.
            click(activity, R.id.btn_back_white);
            click(activity, R.id.btn_next_id_camera);
            assertEquals(code.toString(), decode(drawn(activity, R.id.iv_qrCode)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsCodeIsScannedAsJson() throws Exception {
        ViewerActivity activity = viewerWithCamera();
        // Shows the settings screen directly; the static fields set by viewerWithCamera supply the
        // id, pin and name.
        activity.reFragment(new SettingCamFragment());
        click(activity, R.id.rl_qrcode);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The same bitmap shown in the dialog is later fed to the scanner.
        Bitmap code = drawn(dialog.findViewById(R.id.iv_qrcode));
        assertEquals("{\"id\":\"12345678\",\"pincode\":\"4321\",\"name\":\"Porch\"}", decode(code));

        SimpleScannerActivity scanner = openScanner(activity);
        show(scanner, code);
        assertAdded(scanner);
    }

    @Test
    public void infoCodeIsScannedAsText() throws Exception {
        ViewerActivity activity = viewerWithCamera();
        activity.reFragment(new InfoCameraFragment());
        // Idles so the fragment's views and its code exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap code = drawn(activity, R.id.img_qrcode_info);
        // The text form must be accepted by the scanner just as the JSON form is.
        assertEquals("IDCAMERA:12345678 PINCODE:4321NAME:Porch", decode(code));

        SimpleScannerActivity scanner = openScanner(activity);
        show(scanner, code);
        assertAdded(scanner);
    }

    @Test
    public void otherCodeIsRefusedAndScanningResumes() throws Exception {
        SimpleScannerActivity scanner = openScanner(Robolectric.buildActivity(ViewerActivity.class).setup().get());
        // 240 is the bitmap size passed to the encoder.
        show(scanner, new QRCodeEncoder("hello", null, "TEXT_TYPE", "QR_CODE", 240).encodeAsBitmap());
        assertEquals("NOT VALIDED", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        Bitmap good = new QRCodeEncoder("{\"id\":\"12345678\",\"pincode\":\"4321\",\"name\":\"Porch\"}",
                null, "TEXT_TYPE", "QR_CODE", 240).encodeAsBitmap();
        // A valid code right after a refusal is ignored because scanning is paused, so the scanner
        // keeps running.
        show(scanner, good);
        assertFalse("waits before scanning again", scanner.isFinishing());
        // Advances the main looper clock by 2 s so the delayed resume runs; the same code is then
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(scanner, good);
        assertAdded(scanner);
    }

    @Test
    public void codeWithoutNameIsAddedAsCam() throws Exception {
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        show(scanner, new QRCodeEncoder("{\"id\":\"12345678\",\"pincode\":\"4321\"}", null, "TEXT_TYPE", "QR_CODE", 240).encodeAsBitmap());
        assertTrue(scanner.isFinishing());
        // Without a name field, the saved row's name is cam.
        assertEquals("cam", new DataBase(scanner).getAllPhone().get(0).getName_phone());
        assertTrue(closeGivesKeyguardBack(scanner));
    }

    /**
     * Sets the static fields the camera screens read for id, pin and name, after setup and before
     * any fragment that reads them is shown.
     */
    private static ViewerActivity viewerWithCamera() {
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        PlayCamActivity.IDCAMERA = "12345678";
        PlayCamActivity.PINCODE = "4321";
        SetupCameraFragment.CAMERA_NAME = "Porch";
        return activity;
    }

    /**
     * Waits for the view to exist, clicks it, then idles the main looper so work posted by the
     * click runs before the next step.
     */
    private static void click(android.app.Activity activity, int id) {
        waitFor("view " + id, () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The add-device fragment's QR button starts the scanner, which is built from that intent so
     * it sees the same extras.
     */
    private static SimpleScannerActivity openScanner(ViewerActivity activity) {
        activity.reFragment(new AddNewDeviceFragment());
        click(activity, R.id.btn_qr_code);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleScannerActivity.class, intent).setup().get();
    }

    /** A 640x480 NV21 camera frame of a white scene with the code in its middle. */
    private static void show(SimpleScannerActivity scanner, Bitmap code) {
        // NV21 holds a 640*480 luminance plane followed by half as many interleaved chroma bytes,
        // 460800 bytes in all; filling with 255 makes the luminance white. For a 240-pixel code,
        // left = (640 - 240) / 2 = 200 and top = (480 - 240) / 2 = 120.
        int width = 640;
        int height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Only the luminance plane is written. The red channel serves as luminance, which
                // equals it for the black and white pixels of a code.
                frame[(top + y) * width + left + x] = (byte) Color.red(code.getPixel(x, y));
            }
        }
        View view = ((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0);
        // The preview view's private mCamera is the Camera the scanner opened; its preview
        // callback receives the frame as if from hardware.
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame);
        // Runs whatever the decoding posted to the main thread, such as a toast or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the scanner to have finished with ADD_SUCCESS_DEVICE and exactly one phone saved,
     * with name Porch, pin 4321 and id 12345678.
     */
    private static void assertAdded(SimpleScannerActivity scanner) {
        assertTrue(scanner.isFinishing());
        assertEquals(AddNewDeviceFragment.ADD_SUCCESS_DEVICE, shadowOf(scanner).getResultCode());
        List<Phone> phones = new DataBase(RuntimeEnvironment.getApplication()).getAllPhone();
        assertEquals(1, phones.size());
        assertEquals("Porch", phones.get(0).getName_phone());
        assertEquals("4321", phones.get(0).getPassword());
        assertEquals("12345678", phones.get(0).getIdDeivce());
    }

    /**
     * Null when the view does not exist yet, so waitFor can poll on it.
     */
    private static Bitmap drawn(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : drawn(view);
    }

    private static Bitmap drawn(View view) {
        // Null unless the ImageView holds a BitmapDrawable.
        Object drawable = ((ImageView) view).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Reads the ARGB pixels row by row with stride equal to the width, as ZXing's luminance
        // source expects; decode throws if no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The code as drawn, with nothing around it: read as such, whatever its random contents.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
