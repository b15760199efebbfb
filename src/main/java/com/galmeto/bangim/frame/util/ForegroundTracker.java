/*
 * Tracks whether the app is in the foreground through activity lifecycle callbacks, using one
 * eagerly created instance that register hooks into the Application. A resume marks the app
 * foreground at once. A pause marks it background only if no resume follows within 500 ms, so
 * moving between activities, where one pauses just before the next resumes, does not flip the
 * state.
 */
package com.galmeto.bangim.frame.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.galmeto.kkcommon.util.DebugLog;

/**
 * 功能描述 前后台状态监听
 */

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ForegroundTracker instance=new ForegroundTracker();
    private static String tag=ForegroundTracker.class.getSimpleName();
    private final int delayMillis=500;
    private boolean foreground=false;
    private boolean paused=true;
    /**
     * Created with the instance when the class loads, so it posts to the looper of the thread that
     * first loads this class.
     */
    private Handler handler = new Handler();
    private Runnable backgroundTask;

    private ForegroundTracker(){
    }
    // Registers the tracker for the application's activity lifecycle callbacks.
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundTracker getInstance(){
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused=true;
        if(backgroundTask !=null){
            handler.removeCallbacks(backgroundTask);
        }
        // Any earlier pending check is removed first, so at most one is queued. Example: a pause
        // at 0 ms followed by a resume at 100 ms cancels the check, and foreground stays true.
        // With no resume, the check runs at 500 ms and, since paused is still true, sets
        // foreground to false.
        backgroundTask=new Runnable() {
            @Override
            public void run() {
                if(foreground&&paused){
                    foreground=false;
                    DebugLog.info(tag,"went background");
                }
                else {
                    DebugLog.info(tag,"still foreground");
                }
            }
        };
        handler.postDelayed(backgroundTask,delayMillis);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused=false;
        foreground=true;
        if(backgroundTask !=null){
            handler.removeCallbacks(backgroundTask);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public boolean isForeground(){
        return foreground;
    }


}
