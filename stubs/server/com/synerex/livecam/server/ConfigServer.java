/*
 * Stand-in for LiveCam's config host (http://config.example/config/...), which can't be had: an
 * HTTP server answering get_livecam_config.php and get_mplayer_config.php with
 * {"config": {...}} built from the values given at its start. The app's fixed host is reached by
 * pointing http.proxyHost and http.proxyPort at it (useAsProxy).
 */
package com.synerex.livecam.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class ConfigServer {
    private final HttpServer server;
    /** The answer's status: 200, or an error code that the server answers instead. */
    private volatile int status = 200;

    private ConfigServer(HttpServer server) {
        this.server = server;
    }

    /** config: main_server, stun_server, turn_server, version, UpdateUrl, market, message, ... */
    public static ConfigServer start(int port, Map<String, ?> config) throws IOException {
        final String body = new JSONObject(Map.of("config", new JSONObject(config))).toString();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ConfigServer configServer = new ConfigServer(http);
        for (String path : new String[]{"/config/get_livecam_config.php", "/config/get_mplayer_config.php"}) {
            http.createContext(path, exchange -> {
                byte[] bytes = (configServer.status == 200 ? body : "error").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(configServer.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
        }
        http.start();
        return configServer;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the app's plain-HTTP requests, config.example's among them, to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }
}
