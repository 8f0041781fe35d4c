/*
 * Checks how the viewer start screen fetches the remote config and what it does with it, and
 * checks ServerConfig's parse on its own. serve starts a local config server with a full config
 * and makes it the HTTP proxy, so the app's config request reaches it. Each test then starts the
 * screen and runs the main looper until the preferences, the servers in ApplicationConstants or
 * the dialogs show the expected result. The server is stopped after each test that started one.
 */
package com.synerex.livecam.apk.config;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.apk.manager.ServerConfig;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;
import com.synerex.livecam.server.ConfigServer;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote config at start and ServerConfig. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Stays null in the test that never serves.
     */
    private ConfigServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Only version and message vary between tests; the other keys are fixed so the parse test can
     * check each one.
     */
    private void serve(String version, String message) throws Exception {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("main_server", "http://127.0.0.1:3001");
        config.put("stun_server", "stun:127.0.0.1:3478");
        config.put("turn_server", "turn:127.0.0.1:3478");
        config.put("version", version);
        config.put("UpdateUrl", "https://update.example/livecam");
        config.put("market", "market://details?id=com.synerex.livecam.gp");
        config.put("message", message);
        config.put("message_web", "<p>web</p>");
        config.put("price", 1.5);
        config.put("recent_changes", "fixes");
        config.put("showUpgradeItem", 1);
        config.put("mdc_market", "market://search?q=pub");
        server = ConfigServer.start(0, config);
        // Routes the app's HTTP requests through this server, whatever host they name.
        server.useAsProxy();
    }

    /**
     * Both mode buttons must exist, which shows the start screen laid out.
     */
    private static ViewerActivity startApp() {
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_viewer));
        assertNotNull(activity.findViewById(R.id.btn_camera));
        return activity;
    }

    @Test
    public void firstStartStoresTheConfigTakesTheServersAndShowsTheMessage() throws Exception {
        // The message is JSON inside a string: text goes into the dialog's web view, title is its
        // heading, and button gives a label and a link.
        serve("1.0", new JSONObject().put("text", "<b>Hello</b>").put("title", "News")
                .put("button", new JSONObject().put("link", "https://news.example").put("title", "Read")).toString());
        ViewerActivity activity = startApp();
        waitFor("the message", () -> showing("News"));

        SweetAlertDialog dialog = (SweetAlertDialog) latestDialog();
        assertEquals("<b>Hello</b>", shadowOf(dialog.getWebView()).getLastLoadData().data);
        assertTrue(texts(dialog).contains("Dismiss"));
        // Pressing the link button starts a view of its link; Dismiss is offered as well.
        press(dialog, "Read");
        assertEquals("https://news.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // The whole config is stored, and the servers land both in the preferences and in the
        // constants.
        assertNotNull(prefs().getString("config", null));
        assertEquals("http://127.0.0.1:3001", prefs().getString("main_server", null));
        assertEquals("http://127.0.0.1:3001", ApplicationConstants.MAIN_SERVER);
        assertEquals("stun:127.0.0.1:3478", ApplicationConstants.STUN_SERVER);
        assertEquals("turn:127.0.0.1:3478", prefs().getString("turn_server", null));
    }

    @Test
    public void laterStartOffersAnUpdateOnlyForAnotherVersion() throws Exception {
        // An empty message shows no message dialog, so the first start only stores the config.
        serve("2.0", "");
        startApp();
        waitFor("stored config", () -> prefs().contains("config"));

        // The second start finds version 2.0 and offers an update, whose button opens UpdateUrl.
        ViewerActivity activity = startApp();
        waitFor("update prompt", () -> showing("New update found"));
        assertTrue(texts(latestDialog()).contains("LiveCam version 2.0 available!"));
        press(latestDialog(), "Update");
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://update.example/livecam", update.getDataString());

        // With 1.0 served, the next start stores it, and the start after that shows no new dialog,
        // checked as the same latest dialog object after 1.5 seconds.
        server.stop();
        serve("1.0", "");
        startApp();
        waitFor("new config stored", () -> prefs().getString("config", "").contains("\"version\":\"1.0\""));
        Dialog shown = latestDialog();
        startApp();
        settle(1500);
        assertSame(shown, latestDialog());
    }

    @Test
    public void unreachableConfigKeepsTheStoredServers() throws Exception {
        // The socket closes when the try block ends, so the proxy port refuses connections and the
        // config fetch fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // A server stored before; it must survive the failed fetch and reach the constants.
        prefs().edit().putString("main_server", "http://127.0.0.1:3002").commit();
        ViewerActivity activity = startApp();
        settle(1500);
        assertEquals("http://127.0.0.1:3002", ApplicationConstants.MAIN_SERVER);
        // No config is stored, no dialog is shown, and closing still gives the keyguard back.
        assertFalse(prefs().contains("config"));
        assertNull(latestDialog());
        assertTrue(closeGivesKeyguardBack(activity));
    }

    @Test
    public void serverConfigStoresAndParsesTheAnswerAndFailsOnAnErrorCode() throws Exception {
        serve("3.1", "");
        // Called directly; true on success, with the raw answer stored in the default preferences
        // under the class name.
        assertTrue(ServerConfig.loadConfigFromServer(RuntimeEnvironment.getApplication()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(ServerConfig.class.getName(), "").contains("recent_changes"));
        assertEquals("<p>web</p>", ServerConfig.item.sMessage);
        assertEquals("market://details?id=com.synerex.livecam.gp", ServerConfig.item.sMarketUrl);
        assertEquals("https://update.example/livecam", ServerConfig.item.sUpdateUrl);
        assertEquals("3.1", ServerConfig.item.sNewVersion);
        assertEquals(1.5f, ServerConfig.item.fPrice, 0f);
        assertEquals("fixes", ServerConfig.item.sRecentChange);
        assertEquals(1, ServerConfig.item.bShowUpgradeItem);
        assertEquals("market://search?q=pub", ServerConfig.item.sMDCMarket);

        // A 500 reply makes the load return false.
        server.setStatus(500);
        assertFalse(ServerConfig.loadConfigFromServer(RuntimeEnvironment.getApplication()));
    }
}
