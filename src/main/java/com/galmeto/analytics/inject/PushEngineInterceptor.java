/*
 * Copies push engine events into the metrics inherited from BaseEngineInterceptor, through one
 * lazily created instance. onPushMessage switches on messageTag and casts param1 to the type that
 * tag carries: an Integer for the connect, first-view, lost-frame, DNS and size tags, and a String
 * for the URL tag. A param1 of any other type throws ClassCastException, and a null unboxed to int
 * throws NullPointerException. Size events add to mTotalSize instead of replacing it.
 */
package com.galmeto.analytics.inject;

import com.galmeto.analytics.AnalyticsConfig;
import com.galmeto.analytics.utils.Log;
import com.galmeto.engine.push.BaseEngine;

public class PushEngineInterceptor extends BaseEngineInterceptor {

    private final static String TAG = "Analytics" + PushEngineInterceptor.class.getSimpleName();

    private static PushEngineInterceptor instance = null;

    private PushEngineInterceptor() {
    }

    public static PushEngineInterceptor getInstance() {
        if (instance == null) {
            synchronized (PushEngineInterceptor.class) {
                if (instance == null) {
                    instance = new PushEngineInterceptor();
                }
            }
        }

        return instance;
    }

    public void onPushMessage(BaseEngine baseEngine, int messageTag, Object param1, Object param2) {

        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }

        switch (messageTag) {
            case 268435456:
                mConnect = (int) param1;
                mCdnIp = baseEngine.getPushIp();
                break;
            case 268435465:
                mUrl = (String) param1;
                break;
            case 268435475:
                mFirstView = (int) param1;
                // The start time is stamped when the first-view value arrives.
                mStartTime = System.currentTimeMillis();
                break;
            case 268435476:
                mLostFrame = (int) param1;
                break;
            case 268435477:
                mDns = (int) param1;
                break;
            case 268435474:
                mTotalSize += (int) param1;
                Log.i(TAG, "mTotalSize->" + mTotalSize);
            default:
                break;
        }
    }
}
