/*
 * A list-screen base activity that forwards lifecycle events to an ActivityCallback and wraps its
 * base context in a CallbackContextWrapper. When KKCommonApplication.enabled is set, each resume
 * redirects to another activity that is looked up by name, and then this screen finishes. The
 * callback and the wrapper cooperate: BaseActivityCallback destroys that wrapper on back, finish
 * and destroy.
 */
package com.galmeto.kkcommon.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;

public class BaseListActivity extends ListActivity implements StatusBarColorProvider {
    /**
     * This runs during construction, before any subclass field initializers. An overriding
     * createCallback must therefore not depend on subclass fields.
     */
    protected ActivityCallback callback = createCallback();

    protected BaseActivityCallback createCallback() {
        return new BaseActivityCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback runs before the framework's onCreate, so the activity is pushed onto the
        // application's stack first.
        callback.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        callback.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        callback.onResume();
        super.onResume();

        // This check runs after each resume, not only the first one.
        if (KKCommonApplication.enabled) {
            startMainActivity();
        }
    }

    protected void startMainActivity() {
        try {
            // The target is resolved by name at run time. If the class is missing, the stack trace
            // is printed and the intent is never started.
            Intent intent = new Intent(this, Class.forName("com.galmeto.meshow.main.MainActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The activity finishes whether or not the redirect was started.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper is installed here so that the callback can later find it through
        // getBaseContext() and destroy it.
        super.attachBaseContext(new CallbackContextWrapper(newBase));
    }

    @Override
    public int getStatusBarColor() {
        // Zero asks for no status bar color; BaseActivityCallback skips coloring when it gets 0.
        return 0;
    }
}
