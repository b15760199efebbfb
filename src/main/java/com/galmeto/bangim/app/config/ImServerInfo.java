package com.galmeto.bangim.app.config;

import com.galmeto.bangim.app.common.ServerEndpoint;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Where the IM server is: it runs on the host of the app's API server (the port is
 * ServerEndpoint.IM_SERVER).
 */
public class ImServerInfo {

    public static String host = hostOf(ServerEndpoint.HTTP_SERVER.getAddress());

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url).getHost();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
