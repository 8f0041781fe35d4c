/*
 * Runs the camera screen and a viewer screen under Robolectric against a signaling server on a
 * free local port, and checks what crosses it: PIN checks, talkback, quality, camera switching,
 * reconnect and close. setUp points the app at the server, fixes the static ID, PIN and name the
 * screens read, and registers a back and a front camera. Each screen opened goes into screens, so
 * tearDown can close whatever a test left open before the server stops. Probe is a raw socket.io
 * client that asks the server questions and sends messages straight to the camera's socket, for
 * cases no screen can produce.
 */
package com.synerex.livecam.apk.camera;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.activity.PlayCamActivity;
import com.synerex.livecam.apk.activity.PlayViewerActivity;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.fragment.SetupCameraFragment;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.gp.R;
import com.synerex.livecam.server.SignalingServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Camera mode and a viewer watching it through the signaling server, and the message rules. */
@RunWith(RobolectricTestRunner.class)
public class CameraModeTest {
    /**
     * Camera ID shared by the camera screen, the viewer and the probe's lookups.
     */
    static final String ID = "12345678";
    SignalingServer server;
    /**
     * Every controller opened, in order; tests use the index, so 0 is the first screen opened and
     * 1 the second.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.url() carries the chosen one.
        server = SignalingServer.start(0);
        pointAt(server.url());
        // Static fields, set before any screen starts so that screens opened later see these
        // values.
        PlayCamActivity.IDCAMERA = ID;
        PlayCamActivity.PINCODE = "1234";
        SetupCameraFragment.CAMERA_NAME = "Garden";
        // Two cameras for ShadowCamera: id 0 faces back and id 1 faces front; the tests expect the
        // camera screen to open id 1 first and id 0 after a rotate.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Skips screens a test already destroyed itself.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    <T extends android.app.Activity> T open(Class<T> type) {
        // setup() takes the screen through create, start and resume, so it is resumed on return.
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    /** A camera registered under ID with its name. */
    PlayCamActivity camera(Probe probe) throws Exception {
        PlayCamActivity camera = open(PlayCamActivity.class);
        // Polls check_udid until the server reports ID with the name Garden, which follows the
        // camera screen's registration; each poll asks again, because early answers can come
        // before registration.
        JSONObject ask = new JSONObject().put("to", ID);
        waitFor("registered with its name", () -> probe.ask("check_udid", ask, "check_udid").toString()
                .contains("\"NAME\":\"Garden\""));
        return camera;
    }

    PlayViewerActivity viewer(String pin) {
        // The viewer reads ID and PIN from its own statics, so pin is the code it will send.
        PlayViewerActivity.IDCAMERA = ID;
        PlayViewerActivity.PINCODE = pin;
        return open(PlayViewerActivity.class);
    }

    int led(PlayCamActivity camera) {
        NotificationManager manager = (NotificationManager) camera.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the LED on-time of notification 0; the tests treat 500 ms as a viewer connected
        // and 2000 ms as waiting.
        return shadowOf(manager).getNotification(0).ledOnMS;
    }

