/*
 * Holds one stream's metrics: size, first-frame time, lost frames, CDN address, connect and DNS
 * values, start time and breaks. Getters expose these values, and clear resets them all together.
 */
package com.galmeto.analytics.inject;

import java.util.ArrayList;

public class BaseEngineInterceptor {
    protected long mTotalSize = 0;
    protected long mFirstView;
    protected long mRenderStartTime;
    protected boolean isFirstFrameReady = false;
    protected String mUrl;
    protected int mLostFrame;
    protected String mCdnIp;
    protected int mConnect;
    protected long mStartTime;
    protected int mDns;
    /**
     * Break values keep their insertion order; getBreaks copies them into a new array, so callers
     * cannot change the list.
     */
    protected ArrayList<Integer> mBreaks = new ArrayList<>();


    public long getTotalSize(){
        return  mTotalSize;
    }

    public long getFirstView() {
        return mFirstView;
    }

    public Integer[] getBreaks() {
        return mBreaks.toArray(new Integer[mBreaks.size()]);
    }

    public String getUrl() {
        return mUrl;
    }

    public int getLostFrame() {
        return mLostFrame;
    }

    public String getCdnIp() {
        return mCdnIp;
    }

    public int getConnect() {
        return mConnect;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public int getDns(){
        return mDns;
    }

    /**
     * Every field returns to its initial value; the list is emptied in place rather than replaced.
     */
    public void clear() {
        mTotalSize = 0;
        mFirstView = 0;
        mRenderStartTime = 0;
        isFirstFrameReady = false;
        mUrl = null;
        mLostFrame = 0;
        mCdnIp = null;
        mConnect = 0;
        mStartTime = 0;
        mDns = 0;
        mBreaks.clear();
    }
}
