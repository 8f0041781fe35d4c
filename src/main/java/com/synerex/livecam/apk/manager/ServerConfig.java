/*
 * Fetches a configuration document over HTTP GET, caches its raw text in default shared
 * preferences, and parses it into one static ServerConfigItem. loadConfigFromServer calls
 * connectToServer, stores the body only when it came back as a String, then calls loadConfig,
 * which reads the cached text back. loadConfig can also run alone to use a copy cached earlier.
 * The body is JSON whose "config" field holds a second JSON document as a string, and that inner
 * document supplies the item's fields.
 */
package com.synerex.livecam.apk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.synerex.livecam.apk.utils.CLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    /**
     * Parsed values; each field stays null or zero until a loaded config contains its key, and
     * bShowUpgradeItem starts at 0.
     */
    public static class ServerConfigItem {
        public String sMessage;
        public String sMarketUrl;
        public String sNewVersion;
        public String sUpdateUrl;
        public float fPrice;
        public String sRecentChange;
        public int bShowUpgradeItem;
        public String sMDCMarket;

        public ServerConfigItem() {
            bShowUpgradeItem = 0;
        }
    }

    static String PATH_CONFIG_SERVER = "http://config.example/config/get_mplayer_config.php";
    private static String KEY_SHARE = ServerConfig.class.getName();
    /**
     * Shared by all callers; loadConfig overwrites only the fields whose keys are present, so
     * fields absent from a later config keep earlier values.
     */
    public static ServerConfigItem item = new ServerConfigItem();
    static String tag = ServerConfig.class.getSimpleName();

    public static boolean loadConfig(Context context) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The raw body saved by loadConfigFromServer under the class-name key; null means nothing
        // has been cached yet.
        String configInfo = sp.getString(KEY_SHARE, null);
        if (configInfo == null) {
            CLog.i(tag, "Load server config failed");
            return result;
        }
        CLog.i(tag, "ServerConfig:" + configInfo);
        JSONObject infos = null;
        try {
            infos = new JSONObject(configInfo);
            // A missing "config" key throws JSONException, caught below, and the result is false.
            // Example: {"config":"{\"price\":1.5}"} sets fPrice to 1.5 and returns true.
            String cfg = infos.getString("config");
            if (cfg != null) {
                infos = new JSONObject(cfg);
                // message_web wins when both keys exist; message_json is read only without it.
                if (infos.has("message_web")) {
                    item.sMessage = infos.getString("message_web");
                } else if (infos.has("message_json")) {
                    item.sMessage = infos.getString("message_json");
                }
                if (infos.has("market")) {
                    item.sMarketUrl = infos.getString("market");
                }
                if (infos.has("UpdateUrl")) {
                    item.sUpdateUrl = infos.getString("UpdateUrl");
                }
                if (infos.has("version")) {
                    item.sNewVersion = infos.getString("version");
                }
                if (infos.has("price")) {
                    item.fPrice = (float) infos.getDouble("price");
                }
                if (infos.has("recent_changes")) {
                    item.sRecentChange = infos.getString("recent_changes");
                }
                if (infos.has("showUpgradeItem")) {
                    item.bShowUpgradeItem = infos.getInt("showUpgradeItem");
                }
                if (infos.has("mdc_market")) {
                    item.sMDCMarket = infos.getString("mdc_market");
                }
                result = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean loadConfigFromServer(Context context) {
        CLog.i(tag, "loadConfigFromServer");
        boolean result = false;
        // Every query value is fixed: app id, device type 0, version 1.0 and hashofimei NOT_FOUND.
        String configPath = PATH_CONFIG_SERVER + "?app_id=" + "com.synerex.livecam.gp" + "&type_device=" + 0 + "&version=" + "1.0" + "&hashofimei=" + "NOT_FOUND";
        CLog.i(tag, "getting config path = " + configPath);
        // Passing -1 for both timeouts means neither is set, so the connection's defaults apply.
        Object response = connectToServer(configPath, -1, -1);
        // An Integer carries a non-200 status. A null from an IOException takes the else branch,
        // where the null check leaves the result false.
        if (response instanceof Integer) {
            CLog.i(tag, "Http Error Code : " + response);
            result = false;

        } else {
            String serverConfig = (String) response;
            if (serverConfig != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // apply writes to disk asynchronously, but the in-memory preferences change at
                // once, so loadConfig reads the new string.
                sp.edit().putString(KEY_SHARE, serverConfig).apply();
                result = loadConfig(context);
            }
        }
        return result;
    }

    /**
     * Returns the body as a String on HTTP 200, the status code as an Integer on any other status,
     * and null when the path is null or an IOException occurs.
     */
    private static Object connectToServer(String path, int nConnectTimeOut, int nReadTimeOut) {
        if (path != null) {
            // Only spaces are percent-encoded; every other character goes into the URL unchanged.
            path = path.replaceAll(" ", "%20");
            try {
                CLog.i(tag, "conntecttoPath=" + path);
                URL url = new URL(path);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDefaultUseCaches(false);
                connection.setUseCaches(false);
                connection.setRequestProperty("content-type",
                        "text/plain; charset=utf-8");
                // Timeouts are given in seconds and converted to milliseconds; zero or negative
                // leaves the default.
                if (nConnectTimeOut > 0)
                    connection.setConnectTimeout(nConnectTimeOut * 1000);
                if (nReadTimeOut > 0)
                    connection.setReadTimeout(nReadTimeOut * 1000);
                connection.setRequestMethod("GET");
                connection.connect();
                int resCode = connection.getResponseCode();
                if (resCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    // bytes first, decoded once, so no character is split between two reads
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    int nRead = 0;
                    byte[] buffer = new byte[1024];
                    while ((nRead = in.read(buffer)) != -1) {
                        body.write(buffer, 0, nRead);
                    }
                    in.close();
                    connection.disconnect();
                    // ByteArrayOutputStream.toString decodes the whole body with the platform
                    // default charset.
                    return body.toString();
                }
                // Non-OK responses are reported as their HTTP status code
                connection.disconnect();
                return resCode;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
