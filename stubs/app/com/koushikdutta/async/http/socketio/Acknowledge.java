package com.koushikdutta.async.http.socketio;

/**
 * Part of the SocketIOClient replacement (see there); the app's events ask for no acknowledgement,
 * so the callbacks are handed null.
 */
public interface Acknowledge {
}
