/*
 * Asks Cocos2dxWebViewHelper whether the web view with the given tag may load a URL, stores the
 * answer in the shared array's first slot, then counts down the latch so a caller awaiting it can
 * read the result.
 */
package com.galmeto.lib;

import java.util.concurrent.CountDownLatch;

class ShouldStartLoadingWorker implements Runnable {
    private CountDownLatch mLatch;
    private boolean[] mResult;
    private final int mViewTag;

    private final String mUrlString;

    ShouldStartLoadingWorker(CountDownLatch latch, boolean[] result, int viewTag,
            String urlString) {
        mLatch = latch;
        mResult = result;
        mViewTag = viewTag;
        mUrlString = urlString;
    }

    @Override
    public void run() {
        mResult[0] = Cocos2dxWebViewHelper._shouldStartLoading(mViewTag, mUrlString);
        mLatch.countDown();
    }
}
