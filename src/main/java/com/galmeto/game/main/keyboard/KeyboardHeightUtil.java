/*
 * Keeps a keyboard height in a static field that starts at 260. The value is mirrored to the
 * default shared preferences under "DEF_KEYBOARDHEIGHT". The getter adopts any stored positive
 * value, while the setter writes only when the new value differs from the field. The class also
 * holds the emoji grid size and a pixel-to-dp conversion.
 */
package com.galmeto.game.main.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class KeyboardHeightUtil {
    private static int keyboardHeight = 260;

    public  static int emojiColumns = 7;
    public  static int emojiRows = 3;

    public  static int getKeyboardHeight(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value of 0 or less, or a missing key, is ignored, and the field keeps its
        // current value.
        int tempheight = sp.getInt("DEF_KEYBOARDHEIGHT", 0);
        if (tempheight > 0 && keyboardHeight != tempheight) {
            setKeyboardHeight(context,tempheight);
        }
        return keyboardHeight;
    }

    public static void setKeyboardHeight(Context context,int value) {

        // Compares with the field, not with the stored value. For example, setting 260 while the
        // field is 260 writes nothing, even if preferences hold no entry.
        if (keyboardHeight != value) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt("DEF_KEYBOARDHEIGHT", value).commit();
        }
        keyboardHeight = value;
    }

    public static int pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 rounds positive results to the nearest integer. At density 2.0, 300 px gives
        // 150.5, which becomes 150, and 301 px gives 151.0, which becomes 151.
        return (int) (px / metrics.density + 0.5F);
    }

    private static int cachedHeight = 0;
    private static int cachedOffset = 0;

}
