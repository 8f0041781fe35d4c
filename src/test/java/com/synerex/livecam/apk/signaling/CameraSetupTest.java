/*
 * Tests the camera side of the app, starting from ViewerActivity. A camera is named, set up by ID,
 * gets its ID from the live server and a four-digit PIN, has its PIN changed, and then starts
 * PlayCamActivity. The static ID and PIN of PlayCamActivity are cleared before each test so a
 * value from an earlier test cannot carry over. prefs() is used to check what the screens store
 * under "ID_CAMERA", "PINCODE" and SetupCameraFragment.CAMERA_NAME_KEY.
 */
package com.synerex.livecam.apk.signaling;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.apk.fragment.SetupCameraFragment;
import com.synerex.livecam.gp.R;
import com.synerex.livecam.server.SignalingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new camera is named, gets its ID from the server and a PIN, which can be changed, and starts. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {
    private SignalingServer server;

    @Before
    public void startServer() throws Exception {
        server = SignalingServer.start(0);
        pointAt(server.url());
        PlayCamActivity.IDCAMERA = "";
        PlayCamActivity.PINCODE = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newCameraGetsIdFromServer() {
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        activity.findViewById(R.id.btn_camera).performClick();
        waitFor("setup screen", () -> activity.findViewById(R.id.btn_id_deivce) != null);
        ((EditText) activity.findViewById(R.id.edt_camera_name)).setText("Hall");
        // The name is stored as it is typed, with no button press needed.
        assertEquals("Hall", prefs().getString(SetupCameraFragment.CAMERA_NAME_KEY, null));
        activity.findViewById(R.id.btn_id_deivce).performClick();
        waitFor("setup by ID", () -> activity.findViewById(R.id.tv_id_camera) != null);
        TextView id = activity.findViewById(R.id.tv_id_camera);
        // The ID comes back from the server after the screen opens, so the test waits for the text
        // to fill.
        waitFor("the ID", () -> id.getText().length() > 0);

        // The ID is shown as four digits, a dash and four digits, but stored without the dash.
        assertTrue(id.getText().toString().matches("\\d{4}-\\d{4}"));
        assertEquals(id.getText().toString().replace("-", ""), prefs().getString("ID_CAMERA", null));
        String pin = prefs().getString("PINCODE", "");
        assertTrue(pin.matches("\\d{4}"));

        // leaving the screen closes its socket; coming back shows the stored ID without one
        activity.findViewById(R.id.btn_back_white).performClick();
        // server.clients() drops to 0 only once the server has seen the screen's socket close.
        waitFor("socket closed", () -> server.clients() == 0);
        assertFalse(dismissesKeyguard(activity));
        String shownId = id.getText().toString();
        activity.findViewById(R.id.btn_id_deivce).performClick();
        waitFor("setup by ID again", () -> activity.findViewById(R.id.tv_id_camera) != null);
        assertEquals(shownId, ((TextView) activity.findViewById(R.id.tv_id_camera)).getText().toString());
        // The stored PIN is shown with the "PIN CODE : " prefix.
        TextView shown = activity.findViewById(R.id.tv_pincode);
        assertEquals("PIN CODE : " + pin, shown.getText().toString());

        // A two-digit PIN leaves the shown and stored PIN unchanged, while four digits replace
        // both.
        changePin(activity, "98");
        assertEquals("PIN CODE : " + pin, shown.getText().toString());
        changePin(activity, "9876");
        assertEquals("PIN CODE : 9876", shown.getText().toString());
        assertEquals("9876", prefs().getString("PINCODE", null));

        activity.findViewById(R.id.btn_next_id_camera).performClick();
        assertEquals(PlayCamActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the PIN dialog, types into its edit text and presses OK. The dialog must close whether
     * or not the PIN is accepted.
     */
    private static void changePin(ViewerActivity activity, String pin) {
        activity.findViewById(R.id.iv_btn_passcode).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) latestDialog();
        assertTrue(texts(dialog).contains("NEW PINCODE"));
        dialog.getEdittext().setText(pin);
        press(dialog, "OK");
        assertFalse(dialog.isShowing());
    }
}
