package com.galmeto.basic.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last handshake reply (protos version and protos) so the next connection can send
 * its version and decode at once.
 */
public class ProtoStore {

    private static final String PREFS = "pomelo_protos";
    private static final String KEY = "handshake";

    private final Context context;

    public ProtoStore(Context context) {
        this.context = context;
    }

    public void save(String handshake) {
        prefs(context).edit().putString(KEY, handshake).apply();
    }

    public String load(Context context) {
        return prefs(context).getString(KEY, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
