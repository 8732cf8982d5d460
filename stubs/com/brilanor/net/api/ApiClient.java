package com.brilanor.net.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's API client (not served): a plain HTTP GET of
 * &lt;base URL&gt;?appKey=..&amp;module=..&amp;page=..&amp;type=.. on a background thread. The base
 * URL is the system property "brilanor.api.baseUrl"; there is none by default, and then every
 * request fails. The callback runs on the main thread.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "brilanor.api.baseUrl";

    public static void execute(ApiRequest request, ApiCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl == null || baseUrl.isEmpty()) {
            main.post(() -> callback.onFailure(-1, "no base URL set (" + BASE_URL_PROPERTY + ")"));
            return;
        }
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(baseUrl + "?" + request.toQuery()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    main.post(() -> callback.onFailure(code, message));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        body.write(buffer, 0, read);
                    }
                }
                String result = body.toString("UTF-8");
                main.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(-1, String.valueOf(e)));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
