/*
 * Environment singleton: init must run before getInstance, which otherwise throws
 * PrerequisiteException. The server getters delegate to ServerUrlEnv. The static isTest flag picks
 * the test config file in ConfigLoader and the fixed test gift category lists in MeshowConfig.
 */
package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.exception.PrerequisiteException;
import com.galmeto.kkcommon.net.ServerUrlEnv;

public class EnvConfig {
    static volatile EnvConfig instance;

    private int pendingId = -1;

    public void setPendingId(int pendingId) {
        instance.pendingId = pendingId;
    }

            // true = 局域网服务器 false＝线上服务器
    public static boolean isTest = false;


    public void reset() {

    }

    public static EnvConfig getInstance() {
        if (instance == null) {
            throw new PrerequisiteException("init()", EnvConfig.class);
        } else {
            return instance;
        }
    }

    /**
     * Repeated calls are harmless, because an existing instance is kept.
     */
    public static void init() {
        if (instance == null) {
            synchronized (EnvConfig.class) {
                if (instance == null) {
                    instance = new EnvConfig();
                }
            }
        }
    }

    /** The same as init(). */
    public static void init4() {
        init();
    }

    /**
     * Alias of getServerAddress, which returns ServerUrlEnv's HTTP server.
     */
    public String getServerUrl() {
        return getServerAddress();
    }

    public String getServerAddress() {
        return ServerUrlEnv.getHttpServer();
    }

    public String getServerName() {
        return ServerUrlEnv.getRoomHttpServer();
    }


}
