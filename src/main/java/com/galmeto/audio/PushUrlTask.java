/*
 * Runnable that logs before and after process; process does no work and returns true.
 */
package com.galmeto.audio;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.galmeto.config.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PushUrlTask implements Runnable {
    private static final boolean DEBUG = Preferences.isDebug();

    private String filePath = null;
    private List<Long> timestamps = new ArrayList<Long>();
    private List<Long> pauseTimestamps = new ArrayList<Long>();
    private long startTime = 0;
    private long endTime = 0;
    private long durationUs = 0;
    private long lastTime = 0;
    private List<Boolean> keyFrameFlags = new ArrayList<Boolean>();
    private List<Boolean> pauseFlags = new ArrayList<Boolean>();
    private int rate = 1;
    private File[] outputFiles = null;

    /**
     * The url argument is not stored.
     */
    public PushUrlTask(String url) {
    }

    @Override
    public void run() {
        Log.d("SVEngine", "PostProcess run");
        process();
        Log.d("SVEngine", "PostProcess finish");
    }

    /**
     * TargetApi tells lint this is meant for API 18 and later; it does no version check at run
     * time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean process() {
        return true;
    }

}
