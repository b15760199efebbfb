package com.calsario;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Runs one statistics request with a shared client and 20 s timeouts.
 */
public class HttpExecutor {

    private static final int TIMEOUT = 20 * 1000;

    private static CloseableHttpClient client;

    private static synchronized CloseableHttpClient getClient() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .build();
            client = HttpClients.custom().setDefaultRequestConfig(config).build();
        }
        return client;
    }

    public static HttpResponse execute(Context context, HttpUriRequest request) throws IOException {
        return getClient().execute(request);
    }
}
