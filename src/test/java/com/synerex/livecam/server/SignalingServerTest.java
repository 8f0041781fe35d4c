/*
 * Tests SignalingServer's rules directly with the io.socket client, with no Android code involved.
 * Each test gets a fresh server on a free port. connect waits for the server's "id" event before
 * returning, and queues the first argument of each answer to one event name. ask emits a
 * single-key object and takes the next queued answer, and offline polls until the server drops an
 * ID's socket. Each of these waits fails after 10 seconds.
 */
package com.synerex.livecam.server;

import static org.junit.Assert.*;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The signaling server's rules, through its socket.io protocol. */
public class SignalingServerTest {
    private SignalingServer server;

    @Before
    public void start() throws Exception {
        server = SignalingServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A connected socket whose answers to one event name are queued. */
    private Socket connect(String event, BlockingQueue<Object> answers) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection instead of a shared one for the same URL.
        // With reconnection off, a disconnected socket stays gone.
        options.forceNew = true;
        options.reconnection = false;
        Socket socket = IO.socket(server.url(), options);
        BlockingQueue<Object> connected = new ArrayBlockingQueue<>(1);
        socket.on("id", args -> connected.add(args[0]));
        socket.on(event, args -> answers.add(args[0]));
        socket.connect();
        // The server sends "id" after a connection, so its arrival shows the socket is usable.
        assertNotNull(connected.poll(10, TimeUnit.SECONDS));
        return socket;
    }

    private static Object ask(Socket socket, String event, BlockingQueue<Object> answers, String key, String value) throws Exception {
        socket.emit(event, new JSONObject().put(key, value));
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to " + event, answer);
        return answer;
    }

    private void offline(String id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Disconnect is asynchronous on the server side, so this polls every 20 ms until
        // socketOf(id) is empty, failing after 10 s.
        while (!server.socketOf(id).isEmpty()) {
            assertTrue("still online: " + id, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void handsOutDistinctEightDigitIds() {
        Set<String> ids = new HashSet<>();
        // 200 IDs, each of exactly eight digits and none repeated.
        for (int i = 0; i < 200; i++) {
            String id = server.newId();
            assertTrue(id.matches("\\d{8}"));
            assertTrue(ids.add(id));
        }
    }

    @Test
    public void registerIsRefusedWhileAnotherLiveSocketHoldsTheId() throws Exception {
        BlockingQueue<Object> first = new ArrayBlockingQueue<>(4);
        BlockingQueue<Object> second = new ArrayBlockingQueue<>(4);
        Socket camera = connect("register", first);
        Socket other = connect("register", second);
        assertEquals(true, ask(camera, "register", first, "id", "11112222"));
        assertEquals(false, ask(other, "register", second, "id", "11112222"));
        camera.disconnect();
        // Without this wait, the second register could still see the first socket holding the ID
        // and be refused.
        offline("11112222");
        assertEquals(true, ask(other, "register", second, "id", "11112222"));
        other.disconnect();
    }

    @Test
    public void onlinesAnswersKnownIdsOnlyWithTheirState() throws Exception {
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);
        Socket gone = connect("register", answers);
        ask(gone, "register", answers, "id", "22223333");
        gone.disconnect();
        Socket live = connect("register", answers);
        ask(live, "register", answers, "id", "33334444");
        offline("22223333");

        BlockingQueue<Object> onlines = new ArrayBlockingQueue<>(1);
        Socket viewer = connect("onlines", onlines);
        // "to" takes the IDs quoted and comma-separated, and the answer is a JSON string. 99990000
        // was never registered, so only two entries come back, in no assumed order.
        JSONArray list = new JSONArray((String) ask(viewer, "onlines", onlines, "to", "'22223333','33334444','99990000'"));
        assertEquals(2, list.length());
        for (int i = 0; i < 2; i++) {
            JSONObject camera = list.getJSONObject(i);
            // Only the live 33334444 is online (1), and 22223333 is 0. Both carry a last-online
            // time to the second, with no zone.
            assertEquals(camera.getString("deviceUDID").equals("33334444") ? 1 : 0, camera.getInt("ONLINE"));
            assertTrue(camera.getString("LAST_ONLINE").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        }
        live.disconnect();
        viewer.disconnect();
    }
}
