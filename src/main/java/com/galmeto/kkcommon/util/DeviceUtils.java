/*
 * Static helpers that use reflection to drop references the framework keeps: the TextLine cache
 * array, the UserManager singleton, three InputMethodManager view fields and a static content
 * resolver. Each reflective helper swallows lookup and access failures, so on a device lacking the
 * class or field it does nothing. The class also has checks on the device model and on a numeric
 * range. The static block looks up the TextLine field once and sets the default specialModels and
 * rangeExpression; both are public and can be replaced before use.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {
    /**
     * Parsed from rangeExpression on the first isInRange call and then reused. Changing
     * rangeExpression after that no longer changes the parse.
     */
    static RuleEngine.Expression rangeFormula;
    /**
     * Null when TextLine or its field could not be found, which makes clearTextLineCache do
     * nothing.
     */
    private static final Field cachedField;
    public static List<String> specialModels;
    public static String rangeExpression;

    static {
        Field _cachedField = null;
        try {
            Class<?> cls = Class.forName("android.text.TextLine");
            _cachedField = cls.getDeclaredField("sCached");
            _cachedField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedField = _cachedField;
        specialModels = new ArrayList<>();
        rangeExpression = "$0>2110&&$0<2180";
        specialModels.add("vivo X21");
        specialModels.add("vivo Y85");
    }

    /**
     * 清空 android.text.TextLine#sCached 中缓存的对象
     */
    public static void clearTextLineCache() {
        if (cachedField != null) {
            Object cachedObj = null;
            try {
                // This is a static field, so the instance argument is null. Any failure leaves
                // cachedObj null, and nothing is cleared.
                cachedObj = cachedField.get(null);
            } catch (Exception ignored) {
            }
            if (cachedObj != null) {
                // The slots are set to null one by one; the array itself stays in place with the
                // same length.
                int length = Array.getLength(cachedObj);
                for (int i = 0; i < length; i++) {
                    Array.set(cachedObj, i, null);
                }
            }
        }
    }

    public static void clearUserManagerInstance() {
        Field field = null;
        try {
            Class<?> cls = Class.forName("android.os.UserManager");
            field = cls.getDeclaredField("sInstance");
        } catch (Exception ignored) {
        }

        if (field != null) {
            field.setAccessible(true);
            try {
                // A static field, so the target object is null; its value is replaced by null, and
                // an access failure is ignored.
                field.set(null, null);
            } catch (IllegalAccessException ignored) {
            }
        }

    }

    /**
     * 置空 InputMethodManager 中持有的 View 引用
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // All three lookups run before any field is changed. If one name is missing, the
                // NoSuchFieldException is caught below and none of the three is cleared.
                Field curRootViewField = imm.getClass().getDeclaredField("mCurRootView");
                Field servedViewField = imm.getClass().getDeclaredField("mServedView");
                Field nextServedViewField = imm.getClass().getDeclaredField("mNextServedView");
                if (!curRootViewField.isAccessible()) {
                    curRootViewField.setAccessible(true);
                }
                // Each field is written only when it currently holds a value.
                if (curRootViewField.get(imm) != null) {
                    curRootViewField.set(imm, null);
                }
                if (!servedViewField.isAccessible()) {
                    servedViewField.setAccessible(true);
                }
                if (servedViewField.get(imm) != null) {
                    servedViewField.set(imm, null);
                }
                if (!nextServedViewField.isAccessible()) {
                    nextServedViewField.setAccessible(true);
                }
                if (nextServedViewField.get(imm) != null) {
                    nextServedViewField.set(imm, null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void clearEncryptContentResolver() {
        Field field = null;
        try {
            // Class.forName fails on devices without this class, and the method then does nothing.
            Class<?> cls = Class.forName("com.android.server.pm.EncryptFramworkUtils");
            field = cls.getDeclaredField("sContentResolver");
        } catch (Exception ignored) {
        }

        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(null, null);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    /**
     * 当前机型型号是否以 specialModels 中某一项开头
     */
    public static boolean isSpecialModel() {
        String model = CommonUtil.getSystemProperty("ro.product.model");
        if (!TextUtils.isEmpty(model) && specialModels != null && specialModels.size() > 0) {
            for (int i = 0; i < specialModels.size(); i++) {
                // This is a prefix match, so a model string that only begins with a listed entry
                // also counts.
                if (model.startsWith(specialModels.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 用 rangeExpression 判断数值是否满足条件
     */
    public static boolean isInRange(int value) {
        if (rangeFormula == null) {
            rangeFormula = RuleEngine.parse(rangeExpression);
        }
        // The value goes in as its decimal string, the only element of the array. An empty
        // rangeExpression gives false, but only after the parse above has already run.
        return !TextUtils.isEmpty(rangeExpression)
                && rangeFormula.withValues(new String[]{"" + value}).evaluate().booleanValue();
    }

    public static boolean isMix2() {
        String model = CommonUtil.getSystemProperty("ro.product.model");
        // Prefix match, so any model string beginning with "MIX 2" counts; a null or empty model
        // gives false.
        return !TextUtils.isEmpty(model) && model.startsWith("MIX 2");
    }
}
