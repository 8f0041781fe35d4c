/*
 * Part of the SocketIOClient replacement (see there): ex is null on success, client null on failure.
 */
package com.koushikdutta.async.http.socketio;

public interface ConnectCallback {
    void onConnectCompleted(Exception ex, SocketIOClient client);
}
