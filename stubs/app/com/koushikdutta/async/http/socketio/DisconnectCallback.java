/*
 * Part of the SocketIOClient replacement (see there).
 */
package com.koushikdutta.async.http.socketio;

public interface DisconnectCallback {
    void onDisconnect(Exception ex);
}
