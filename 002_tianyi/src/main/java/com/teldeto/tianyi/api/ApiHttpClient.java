/*
 * Keeps a mutable table of server addresses and the shared HTTP clients as static state. The
 * request helpers resolve a relative action against the API base entry and send it on the async
 * client. setHttpClient must run before any request, because get, post and upload use the client
 * field as it stands.
 */
package com.teldeto.tianyi.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * The server setting and the HTTP client every API request goes through.
 * <p>
 * The setting has seven entries, in the order of SearchActivity's network dialog: 0 API base
 * (ends with "/"), 1 upload URL, 2 HLS base, 3 scheme, 4 web host, 5 websocket URL, 6 org id.
 */
public class ApiHttpClient {

    /**
     * setServerConfig replaces entries in place, so every URL built here afterwards uses the new
     * values.
     */
    private static final String[] config = new String[]{
            "https://f.service.example/",
            "https://upload.app.example/upload",
            "https://hls.app.example/",
            "https://",
            "www.app.example",
            "ws://message.app.example/msg/ws",
            ""};

    private static AsyncHttpClient client;
    private static SyncHttpClient syncClient;

    public static void setHttpClient(AsyncHttpClient httpClient) {
        client = httpClient;
    }

    /** Kept apart from the async client, which every API request keeps using. */
    public static void setHttpClient(SyncHttpClient httpClient) {
        syncClient = httpClient;
    }

    /** Null entries leave the current value. */
    public static void setServerConfig(String[] values) {
        // Copies only up to the shorter of the two arrays: a longer input has its extra entries
        // ignored, and a shorter one leaves the remaining entries unchanged.
        for (int i = 0; i < config.length && i < values.length; i++) {
            if (values[i] != null) {
                config[i] = values[i];
            }
        }
    }

    /** An address on the API server, e.g. "interface/course/detail". */
    public static String getApiUrl(String action) {
        return config[0] + action;
    }

    /** An address on the web host; an address that is already absolute is kept. */
    public static String getAbsoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return config[3] + config[4] + "/" + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static String getHlsBase() {
        return config[2];
    }

    public static String getWebSocketUrl() {
        return config[5];
    }

    public static void get(String action, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(getApiUrl(action), params, handler);
    }

    public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(getApiUrl(action), params, handler);
    }

    /** Posts to the upload URL of the setting. */
    public static void upload(RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(config[1], params, handler);
    }
}
