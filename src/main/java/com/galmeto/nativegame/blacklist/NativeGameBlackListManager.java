/*
 * Decides whether native games may run on this device and caches the answer in static fields once
 * it is final. Device properties are read through the getprop shell command. The rules are a JSON
 * list from the app config. The first entry, if keyed minsdk, sets a minimum SDK level. Later
 * entries, keyed by ROM type, list incremental build prefixes that are blocked.
 */
package com.galmeto.nativegame.blacklist;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.util.GsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class NativeGameBlackListManager {
    /**
     * Set only once a decision is final; until then every call re-runs the whole check.
     */
    static boolean resolved = false;
    /**
     * Defaults to true, so a check that fails before any rule is applied still allows games.
     */
    static boolean allowed = true;

    public static boolean isNativeGameAllowed() {
        boolean result;
        if (resolved) {
            result = allowed;
        } else {
            String versionIncremental = getSystemProperty("ro.build.version.incremental");
            result = true;
            try {
                // A missing property makes parseInt throw, and the empty catch below then returns
                // true without caching.
                int minSdk = Integer.parseInt(getSystemProperty("ro.build.version.sdk"));
                String romType;
                if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code"))) {
                    romType = "miui";
                } else {
                    romType = "minsdk";
                }
                List<BlackList> blacklists = GsonUtil.getGson().fromJson(ConfigHolder.getInstance().getConfig().getNativeBlackList(),
                        new TypeToken<List<BlackList>>() {
                        }.getType());
                // The minsdk rule is expected first; for example, values[0] of 21 with a device
                // SDK of 19 sets allowed to false.
                BlackList minSdkList = blacklists.get(0);
                if (minSdkList.key.startsWith("minsdk")) {
                    if (minSdk >= Integer.parseInt(minSdkList.values[0])) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                }
                if (romType.equals("minSdk")) {
                    resolved = true;
                    result = allowed;
                } else {
                    // Starts at 1 to skip the minsdk entry; a build whose incremental version
                    // starts with any listed prefix is blocked, and that result is cached at once.
                    for (int i = 1, size = blacklists.size(); i < size; i++) {
                        BlackList list = blacklists.get(i);
                        if (list.key.equals(romType)) {
                            for (int j = 0; j < list.values.length; j++) {
                                if (versionIncremental.startsWith(list.values[j])) {
                                    allowed = false;
                                    resolved = true;
                                    return allowed;
                                }
                            }
                        }
                    }
                    // No prefix matched, so the SDK outcome is returned but not cached.
                    result = allowed;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Get a system property
     */
    public static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        Process p = null;
        try {
            // Only the first output line is kept, so an unset property yields an empty string or
            // null.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            // The process is destroyed on every path, including after an IOException.
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * Gson fills these fields through reflection, so they must keep their names and survive code
     * shrinking.
     */
    @Keep
    static class BlackList {
        String key;
        String[] values;
    }
}
