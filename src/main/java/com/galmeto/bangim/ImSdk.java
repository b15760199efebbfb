package com.galmeto.bangim;

import android.content.Context;

/**
 * Holds the application context the IM module works with, and the IM account and port it was
 * configured with.
 */
public class ImSdk {

    private static Context context;
    private static String account;
    private static int port;

    public static void configure(String imAccount, int imPort) {
        account = imAccount;
        port = imPort;
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static int getPort() {
        return port;
    }
}
