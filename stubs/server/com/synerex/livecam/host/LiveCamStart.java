/*
 * The start: does on this machine what Android does when LiveCam is launched, with Robolectric as
 * the host. It starts the signaling and config servers of stubs/server, points the app at them
 * (the "LiveCam" preferences main_server, stun_server and turn_server; http.proxyHost and
 * http.proxyPort for the config host), launches ViewerActivity, lets the main looper run until the
 * config has arrived and writes the screen to target/livecam-start.png.
 * Run by: mvn -q test-compile exec:exec@start
 */
package com.synerex.livecam.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.server.ConfigServer;
import com.synerex.livecam.server.SignalingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCamStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(LiveCamStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        SignalingServer signaling = SignalingServer.start(0);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("main_server", signaling.url());
        config.put("stun_server", "stun:127.0.0.1:3478");
        config.put("turn_server", "turn:127.0.0.1:3478");
        config.put("version", "1.0");
        config.put("UpdateUrl", "market://details?id=com.synerex.livecam.gp");
        config.put("market", "market://details?id=com.synerex.livecam.gp");
        config.put("message", "");
        ConfigServer configServer = ConfigServer.start(0, config);
        configServer.useAsProxy();
        RuntimeEnvironment.getApplication().getSharedPreferences("LiveCam", Context.MODE_PRIVATE).edit()
                .putString("main_server", signaling.url())
                .putString("stun_server", "stun:127.0.0.1:3478")
                .putString("turn_server", "turn:127.0.0.1:3478")
                .commit();

        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (ViewerActivity.CONFIG == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(ViewerActivity.CONFIG == null ? "config did not arrive" : "config: " + ViewerActivity.CONFIG);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/livecam-start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file.getAbsolutePath());
        configServer.stop();
        signaling.stop();
    }
}
