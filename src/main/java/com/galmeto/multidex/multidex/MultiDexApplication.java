/*
 * Calls MultiDex.install on itself right after the base context is attached, which happens before
 * the application's onCreate runs.
 */
package com.galmeto.multidex.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
