/*
 * FragmentActivity counterpart of BaseActivity. It passes lifecycle events, back press, finish and
 * activity results to an ActivityCallback from initCallback, callback first. It feeds its own list
 * of BaseActivity.KeyboardListener objects from one lazily created KeyboardPopupWindow. Unlike
 * BaseActivity, it posts the popup to the centre of contentView and ignores failures, clears
 * listeners before dismissing, and reapplies the popup's input modes after configuration changes.
 * This class has no startActivity tagging, title bar helpers, touch-based keyboard hiding or
 * resource reset.
 */
package com.galmeto.kkcommon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.KeyboardPopupWindow;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于规范activity的功能,便于判断KEYBOARD的显示与隐藏
 */
public class BaseFragmentActivity extends FragmentActivity implements StatusBarColorProvider {
    public static final String TAG = BaseFragmentActivity.class.getSimpleName();
    /**
     * Built during field initialization, so an initCallback override runs before subclass fields
     * exist.
     */
    ActivityCallback callback = initCallback();
    List<BaseActivity.KeyboardListener> keyboardListeners = new ArrayList<>();
    private KeyboardPopupWindow keyboardPop;

    protected ActivityCallback initCallback() {
        return new BaseActivityCallback(this);
    }

    public void removeKeyboardListener(BaseActivity.KeyboardListener listener) {
        keyboardListeners.remove(listener);
    }

    public void addKeyboardListener(View contentView, BaseActivity.KeyboardListener listener) {
        if (!keyboardListeners.contains(listener)) {
            keyboardListeners.add(listener);
        }
        if (keyboardPop == null) {
            keyboardPop = new KeyboardPopupWindow(this);
            keyboardPop.getLayout().setListener(new KeyboardPopLayout.OnKeyboardListener() {
                private boolean shown;

                @Override
                public void onKeyboardChanged(boolean isVisible, int keyboardHeight) {
                    if (isVisible) {
                        // A hide is reported only after a show, the same as in BaseActivity.
                        shown = true;
                        for (int i = 0; i < keyboardListeners.size(); i++) {
                            keyboardListeners.get(i).onKeyboardShown(keyboardHeight);
                        }
                    } else if (shown) {
                        shown = false;
                        for (int i = 0; i < keyboardListeners.size(); i++) {
                            keyboardListeners.get(i).onKeyboardHidden();
                        }
                    }
                }
            });
            // The popup is posted with no delay, and any exception from showing it, for example
            // while the window is not ready, is swallowed, so the popup may simply not appear.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        keyboardPop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        callback.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared first, so nothing registered is notified during or after teardown.
        keyboardListeners.clear();
        if (null != keyboardPop) {
            keyboardPop.dismiss();
        }
        callback.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        callback.onResume();
        super.onResume();
        DebugLog.debug("hsw", "recycleBySystem onResume " + getClass().getSimpleName() + " " + KKCommonApplication.enabled);
        if (KKCommonApplication.enabled) {
            protectApp();
        }
    }
    /**
     * A main class that cannot be found only prints a stack trace; this activity finishes
     * regardless.
     */
    protected void protectApp() {
        try {
            Intent intent = new Intent(this, Class.forName("com.galmeto.meshow.main.MainActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
           e.printStackTrace();
        }
        finish();
    }

    @Override
    public void finish() {
        callback.onFinish();
        super.finish();
    }

    @Override
    protected void onPause() {
        // callback.onPause is called here, as in BaseActivity, so callbacks get the pause
        // event from this class.
        callback.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        callback.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (keyboardPop != null) {
            // Reapplied after each configuration change, such as rotation, so the popup keeps
            // resizing with the keyboard and still needs input-method interaction.
            keyboardPop.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            keyboardPop.setInputMethodMode(KeyboardPopupWindow.INPUT_METHOD_NEEDED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callback.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CallbackContextWrapper(newBase));
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }
}
