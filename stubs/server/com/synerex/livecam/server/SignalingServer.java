/*
 * Stand-in for LiveCam's signaling server (ApplicationConstants.MAIN_SERVER), which can't be had:
 * a socket.io server on netty-socketio, its state in memory. It hands out camera IDs, registers a
 * camera's ID on its socket, answers the online list and the ID lookups, and relays the peers'
 * messages. Runs in a test or the start.
 */
package com.synerex.livecam.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignalingServer {

    private static class Camera {
        String name = "";
        UUID socket;
        Date lastOnline = new Date();
    }

    private final SocketIOServer server;
    private final int port;
    private final Random random = new Random();
    /** IDs handed out by getUDID, registered or not yet. */
    private final Set<String> issued = new HashSet<>();
    /** Cameras that have registered once. */
    private final Map<String, Camera> cameras = new HashMap<>();
    /** The camera ID registered on each live socket. */
    private final Map<UUID, String> registered = new HashMap<>();

    public SignalingServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setUseLinuxNativeEpoll(false);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.sendEvent("id", client.getSessionId().toString()));
        server.addDisconnectListener(this::disconnected);
        server.addEventListener("getUDID", Map.class, (client, data, ack) -> client.sendEvent("UDID", newId()));
        server.addEventListener("register", Map.class, (client, data, ack) ->
                client.sendEvent("register", register(client.getSessionId(), String.valueOf(data.get("id")))));
        server.addEventListener("readyToStream", Map.class, (client, data, ack) ->
                named(client.getSessionId(), String.valueOf(data.get("name"))));
        server.addEventListener("check_udid", Map.class, (client, data, ack) ->
                client.sendEvent("check_udid", checkId(String.valueOf(data.get("to")))));
        server.addEventListener("onlines", Map.class, (client, data, ack) ->
                client.sendEvent("onlines", onlines(String.valueOf(data.get("to")))));
        server.addEventListener("getIDSocket", Map.class, (client, data, ack) ->
                client.sendEvent("socketID", socketOf(String.valueOf(data.get("id")))));
        server.addEventListener("message", Map.class, this::relay);
    }

    /** port 0: a free port. */
    public static SignalingServer start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        SignalingServer signaling = new SignalingServer(port);
        signaling.server.start();
        return signaling;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** The sockets connected now. */
    public int clients() {
        return server.getAllClients().size();
    }

    public void stop() {
        server.stop();
    }

    synchronized String newId() {
        String id;
        do {
            id = String.format("%08d", random.nextInt(100000000));
        } while (issued.contains(id) || cameras.containsKey(id));
        issued.add(id);
        return id;
    }

    /** False while another live socket holds the ID. */
    synchronized boolean register(UUID socket, String id) {
        Camera camera = cameras.get(id);
        if (camera == null) {
            camera = new Camera();
            cameras.put(id, camera);
        } else if (camera.socket != null && !camera.socket.equals(socket) && server.getClient(camera.socket) != null) {
            return false;
        }
        issued.add(id);
        camera.socket = socket;
        camera.lastOnline = new Date();
        registered.put(socket, id);
        return true;
    }

    synchronized void named(UUID socket, String name) {
        String id = registered.get(socket);
        if (id != null) {
            cameras.get(id).name = name;
        }
    }

    synchronized String checkId(String id) {
        JSONArray answer = new JSONArray();
        Camera camera = cameras.get(id);
        if (camera != null) {
            answer.put(new JSONObject(Map.of("deviceUDID", id, "NAME", camera.name)));
        }
        return answer.toString();
    }

    /** ids: quoted and comma-separated, as 'id1','id2'. */
    synchronized String onlines(String ids) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT-02:00"));
        JSONArray answer = new JSONArray();
        Matcher matcher = Pattern.compile("'([^']*)'").matcher(ids);
        while (matcher.find()) {
            String id = matcher.group(1);
            Camera camera = cameras.get(id);
            if (camera != null) {
                boolean online = camera.socket != null;
                answer.put(new JSONObject(Map.of("deviceUDID", id, "ONLINE", online ? 1 : 0,
                        "LAST_ONLINE", format.format(online ? new Date() : camera.lastOnline))));
            }
        }
        return answer.toString();
    }

    synchronized String socketOf(String id) {
        Camera camera = cameras.get(id);
        return camera == null || camera.socket == null ? "" : camera.socket.toString();
    }

    private void relay(SocketIOClient from, Map<?, ?> data, Object ack) {
        SocketIOClient to;
        try {
            to = server.getClient(UUID.fromString(String.valueOf(data.get("to"))));
        } catch (IllegalArgumentException e) {
            return;
        }
        if (to != null) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("from", from.getSessionId().toString());
            message.put("type", data.get("type"));
            message.put("payload", data.get("payload"));
            to.sendEvent("message", message);
        }
    }

    private synchronized void disconnected(SocketIOClient client) {
        String id = registered.remove(client.getSessionId());
        Camera camera = id == null ? null : cameras.get(id);
        if (camera != null && client.getSessionId().equals(camera.socket)) {
            camera.socket = null;
            camera.lastOnline = new Date();
        }
    }
}
