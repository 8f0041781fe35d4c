package com.koushikdutta.async.http.socketio;

/**
 * Part of the SocketIOClient replacement (see there).
 */
public interface DisconnectCallback {
    void onDisconnect(Exception ex);
}
