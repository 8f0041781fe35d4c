/*
 * Tests adding a camera to the viewer by its ID and PIN, against a SignalingServer started on a
 * free port before each test and stopped after it. The app is pointed at that server before any
 * activity is built. The main test registers a live camera, then goes from HomeActivity's add
 * button to the ID entry screen. It types the ID and PIN, confirms the name the server supplies,
 * and checks the DataBase row and the home list. The other tests cover an ID the server never saw
 * and an ID or PIN too short to send.
 */
package com.synerex.livecam.apk.signaling;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.livecam.apk.activity.AddNewEnterIDActivity;
import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.fragment.AddNewDeviceFragment;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.gp.R;
import com.synerex.livecam.server.SignalingServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A camera added by its ID and PIN, checked with the server. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraByIdTest {
    private SignalingServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() carries the port picked, so tests
        // never depend on a fixed one.
        server = SignalingServer.start(0);
        pointAt(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the ID entry screen on its own, without the intent the home screen would send, fills
     * both fields and presses Next.
     */
    private static AddNewEnterIDActivity enter(String id, String pin) {
        AddNewEnterIDActivity activity = Robolectric.buildActivity(AddNewEnterIDActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_camera_id)).setText(id);
        ((EditText) activity.findViewById(R.id.edt_pincode)).setText(pin);
        activity.findViewById(R.id.btn_next).performClick();
        return activity;
    }

    @Test
    public void addsTheCameraUnderItsNameAndListsIt() throws Exception {
        // The camera must be live on the server before the lookup, since the dialog's name
        // "Kitchen" comes from its registration.
        OnlineCamera.register(server.url(), "12345678", "Kitchen");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_add_device).performClick();
        waitFor("add screen", () -> home.findViewById(R.id.btn_id_deivce) != null);
        home.findViewById(R.id.btn_id_deivce).performClick();
        // Robolectric only records the started intent; building the activity from that same intent
        // below gives it the home screen's extras.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AddNewEnterIDActivity.class.getName(), started.getComponent().getClassName());

        AddNewEnterIDActivity activity = Robolectric.buildActivity(AddNewEnterIDActivity.class, started).setup().get();
        EditText id = activity.findViewById(R.id.edt_camera_id);
        id.setText("12345678");
        // Eight typed digits are shown as 1234-5678, yet the saved ID checked below has no dash.
        assertEquals("1234-5678", id.getText().toString());
        ((EditText) activity.findViewById(R.id.edt_pincode)).setText("4321");
        activity.findViewById(R.id.btn_next).performClick();
        waitFor("name dialog", () -> showing("DEVICE NAME"));
        assertTrue(texts(latestDialog()).contains("Kitchen"));
        press(latestDialog(), "OK");

        assertTrue(activity.isFinishing());
        assertEquals(AddNewDeviceFragment.ADD_SUCCESS_DEVICE, shadowOf(activity).getResultCode());
        List<Phone> saved = new DataBase(activity).getAllPhone();
        assertEquals(1, saved.size());
        assertEquals("Kitchen", saved.get(0).getName_phone());
        assertEquals("12345678", saved.get(0).getIdDeivce());
        assertEquals("4321", saved.get(0).getPassword());

        // The result is not delivered to the home screen by itself; receiveResult hands it over
        // with the original intent, which is expected to refresh the list.
        shadowOf(home).receiveResult(started, AddNewDeviceFragment.ADD_SUCCESS_DEVICE, null);
        waitFor("the list", () -> home.findViewById(R.id.rv_alerts_phone) != null);
        RecyclerView list = home.findViewById(R.id.rv_alerts_phone);
        // Waiting for both one child and a finished layout makes getChildAt(0) a bound row, not an
        // empty one.
        waitFor("the new row", () -> list.getChildCount() == 1 && !list.isLayoutRequested());
        assertEquals("Kitchen", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name_phone)).getText().toString());
    }

    @Test
    public void unknownIdIsNotFound() {
        // 87654321 was never registered on this server, so the lookup has nothing to return.
        AddNewEnterIDActivity activity = enter("87654321", "1234");
        waitFor("not found", () -> showing("NOT FOUND IN DATABASE!"));
        assertTrue(new DataBase(RuntimeEnvironment.getApplication()).getAllPhone().isEmpty());
        assertTrue(closeGivesKeyguardBack(activity));
    }

    @Test
    public void shortIdOrPinIsRefusedWithoutAskingTheServer() {
        // Both refusals are asserted with no wait, so the message must appear on the click itself,
        // before any server round trip.
        enter("12345678", "12");
        assertTrue(showing("UDID or PINCODE incorrect!"));
        enter("1234", "1234");
        assertTrue(showing("UDID or PINCODE incorrect!"));
    }
}
