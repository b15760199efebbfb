/*
 * Sends analytics payloads to the configured server over one shared OkHttp client, and gzips
 * strings on request. getInstance builds the client once, with connect and read timeouts. request
 * then posts the data asynchronously, and the given callback receives the outcome.
 */
package com.galmeto.analytics.http;

import com.galmeto.analytics.AnalyticsConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();
    OkHttpClient mOkHttpClient;
    private static HttpManager s_instance;

    private HttpManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static HttpManager getInstance() {
        if (s_instance == null) {
            s_instance = new HttpManager();
        }
        return s_instance;
    }

    public void request(String data, Callback callback) {
        // The string goes in as the value of a plain form field named "file", not as an attached
        // file part.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", data)
                .build();
        Request request = new Request.Builder().url(AnalyticsConfig.SERVER_URL).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        if (call != null) {
            // enqueue returns at once; OkHttp calls the callback later from its dispatcher thread.
            call.enqueue(callback);
        }
    }

    /**
     * @param str compress str
     * @return byte[]
     * @throws IOException
     */
    public byte[] compress(String str) throws IOException {
        // Null or empty input gives null, not an empty gzip stream.
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // Closing the gzip stream writes its trailer, so the bytes must be read only after this.
        gzip.close();
        return out.toByteArray();
    }


    /**
     * Both values are in milliseconds: 20 * 1000 = 20000 ms, which the constructor passes with
     * TimeUnit.MILLISECONDS.
     */
    public static final long HTTP_CONNECT_TIMEOUT = 20 * 1000;
    public static final long HTTP_READ_TIMEOUT = 20 * 1000;

}
