/*
 * Base activity that passes each lifecycle event, back press, finish, new intent and activity
 * result to an ActivityCallback from initCallback, calling the callback before the matching super
 * method. It also tags started intents with their target class name and fills a shared title bar
 * through chainable title and right helpers. When enabled, it hides the soft keyboard if a touch
 * lands outside the focused EditText. addKeyboardListener lazily creates one KeyboardPopupWindow
 * whose layout reports keyboard changes to every registered listener, and onDestroy dismisses it
 * and clears the list. When KKCommonApplication.enabled is true, each resume opens a main activity
 * looked up by class name and finishes this one.
 */
package com.galmeto.kkcommon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.KeyboardPopupWindow;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity implements StatusBarColorProvider {
    public static final String TAG = BaseActivity.class.getSimpleName();
    public static final String TAG_TARGET = "target";
    /**
     * Built during field initialization, before the constructor body and before onCreate, so an
     * initCallback override in a subclass runs before that subclass's own fields are set.
     */
    protected ActivityCallback callback = initCallback();
    private KeyboardPopupWindow mkeyboardPop;
    List<KeyboardListener> mKeyboardListeners = new ArrayList<>();

    @Override
    public void startActivity(Intent intent) {
        try {
            // getComponent is null for implicit intents; the resulting exception is swallowed, so
            // such intents start without the extra.
            intent.putExtra(TAG_TARGET, intent.getComponent().getClassName());
        } catch (Exception ignore) {

        }
        super.startActivity(intent);
    }

    /**
     * Read by dispatchTouchEvent; false by default and switched on through setKeyBoardAutoHide.
     */
    protected boolean isKeyBoardAutoHide = false;

    protected BaseActivityCallback initCallback() {
        return new BaseActivityCallback(this);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        mKeyboardListeners.remove(listener);
    }

    public void addKeyboardListener(View contentView, KeyboardListener listener) {
        // Duplicate registrations are ignored, so each listener is notified once per change.
        if (!mKeyboardListeners.contains(listener)) {
            mKeyboardListeners.add(listener);
        }
        // Only the first call builds the popup; later calls just add listeners, so the popup stays
        // anchored to the first call's contentView.
        if (mkeyboardPop == null) {
            mkeyboardPop = new KeyboardPopupWindow(this);
            mkeyboardPop.getLayout().setListener(new KeyboardPopLayout.OnKeyboardListener() {
                private boolean shown;

                @Override
                public void onKeyboardChanged(boolean isVisible, int keyboardHeight) {
                    // shown lets a hide event fire only after a show was reported, so an early
                    // not-visible report never calls onKeyboardHidden.
                    if (isVisible) {
                        shown = true;
                        for (int i = 0; i < mKeyboardListeners.size(); i++) {
                            mKeyboardListeners.get(i).onKeyboardShown(keyboardHeight);
                        }
                    } else if (shown) {
                        shown = false;
                        for (int i = 0; i < mKeyboardListeners.size(); i++) {
                            mKeyboardListeners.get(i).onKeyboardHidden();
                        }
                    }
                }
            });
            // Showing waits 200 ms and then checks the field again, because onDestroy may have
            // dismissed and nulled the popup in the meantime.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mkeyboardPop != null) {
                        mkeyboardPop.showAtBottom(contentView);
                    }
                }
            }, 200);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug("hsw", "LeakCheck: " + getClass().getSimpleName() + " init");
        // The callback sees onCreate before the Activity's own onCreate runs; the other lifecycle
        // methods keep the same callback-first order.
        callback.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onDestroy() {
        callback.onDestroy();
        if (mkeyboardPop != null) {
            mkeyboardPop.dismiss();
            mkeyboardPop = null;
        }
        mKeyboardListeners.clear();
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
     * If the main activity class cannot be loaded, only the stack trace is printed, and this
     * activity finishes either way.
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
    protected void onPause() {
        callback.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        callback.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        callback.onFinish();
        super.finish();
    }

    public void initTitleBar(CharSequence tittle) {
        // The default back button sets justLoggedIn on the callback before the back press; the
        // cast needs callback to be a BaseActivityCallback, or the click throws
        // ClassCastException.
        initTitleBar(tittle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();
            }
        }, null);
    }

    protected void setKeyBoardAutoHide(boolean isKeyBoardAutoHide) {
        this.isKeyBoardAutoHide = isKeyBoardAutoHide;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }


    /**
     * title and right return this so calls can be chained, such as
     * title(..).right(..).rightListener(..); they need setContentView to have placed the title bar
     * view ids first.
     */
    public BaseActivity title(@StringRes int str) {
        initTitleBar(str);
        return this;
    }

    public BaseActivity title(String str) {
        initTitleBar(str);
        return this;
    }

    public BaseActivity right(String str) {
        // Null or empty text leaves the current right label unchanged.
        if (!TextUtils.isEmpty(str)) {
            ((TextView) findViewById(R.id.right_bt_text)).setText(str);
        }
        return this;
    }

    public BaseActivity rightListener(View.OnClickListener listener) {
        if (null != listener) {
            // The listener goes on both the right button and its text, so a tap on either one
            // triggers it.
            View textView = findViewById(R.id.right_bt);
            View text = findViewById(R.id.right_bt_text);
            textView.setOnClickListener(listener);
            text.setOnClickListener(listener);
        }
        return this;
    }

    public void initTitleBar(@StringRes int str) {
        initTitleBar(getString(str), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();
            }
        }, null);

    }

    public void initTitleBar(CharSequence tittle, View.OnClickListener leftBts, View.OnClickListener rightBts) {
        ((TextView) findViewById(R.id.kk_title_text)).setText(tittle);
        // A null listener leaves any existing click handler in place.
        if (leftBts != null) {
            findViewById(R.id.left_bt).setOnClickListener(leftBts);
        }
        if (rightBts != null) {
            findViewById(R.id.right_bt).setOnClickListener(rightBts);
        }
    }

    public void initTitleBarRightText(CharSequence tittle, View.OnClickListener leftBts, View.OnClickListener rightBts) {
        ((TextView) findViewById(R.id.kk_title_text)).setText(tittle);
        if (leftBts != null) {
            findViewById(R.id.left_bt).setOnClickListener(leftBts);
        }
        if (rightBts != null) {
            // Unlike initTitleBar, the right listener here goes on the text view, not the button.
            findViewById(R.id.right_bt_text).setOnClickListener(rightBts);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callback.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Results with these two request codes are also passed to the Tencent SDK, with the share
        // or login listener from CommonUtil; other codes reach only the callback.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqShareListener);
        }
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqLoginListener);
        }
    }

    public BaseActivity right(int str) {
        // Zero or negative values are skipped, so 0 means no resource and keeps the existing text.
        if (str > 0) {
            ((TextView) findViewById(R.id.right_bt_text)).setText(str);
        }
        return this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        callback.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity works with is wrapped in CallbackContextWrapper before the
        // framework uses it.
        super.attachBaseContext(new CallbackContextWrapper(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN is checked, so each tap is judged once; the event still goes on to
            // super, so the touched view receives it too.
            if (isKeyBoardAutoHide && isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds are window coordinates, compared with exclusive edges; for an EditText at
            // (100,200) sized 300x50, a touch at (150,220) keeps the keyboard and one at (150,260)
            // hides it.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // A fresh default Configuration is applied on every call, which sets fontScale back to 1,
        // so text sizes do not follow the system font-size setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void finalize() throws Throwable {
        // Logs when the object is garbage collected; paired with the init log in onCreate, it
        // shows activities that stay in memory.
        super.finalize();
        DebugLog.debug("hsw", "LeakCheck: " + getClass().getSimpleName() + " has been recycled!");
    }
}
