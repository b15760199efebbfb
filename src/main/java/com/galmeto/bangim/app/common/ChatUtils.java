package com.galmeto.bangim.app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the IM screens: IM identifiers are the decimal user id.
 */
public class ChatUtils {

    /** Notifications stay quiet from 23:00 to 8:00. */
    private static final int QUIET_START_HOUR = 23;
    private static final int QUIET_END_HOUR = 8;

    public static String toImId(long userId) {
        return String.valueOf(userId);
    }

    /**
     * The user id of an IM identifier, or 0 when it is not one.
     */
    public static long parseImId(String imId) {
        if (TextUtils.isEmpty(imId)) {
            return 0;
        }
        try {
            return Long.parseLong(imId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Message time for lists: the clock time today, "MM-dd HH:mm" earlier this year, else the
     * full date. timestamp is in seconds, as the IM SDK gives it.
     */
    public static String formatTime(Context context, long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp * 1000L);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(then.getTimeInMillis()));
    }

    public static boolean isInQuietHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= QUIET_START_HOUR || hour < QUIET_END_HOUR;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("im", text));
        }
    }
}
