/*
 * Plays a camera phone on the server for the app's tests. It connects with SocketIOClient on the
 * main looper and waits for the connection. It then emits "register" with the ID and
 * "readyToStream" with the name, and returns the socket so a test can disconnect it to make the
 * camera go offline.
 */
package com.synerex.livecam.apk.signaling;

import static com.synerex.livecam.apk.TestSupport.waitFor;

import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.http.socketio.SocketIOClient;

import org.json.JSONArray;
import org.json.JSONObject;

/** A camera phone as the server sees it: registered under its ID and name on a live socket. */
class OnlineCamera {
    final SocketIOClient socket;

    private OnlineCamera(SocketIOClient socket) {
        this.socket = socket;
    }

    static OnlineCamera register(String url, String id, String name) throws Exception {
        // A one-slot array lets the callback lambda hand out the client. On a failed connect the
        // client stays null, and the wait does not end with a connection.
        final SocketIOClient[] connected = new SocketIOClient[1];
        SocketIOClient.connect(url, (ex, client) -> connected[0] = client, new Handler(Looper.getMainLooper()));
        waitFor("camera socket", () -> connected[0] != null);
        // The two events are sent one after the other with no wait for the register answer.
        connected[0].emit("register", new JSONArray().put(new JSONObject().put("id", id)));
        connected[0].emit("readyToStream", new JSONArray().put(new JSONObject().put("name", name)));
        return new OnlineCamera(connected[0]);
    }
}