    static void touch(View view, int action) {
        // One event at (0,0) with down time and event time 0, enough to reach the button's touch
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static boolean keepsScreenOn(PlayCamActivity camera) {
        // Talkback shows on the camera as FLAG_KEEP_SCREEN_ON on its window.
        return (camera.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void cameraLetsViewerInAndObeysIt() throws Exception {
        PlayCamActivity camera = camera(new Probe(server.url()));
        // The front camera, id 1, is the one opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        PlayViewerActivity viewer = viewer("1234");
        // The camera announces the viewer with a New Client toast, and the viewer's latest dialog
        // stops showing once the stream is up.
        waitFor("New Client", () -> "New Client".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the stream on the viewer", () -> !latestDialog().isShowing());

        // Holding the button turns talkback on at the camera, and releasing it turns it off.
        touch(viewer.findViewById(R.id.btn_talkback), MotionEvent.ACTION_DOWN);
        waitFor("talkback on", () -> keepsScreenOn(camera));
        touch(viewer.findViewById(R.id.btn_talkback), MotionEvent.ACTION_UP);
        waitFor("talkback off", () -> !keepsScreenOn(camera));

        TextView quality = viewer.findViewById(R.id.tv_quality);
        // Two clicks move the viewer's label to LOW, and the camera's static quality then reads
        // low.
        quality.performClick();
        quality.performClick();
        assertEquals("LOW", quality.getText().toString());
        waitFor("quality low", () -> PlayCamActivity.quality.equals("low"));

        // Close first asks for confirmation; rotate then switches to the back camera, id 0.
        camera.findViewById(R.id.btn_cam_close).performClick();
        assertTrue(showing("Exit Camera mode ?"));
        camera.findViewById(R.id.btn_camscreen_rotate).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void panelsShowIdAndPin() {
        PlayCamActivity camera = open(PlayCamActivity.class);
        camera.findViewById(R.id.btn_cam_settings).performClick();
        settle(100);
        // The settings panel shows the ID as two groups of four joined by a hyphen.
        assertEquals("1234-5678", ((TextView) camera.findViewById(R.id.tv_udid)).getText().toString());
        assertEquals("1234", ((TextView) camera.findViewById(R.id.tv_pincode)).getText().toString());

        camera.findViewById(R.id.btn_cam_info).performClick();
        settle(100);
        assertEquals(ID, ((TextView) camera.findViewById(R.id.id_device_info)).getText().toString());
        assertEquals("1234", ((TextView) camera.findViewById(R.id.pincode_info)).getText().toString());
        // The info panel asks to dismiss the keyguard only while it is open.
        assertTrue(dismissesKeyguard(camera));
        camera.findViewById(R.id.btn_back_white).performClick();
        settle(100);
        assertFalse("not once the panel is closed", dismissesKeyguard(camera));
    }

    @Test
    public void idHeldByLiveCameraAsksToRunAgain() throws Exception {
        camera(new Probe(server.url()));
        // A second camera screen with the same ID, while the first is still registered, must be
        // refused.
        open(PlayCamActivity.class);
        waitFor("refused", () -> showing("Please run camera again!"));
    }

    @Test
    public void serverDownSaysNoConnectAndCloses() {
        // With no server at all, the audio is still put in call mode on the speaker at start;
        // Cancel on the no-connect dialog closes the screen, gives the keyguard back and restores
        // normal mode with the speaker off.
        server.stop();
        PlayCamActivity camera = open(PlayCamActivity.class);
        AudioManager audio = (AudioManager) camera.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        waitFor("no server", () -> showing("No connect to server"));
        press(latestDialog(), "Cancel");
        assertTrue(camera.isFinishing());
        assertTrue(closeGivesKeyguardBack(camera));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void lostServerTriesAgainThenSaysNoConnect() throws Exception {
        // The server goes away after registration; the camera retries and then shows the same
        // no-connect dialog.
        camera(new Probe(server.url()));
        server.stop();
        waitFor("no server", () -> showing("No connect to server"));
    }

    @Test
    public void tapOnOnlineCameraWatchesItUntilItExits() throws Exception {
        camera(new Probe(server.url()));
        // A saved phone row with the camera's name, PIN and ID, for the home list.
        new DataBase(RuntimeEnvironment.getApplication()).addPhones(new Phone("Garden", "1234", ID));
        HomeActivity home = open(HomeActivity.class);
        // tv_stattus may not exist until the list binds, so it is checked for null before its text
        // is read.
        waitFor("online states", () -> home.findViewById(R.id.tv_stattus) != null
                && ((TextView) home.findViewById(R.id.tv_stattus)).getText().toString().equals("Connected"));
        RecyclerView list = home.findViewById(R.id.rv_alerts_phone);
        waitFor("the row", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ll_btn_phone).performClick();

        // Under Robolectric the tap only records an intent; building the viewer from it checks
        // that the intent carries what the viewer needs.
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayViewerActivity.class.getName(), watch.getComponent().getClassName());
        ActivityController<PlayViewerActivity> viewer = Robolectric.buildActivity(PlayViewerActivity.class, watch).setup();
        screens.add(viewer);
        waitFor("the camera's stream", () -> !latestDialog().isShowing());
        waitFor("New Client", () -> "New Client".equals(ShadowToast.getTextOfLatestToast()));

        // Destroying the camera, screens.get(0), must make the watching viewer finish.
        screens.get(0).pause().stop().destroy();
        waitFor("viewer closes", () -> viewer.get().isFinishing());
    }

    @Test
    public void wrongPinIsRefusedAndViewerCloses() throws Exception {
        camera(new Probe(server.url()));
        // A wrong PIN gets a refusal dialog, OK closes the viewer, and no New Client toast ever
        // appears.
        PlayViewerActivity viewer = viewer("4321");
        waitFor("refused", () -> showing("Wrong PIN code!"));
        press(latestDialog(), "OK");
        assertTrue(viewer.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerLeavingBringsCameraBackToWaiting() throws Exception {
        PlayCamActivity camera = camera(new Probe(server.url()));
        PlayViewerActivity viewer = viewer("1234");
        // A 500 ms LED means a viewer is in; after the viewer closes and is destroyed, the camera
        // goes back to 2000 ms.
        waitFor("connected", () -> led(camera) == 500);
        viewer.findViewById(R.id.btn_viewer_close).performClick();
        assertTrue(viewer.isFinishing());
        screens.get(1).pause().stop().destroy();
        waitFor("waiting", () -> led(camera) == 2000);
    }

    @Test
    public void qualityObeysOnlyViewersLetInAndKnownValues() throws Exception {
        Probe probe = new Probe(server.url());
        PlayCamActivity camera = camera(probe);
        // The camera's socket id, so the probe can send messages straight to it.
        String socket = probe.ask("getIDSocket", new JSONObject().put("id", ID), "socketID").toString();
        JSONObject wrongPin = new JSONObject().put("pincode", "0000");

        // A wrong-PIN init gets an auth answer with status false, and a quality message sent after
        // it must leave the static quality at high.
        probe.tell(socket, "init", wrongPin);
        JSONObject refused = probe.answer();
        assertEquals("auth", refused.get("type"));
        assertFalse(refused.getJSONObject("payload").getBoolean("status"));
        probe.tell(socket, "quality", new JSONObject().put("quality", "low"));
        // This second init and its answer make sure the quality message sent before it has been
        // handled before the check.
        probe.tell(socket, "init", wrongPin);
        probe.answer();
        assertEquals("high", PlayCamActivity.quality);

        // The right PIN gets an offer; after that the unknown value ultra is ignored, and talkback
        // serves as a marker that the earlier messages were handled, before medium is accepted.
        probe.tell(socket, "init", new JSONObject().put("pincode", "1234"));
        assertEquals("offer", probe.answer().get("type"));
        probe.tell(socket, "quality", new JSONObject().put("quality", "ultra"));
        probe.tell(socket, "talkback", new JSONObject().put("on", true));
        waitFor("talkback", () -> keepsScreenOn(camera));
        assertEquals("high", PlayCamActivity.quality);
        probe.tell(socket, "quality", new JSONObject().put("quality", "medium"));
        waitFor("medium", () -> PlayCamActivity.quality.equals("medium"));
    }

    /** A bare socket.io client on the signaling server, for what no screen shows or sends. */
    static class Probe {
        final Socket socket;
        /**
         * Latest argument of each event, written from socket threads and read from the test
         * thread.
         */
        final Map<String, Object> replies = new ConcurrentHashMap<>();

        Probe(String url) throws Exception {
            IO.Options options = new IO.Options();
            // A connection of its own, over websocket only.
            options.forceNew = true;
            options.transports = new String[] {"websocket"};
            socket = IO.socket(url, options);
            for (String event : new String[] {"id", "check_udid", "socketID", "message"}) {
                socket.on(event, args -> replies.put(event, args[0]));
            }
            socket.connect();
            // The server sends id on connect, so its arrival means the probe is ready.
            waitFor("probe connected", () -> replies.containsKey("id"));
        }

        Object ask(String event, JSONObject argument, String reply) {
            // Clears the old reply first, so the wait sees only the answer to this emit.
            replies.remove(reply);
            socket.emit(event, argument);
            waitFor(reply, () -> replies.containsKey(reply));
            return replies.get(reply);
        }

        void tell(String to, String type, JSONObject payload) throws Exception {
            // The envelope the tests send: to is the target socket id, and type and payload are
            // the message itself.
            socket.emit("message", new JSONObject().put("to", to).put("type", type).put("payload", payload));
        }

        /** The next message sent to this socket. */
        JSONObject answer() {
            waitFor("a message", () -> replies.containsKey("message"));
            // Removes the message so the next call waits for a newer one; a second message
            // arriving before this read overwrites the first.
            return (JSONObject) replies.remove("message");
        }
    }
}
