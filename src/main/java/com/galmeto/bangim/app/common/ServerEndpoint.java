package com.galmeto.bangim.app.common;

import com.galmeto.kkcommon.net.ServerUrlEnv;

/**
 * Servers the IM module talks to: the HTTP API (the app's API server) and the IM server's port.
 */
public enum ServerEndpoint {
    HTTP_SERVER(null),
    IM_SERVER("443");

    private final String value;

    ServerEndpoint(String value) {
        this.value = value;
    }

    public String getAddress() {
        return ServerUrlEnv.HTTP_SERVER.getUrl();
    }

    public String getValue() {
        return value;
    }
}
