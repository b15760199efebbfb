package com.galmeto.kkcommon.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Per-room overrides of how a live room is opened, read from the asset "&lt;name&gt;.properties":
 * "&lt;roomId&gt;.roomSource" and "&lt;roomId&gt;.screenType" replace the room source and the screen type
 * of that room; "*.roomSource" and "*.screenType" apply to every room without an entry of its own.
 * Without the asset nothing is overridden.
 */
public class LiveFilterConfig {

    public interface FilterCallback {
        /** Called once when a rule matches; a null value means "keep yours". */
        void onMatch(Integer targetRoomSource, Integer targetScreenType);
    }

    private static LiveFilterConfig instance;

    private final Context context;
    private final Properties properties = new Properties();

    private LiveFilterConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LiveFilterConfig init(Context context) {
        if (instance == null) {
            instance = new LiveFilterConfig(context);
        }
        return instance;
    }

    /** Null until init has run. */
    public static LiveFilterConfig getInstance() {
        return instance;
    }

    public LiveFilterConfig loadProperties(String name) {
        properties.clear();
        InputStream in = null;
        try {
            in = context.getAssets().open(name + ".properties");
            properties.load(in);
        } catch (Exception e) {
            DebugLog.debug("LiveFilterConfig", "no filter properties " + name);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return this;
    }

    /** screenType is the one the room was asked for; it is kept unless a rule names another. */
    public void applyFilters(Long roomId, int screenType, FilterCallback callback) {
        if (callback == null || properties.isEmpty()) {
            return;
        }
        String key = roomId == null ? "*" : String.valueOf(roomId);
        Integer source = readInt(key + ".roomSource");
        Integer type = readInt(key + ".screenType");
        if (source == null && type == null) {
            source = readInt("*.roomSource");
            type = readInt("*.screenType");
        }
        if (source != null || type != null) {
            callback.onMatch(source, type);
        }
    }

    private Integer readInt(String key) {
        String value = properties.getProperty(key);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
