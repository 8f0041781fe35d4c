/*
 * Part of the SocketIOClient replacement (see there); the app's events ask for no acknowledgement,
 * so the callbacks are handed null.
 */
package com.koushikdutta.async.http.socketio;

public interface Acknowledge {
}
