/*
 * Sends java.net URL connections for http and https through OkHttp once this is installed as the
 * URL stream handler factory. createURLStreamHandler gives the JDK a handler that logs each URL
 * and calls open. open copies the client with the chosen proxy and wraps the copy in OkHttp's
 * HttpURLConnection or HttpsURLConnection class.
 */
package com.galmeto.analytics.http;

import com.galmeto.analytics.utils.Log;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.internal.URLFilter;
import okhttp3.internal.huc.OkHttpURLConnection;
import okhttp3.internal.huc.OkHttpsURLConnection;

public class UrlHandlerFactory implements Cloneable, URLStreamHandlerFactory {

    private static final String TAG = UrlHandlerFactory.class.getSimpleName();
    private OkHttpClient client;
    private URLFilter urlFilter;
    /**
     * Starts with a default OkHttpClient; setClient replaces it for the connections opened after
     * that.
     */
    public UrlHandlerFactory() {
        client = new OkHttpClient();
    }

    public OkHttpClient client() {
        return client;
    }

    public UrlHandlerFactory setClient(OkHttpClient client) {
        this.client = client;
        return this;
    }
    /**
     * Stays null unless set, and is passed into every connection that open creates.
     */
    void setUrlFilter(URLFilter urlFilter) {
        this.urlFilter = urlFilter;
    }

    @Override
    public OkUrlFactory clone() {
        return new OkUrlFactory(client);
    }

    public HttpURLConnection open(URL url) {
        return open(url, client.proxy());
    }

    HttpURLConnection open(URL url, Proxy proxy) {
        String protocol = url.getProtocol();
        // newBuilder keeps the client's settings and shared pools, so only the proxy differs per
        // connection.
        OkHttpClient copy = client.newBuilder()
                .proxy(proxy)
                .build();

        if (protocol.equals("http")) return new OkHttpURLConnection(url, copy, urlFilter);
        if (protocol.equals("https")) return new OkHttpsURLConnection(url, copy, urlFilter);
        throw new IllegalArgumentException("Unexpected protocol: " + protocol);
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {

        // Returning null for other schemes lets the JDK use its built-in handler for them.
        if (!protocol.equals("http") && !protocol.equals("https")) return null;

        return new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL url) {
                Log.d(TAG, "openConnection->" + url.toString());
                return open(url);
            }

            @Override protected URLConnection openConnection(URL url, Proxy proxy) {
                Log.d(TAG, "openConnection->" + url.toString() + proxy.toString());
                return open(url, proxy);
            }

            @Override protected int getDefaultPort() {
                if (protocol.equals("http")) return 80;
                if (protocol.equals("https")) return 443;
                // Not reached, since a handler is only created for http and https.
                throw new AssertionError();
            }
        };
    }

}
