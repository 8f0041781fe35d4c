package com.koushikdutta.async.http.socketio;

/**
 * Part of the SocketIOClient replacement (see there): ex is null on success, client null on failure.
 */
public interface ConnectCallback {
    void onConnectCompleted(Exception ex, SocketIOClient client);
}
