/*
 * An Application that creates the GameHelper singleton in onCreate, so GameHelper.getInstance
 * returns it for the rest of the process unless destroy is called.
 */
package com.galmeto.nativegame;

import android.app.Application;

public class NativeGameApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GameHelper.init();
    }
}
