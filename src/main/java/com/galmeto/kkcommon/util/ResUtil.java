package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.galmeto.kkcommon.KKCommonApplication;

/**
 * Resources of the app looked up from anywhere: by id, or by name through the app's package
 * (a name with no resource gives the id 0).
 */
public class ResUtil {

    private static Context context() {
        return KKCommonApplication.getInstance().getApplicationContext();
    }

    /** The id of a resource of the given type and name, 0 when there is none. */
    private static int idOf(String name, String type) {
        Context c = context();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static String getAppName() {
        Context c = context();
        return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
    }

    public static String getStringById(int id) {
        return context().getString(id);
    }

    public static String getString(int id) {
        return getStringById(id);
    }

    public static String getFormattedString(int id, Object... args) {
        return context().getString(id, args);
    }

    public static int getStringIdByName(String name) {
        return idOf(name, "string");
    }

    public static int getStringId(String name) {
        return getStringIdByName(name);
    }

    /** A string by its name; empty when there is none. */
    public static String getString2(String name) {
        int id = getStringIdByName(name);
        return id == 0 ? "" : context().getString(id);
    }

    public static String getString(String name) {
        return getString2(name);
    }

    public static String getStringByName(String name) {
        return getString2(name);
    }

    public static int getDrawableId(String name) {
        return idOf(name, "drawable");
    }

    /** The id of a view, by its name. */
    public static int getResId(String name) {
        return idOf(name, "id");
    }

    public static Drawable getDrawableById(int id) {
        return ContextCompat.getDrawable(context(), id);
    }

    public static Drawable getDrawable(int id) {
        return getDrawableById(id);
    }

    /** A drawable by its name; null when there is none. */
    public static Drawable getDrawable2(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : getDrawableById(id);
    }

    public static Drawable getDrawableByName(String name) {
        return getDrawable2(name);
    }

    public static int getColor2(int id) {
        return ContextCompat.getColor(context(), id);
    }

    public static int getColor(int id) {
        return getColor2(id);
    }

    /** Icon of a user's rich level. */
    public static int getLevelResId(int level) {
        return CommonUtil.scaleDimen(level);
    }

    public static int getRichLevelIcon(int level) {
        return CommonUtil.scaleDimen(level);
    }

    /** Icon of an actor's level. */
    public static int getActorLevelResId(int level) {
        return CommonUtil.scaleDimenAlt(level);
    }

    public static int getActorLevelIcon(int level) {
        return CommonUtil.scaleDimenAlt(level);
    }
}
