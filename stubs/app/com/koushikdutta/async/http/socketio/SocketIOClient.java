/*
 * Replacement for AndroidAsync's com.koushikdutta.async.http.socketio.SocketIOClient, written from
 * LiveCam's callers: no served version has this form. The transport is io.socket's socket.io
 * client; events are handed to the listeners of their name, and every callback runs on the
 * Handler given to connect, in the order the server sent them.
 */
package com.koushikdutta.async.http.socketio;

import android.os.Handler;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SocketIOClient {
    private final Socket socket;
    private final Handler handler;
    private final Map<String, List<EventCallback>> listeners = new ConcurrentHashMap<>();
    private DisconnectCallback disconnectCallback;
    private boolean connected;

    private SocketIOClient(Socket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    public static void connect(String uri, final ConnectCallback callback, final Handler handler) {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        // Straight to a websocket: packets sent while polling upgrades to it can be lost.
        options.transports = new String[] {"websocket"};
        final Socket socket;
        try {
            socket = IO.socket(uri, options);
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectCompleted(e, null);
                }
            });
            return;
        }
        final SocketIOClient client = new SocketIOClient(socket, handler);
        // Packets come in order on io.socket's event thread and are posted in that order, so the
        // listeners that the connect callback adds are in place for the first event.
        socket.io().on(Manager.EVENT_PACKET, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Packet<?> packet = (Packet<?>) args[0];
                if (!"/".equals(packet.nsp)) {
                    return;
                }
                if (packet.type == Parser.CONNECT) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            client.connected = true;
                            callback.onConnectCompleted(null, client);
                        }
                    });
                } else if (packet.type == Parser.EVENT) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            client.dispatch((JSONArray) packet.data);
                        }
                    });
                }
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Exception error = args.length > 0 && args[0] instanceof Exception
                        ? (Exception) args[0] : new Exception("connect error");
                socket.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnectCompleted(error, null);
                    }
                });
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean wasConnected = client.connected;
                        client.connected = false;
                        if (wasConnected && client.disconnectCallback != null) {
                            client.disconnectCallback.onDisconnect(null);
                        }
                    }
                });
            }
        });
        socket.connect();
    }

    private void dispatch(JSONArray data) {
        try {
            String event = data.getString(0);
            JSONArray arguments = new JSONArray();
            for (int i = 1; i < data.length(); i++) {
                arguments.put(data.get(i));
            }
            List<EventCallback> callbacks = listeners.get(event);
            if (callbacks != null) {
                for (EventCallback callback : callbacks) {
                    // The Acknowledge handed over is always null, even when the server's packet
                    // asks for an acknowledgement. AndroidAsync's client passes an acknowledger in
                    // that case.
                    callback.onEvent(event, arguments, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addListener(String event, EventCallback callback) {
        List<EventCallback> callbacks = listeners.get(event);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            listeners.put(event, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * Runs when a connected socket is lost, but not after disconnect().
     */
    public void setDisconnectCallback(DisconnectCallback callback) {
        disconnectCallback = callback;
    }

    public void emit(String event, JSONArray arguments) {
        Object[] args = new Object[arguments.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = arguments.opt(i);
        }
        socket.emit(event, args);
    }

    public boolean isConnected() {
        return connected && socket.connected();
    }

    public void disconnect() {
        connected = false;
        socket.disconnect();
    }
}
