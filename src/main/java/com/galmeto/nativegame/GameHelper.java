/*
 * Java side of a bridge to a native game library. Java calls into native through call, callReturn
 * and addConfigPair. Native code calls back through the static callByC methods, which look up a
 * JsCallback by key in javaMethods and run it. A single instance is set by init and cleared by
 * destroy, and the static callbacks use it, so init must run first. The library is loaded by
 * delayLoadGameSo, and the log, pause, resume, select and end wrappers call native code only once
 * gameSoLoaded is true.
 */
package com.galmeto.nativegame;

import android.support.annotation.Keep;
import android.util.Log;

import com.galmeto.nativegame.catchdoll.CatchDollHelper;
import com.galmeto.nativegame.catchdoll.CatchDollListener;

import java.util.HashMap;

/***
 * 保存游戏信息,跟游戏交流
 */
@Keep
public class GameHelper {
    /**
     * Null until init runs, and null again after destroy, so getInstance returns null in both
     * cases.
     */
    static GameHelper instance;
    /**
     * Keys are the method names that native code passes back. There is one callback per key, and a
     * second put under the same key replaces the first.
     */
    HashMap<String, JsCallback> javaMethods = new HashMap<>();

    CatchDollHelper catchDollGameHelper;

    public static GameHelper getInstance() {
        return instance;
    }

    /**
     * Goes through the static instance rather than this. After init they are the same object.
     */
    public void removeCallback(String method) {
        instance.javaMethods.remove(method);
    }

    public native void addConfigPair(String key, String value);

    /**
     * Remembered so that delayLoadGameSo can send the setting once the library has loaded.
     */
    private boolean log;

    public void log(boolean log) {
        this.log = log;
        // Before the library loads, only the field changes, and the value is sent at load time.
        if (gameSoLoaded) {
            call("log", log ? "1" : "0");
        }
    }

    /**
     * The instance is created when init first touches this holder, and class initialization makes
     * that happen once. Because init always assigns this same object, an init after destroy brings
     * back the same instance with javaMethods emptied, while catchDollGameHelper and gameSoLoaded
     * keep their values.
     */
    static class InstanceHolder {
        static GameHelper instance = new GameHelper();
    }
    
    public static void init() {
        instance = InstanceHolder.instance;
    }

    public static void destroy() {
        instance.javaMethods.clear();
        instance = null;
    }

    public CatchDollHelper getCatchDallHelper() {
        return catchDollGameHelper;
    }

    /**
     * An existing helper is reused and only its listener is replaced.
     */
    public CatchDollHelper initCatchDollGame(CatchDollListener onGameGiftListener) {
        if (catchDollGameHelper == null) {
            catchDollGameHelper = new CatchDollHelper();
        }
        catchDollGameHelper.setListener(onGameGiftListener);
        return catchDollGameHelper;
    }

    /**
     * The helper is released before it is dropped, and getCatchDallHelper returns null afterwards.
     */
    public void unInitCatchDollGame() {
        if (catchDollGameHelper != null) {
            catchDollGameHelper.release();
            catchDollGameHelper = null;
        }
    }

    public void addNativeCallback(String method, JsCallback callback) {
        javaMethods.put(method, callback);
    }

    // 由native层回调,执行已注册的callback
    public static void callByC(String key) {
        Log.d("hsw", "call from c async method = " + key);
        // A key with no registered callback is ignored.
        if (instance.javaMethods.containsKey(key)) {
            instance.javaMethods.get(key).run();
        }
    }

    /**
     * Native methods are bound through JNI, so calling one before the library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native void call(String method, String value);
    public native void callReturn(String method, String value);

    public static void callByCWithStringParam(String key, String value) {
        if (instance.javaMethods.containsKey(key)) {
            JsCallback callback = instance.javaMethods.get(key);
            // The key is stored first, so a ValueCallback already holds it when its value is set
            // and it runs.
            callback.onResult(key);
            try {
                // A string callback gets the raw text, and an int callback gets the trimmed text
                // parsed, so " 42 " becomes 42. Non-numeric or null text throws, is logged, and
                // the callback does not run.
                if (callback instanceof StringNativeCallback) {
                    ((StringNativeCallback) callback).setValue(value);
                } else if (callback instanceof IntNativeCallback) {
                    ((IntNativeCallback) callback).setValue(Integer.parseInt(value.trim()));
                }
                callback.run();
            } catch (Exception e) {
                Log.e("hsw", "GameHelper jni error " + e);
            }
        }
    }

    public static void callByCWithLongParam(String key, long value) {
        Log.d("hsw", "result = " + value);
        if (instance.javaMethods.containsKey(key)) {
            JsCallback callback = instance.javaMethods.get(key);
            // Other callback types still run, only without the value. Unlike the string variant,
            // onResult is not called here.
            if (callback instanceof LongNativeCallback) {
                ((LongNativeCallback) callback).setValue(value);
            }
            callback.run();
        }
    }

    public void pause() {
        // Any exception from the native call is dropped.
        if (gameSoLoaded)
            try {
                call("pause", "");
            } catch (Exception e) {

            }
    }

    public void resume() {
        if (gameSoLoaded)
            try {
                call("resume", "");
            } catch (Exception e) {

            }
    }

    public void select(int id) {
        if (gameSoLoaded)
            try {
                call("select", "" + id);
            } catch (Exception e) {

            }
    }

    public void end() {
        if (gameSoLoaded)
            try {
                call("end", "");
            } catch (Exception e) {

            }
    }

    /**
     * Becomes true only after loadLibrary returns, and nothing sets it back to false.
     */
    public boolean gameSoLoaded = false;

    /**
     * Once loaded, further calls do nothing. A failed load leaves the flag false, so a later call
     * tries again.
     */
    public void delayLoadGameSo() {
        if (!gameSoLoaded) {
            try {
                // A missing library throws UnsatisfiedLinkError, an Error that is caught here
                // alongside Exception.
                System.loadLibrary("MyGame");
                gameSoLoaded = true;
                call("log", log ? "1" : "0");
            } catch (Exception | UnsatisfiedLinkError e) {

            }

        }
    }
}
