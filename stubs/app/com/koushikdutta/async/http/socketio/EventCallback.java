/*
 * Part of the SocketIOClient replacement (see there): one event with its arguments.
 */
package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

public interface EventCallback {
    void onEvent(String event, JSONArray argument, Acknowledge acknowledge);
}
