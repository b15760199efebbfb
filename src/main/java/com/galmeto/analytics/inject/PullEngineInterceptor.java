/*
 * Turns player info callbacks into playback metrics, stored in the fields inherited from
 * BaseEngineInterceptor on one lazily created instance. onIjkInfo switches on the info code: 3
 * records render start, source URL, pull address and first-picture time and enables stall timing;
 * 701 and 702 open and close a stall; 706 and 707 store extra in mDns and mConnect; 10003 adds
 * extra to mTotalSize. clear resets the inherited state and the stall timer.
 */
package com.galmeto.analytics.inject;

import com.galmeto.analytics.AnalyticsConfig;
import com.galmeto.analytics.utils.Log;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

public class PullEngineInterceptor extends BaseEngineInterceptor {

    private final static String TAG = "Analytics" + PullEngineInterceptor.class.getSimpleName();
    private static PullEngineInterceptor instance = null;
    private long mBufferingTime;

    private PullEngineInterceptor() {

    }

    public static PullEngineInterceptor getInstance() {
        if (instance == null) {
            synchronized (PullEngineInterceptor.class) {
                if (instance == null) {
                    instance = new PullEngineInterceptor();
                }
            }
        }

        return instance;
    }

    public void onIjkInfo(KkIMediaPlayer kkIMediaPlayer, int info, int extra) {

        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }

        switch (info) {
            case 701:
                // A stall is timed only after the first frame; a 701 before it leaves
                // mBufferingTime at 0, so the matching 702 adds nothing.
                if (isFirstFrameReady) {
                    mBufferingTime = System.currentTimeMillis();
                } else {
                    mBufferingTime = 0;
                }
                break;
            case 702:
                if (mBufferingTime > 0) {
                    long now = System.currentTimeMillis();
                    // Each closed stall appends two entries: whole seconds since rendering began,
                    // then the stall length in milliseconds. Example: render start at 10000 ms and
                    // a stall from 25000 to 25400 ms add 15, then 400.
                    mBreaks.add((int) ((now - mRenderStartTime) / 1000));
                    mBreaks.add((int) ((now - mBufferingTime)));
                    Log.d(TAG, "time->" + (int) ((now - mRenderStartTime) / 1000));
                    Log.d(TAG, "duration->" + (int) ((now - mBufferingTime)));
                }
                break;
            case 706:
                mDns = extra;
                break;
            case 707:
                mConnect = extra;
                break;
            case 10003:
                // The first-picture time and pull address are taken here only while mFirstView is
                // still 0.
                if (mFirstView == 0) {
                    mFirstView = kkIMediaPlayer.getFirstPicTime();
                    mCdnIp = kkIMediaPlayer.getPullIp();
                    Log.d(TAG, "mFirstView->" + mFirstView
                            + "mPullIp->" + mCdnIp);
                }
                Log.d(TAG, "mTotalSize->" + mTotalSize);
                mTotalSize += extra;
                break;
            case 3:
                isFirstFrameReady = true;
                mBufferingTime = 0;
                mRenderStartTime = System.currentTimeMillis();
                mFirstView = kkIMediaPlayer.getFirstPicTime();
                mCdnIp = kkIMediaPlayer.getPullIp();
                mUrl = kkIMediaPlayer.getDataSource();
                mStartTime = System.currentTimeMillis();
                break;
        }
    }

    public void onError(KkIMediaPlayer kkIMediaPlayer, int framework_err, int impl_err) {
        Log.d(TAG, "Error: " + framework_err + "," + impl_err);
    }

    public void onCompletion(KkIMediaPlayer kkIMediaPlayer) {
        Log.i(TAG, "onCompletion");
    }

    @Override
    public void clear() {
        super.clear();
        mBufferingTime = 0;
    }
}
