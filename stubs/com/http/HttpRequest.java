// Stand-in for a small HTTP helper library's HttpRequest: one GET (or form POST once a parameter is added) over HttpURLConnection, answered with the body text.
package com.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private static final int TIMEOUT_MS = 20 * 1000;

    private final Context context;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private HttpRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public static HttpRequest create(Context context, String url) {
        return new HttpRequest(context, url);
    }

    public HttpRequest addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    /**
     * Sends the request on a worker thread. The body reaches the callback on the main thread when
     * it was called from there, else on the worker thread; a request that fails (bad address,
     * I/O error, status other than 2xx) is only logged and the callback is not called.
     */
    public void execute(final Callback callback) {
        final Looper caller = Looper.myLooper();
        final Handler handler = caller != null && caller == Looper.getMainLooper() ? new Handler(caller) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body;
                try {
                    body = send();
                } catch (IOException e) {
                    Log.w(TAG, "request to " + url + " failed: " + e);
                    return;
                }
                if (callback == null) {
                    return;
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } else {
                    callback.onResponse(body);
                }
            }
        }, "http-request").start();
    }

    private String send() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (!params.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                byte[] data = form.toString().getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    public interface Callback {
        void onResponse(String text);
    }
}
