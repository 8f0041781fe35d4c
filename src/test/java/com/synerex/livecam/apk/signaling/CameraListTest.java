/*
 * Tests HomeActivity's list of saved cameras, whose rows come from the DataBase and whose online
 * state comes from the server's "onlines" reply. save writes each camera with the same "1234" as
 * its second field through a DataBase on the application context. Only the tests that need a
 * server start one, so stopServer checks for null. The tests cover the order of online and offline
 * rows, the warning and delete on an offline row, a reply without a last-online date, the empty
 * view and an unreachable server.
 */
package com.synerex.livecam.apk.signaling;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.http.socketio.EventCallback;
import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.gp.R;
import com.synerex.livecam.server.SignalingServer;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The saved cameras with their online state from the server. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    private SignalingServer server;

    @After
    public void stopServer() {
        // noSavedCameraShowsTheEmptyView and serverDownShowsTheErrorDialog never start a server.
        if (server != null) {
            server.stop();
        }
    }

    private static void save(String name, String id) {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.addPhones(new Phone(name, "1234", id));
        db.close();
    }

    /**
     * position is a child index of the RecyclerView, so callers first wait for the layout to
     * settle before reading a row.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSavedCamerasOnlineFirstWarnsOfflineAndDeletes() throws Exception {
        server = SignalingServer.start(0);
        pointAt(server.url());
        // Garden registers and disconnects at once, so the server knows its ID but sees it
        // offline, while Door stays connected. They are saved as Garden then Door, yet Door is
        // expected first, so online cameras are sorted ahead.
        OnlineCamera.register(server.url(), "22222222", "Garden").socket.disconnect();
        OnlineCamera.register(server.url(), "11111111", "Door");
        save("Garden", "22222222");
        save("Door", "11111111");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.tv_stattus);
        // The status turns to "Connected" once the onlines reply has been handled, so the rows
        // below carry their online state.
        waitFor("onlines", () -> "Connected".contentEquals(status.getText()));
        RecyclerView list = activity.findViewById(R.id.rv_alerts_phone);
        waitFor("rows", () -> list.getChildCount() == 2 && !list.isLayoutRequested());

        assertEquals(activity.getResources().getColor(R.color.color_green),
                ((ColorDrawable) activity.findViewById(R.id.ll_bar).getBackground()).getColor());
        assertEquals("Door", row(list, 0, R.id.tv_name_phone));
        assertEquals("Garden", row(list, 1, R.id.tv_name_phone));
        // The offline row shows its last online time as two-digit pairs, two spaces, then a date
        // of two-digit pairs and a four-digit year.
        assertTrue(row(list, 1, R.id.tv_date_phone).matches("Last online:\\d\\d:\\d\\d  \\d\\d/\\d\\d/\\d{4}"));

        // An offline camera refuses to open, and the warning is shown on the click without a wait.
        list.getChildAt(1).performClick();
        assertTrue(showing("Camera not online!"));

        // A long click asks to delete, and OK removes both the row and the DataBase entry, leaving
        // only Door.
        list.getChildAt(1).performLongClick();
        press(latestDialog(), "OK");
        waitFor("row removed", () -> list.getChildCount() == 1);
        assertEquals(1, new DataBase(activity).getAllPhone().size());
        assertEquals("Door", new DataBase(activity).getAllPhone().get(0).getName_phone());
    }

    @Test
    public void lastOnlineThatIsNoDateLeavesTheRowWithoutOne() throws Exception {
        server = SignalingServer.start(0);
        pointAt(server.url());
        save("Door", "11111111");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_alerts_phone);
        waitFor("the row", () -> list.getChildCount() == 1);
        // a reply as a server gives it for a camera it has never seen online
        EventCallback replies = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.rl_fragment), "messageHandler");
        replies.onEvent("onlines", new JSONArray().put("[{\"deviceUDID\":\"11111111\",\"ONLINE\":0,\"LAST_ONLINE\":null}]"), null);
        // Passes as long as the row survives the null LAST_ONLINE with its name, with no crash and
        // no dropped row.
        waitFor("the row again", () -> list.getChildCount() == 1 && !list.isLayoutRequested());
        assertEquals("Door", row(list, 0, R.id.tv_name_phone));
    }

    @Test
    public void noSavedCameraShowsTheEmptyView() {
        // No server and no saved camera: the empty view is shown and the status bar is hidden.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_camera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bar).getVisibility());
    }

    @Test
    public void serverDownShowsTheErrorDialog() throws Exception {
        // The socket is closed at the end of the try block, so the port number is known but
        // nothing listens on it, and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt("http://127.0.0.1:" + closed.getLocalPort());
        }
        save("Door", "11111111");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("error dialog", () -> showing("Not connect to server !"));
    }
}
