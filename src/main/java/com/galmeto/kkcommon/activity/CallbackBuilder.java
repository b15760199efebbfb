/*
 * Assembles an ActivityCallback from up to three slots and fans each lifecycle event out to them
 * in a fixed order. Only setCallback fills a slot in this class; baseCallback and extraCallback
 * are never assigned here, so build passes them as null. The composite skips null slots, so it
 * forwards only to the callback that was set. Finish is the one event it deliberately swallows.
 */
package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.os.Bundle;

public class CallbackBuilder {
    private ActivityCallback baseCallback;
    private ActivityCallback callback;
    private ActivityCallback extraCallback;

    public CallbackBuilder setCallback(ActivityCallback callback) {
        this.callback = callback;
        return this;
    }

    public ActivityCallback build() {
        // Slot order maps to call order: baseCallback is called first, then callback, then
        // extraCallback.
        return new CompositeCallback(baseCallback, callback, extraCallback);
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to the builder that
     * created it.
     */
    public class CompositeCallback implements ActivityCallback {

        private ActivityCallback secondCallback;
        private ActivityCallback thirdCallback;
        private ActivityCallback firstCallback;

        /**
         * The parameters are stored under the names first, second and third. That naming, not the
         * field order, sets the call order in every method.
         */
        public CompositeCallback(ActivityCallback firstCallback, ActivityCallback secondCallback, ActivityCallback thirdCallback) {
            this.secondCallback = secondCallback;
            this.thirdCallback = thirdCallback;
            this.firstCallback = firstCallback;
        }

        @Override
        public void onResume() {
            // Each slot is null-checked on its own, so any combination of missing callbacks is
            // allowed.
            if (firstCallback != null)
                firstCallback.onResume();
            if (secondCallback != null)
                secondCallback.onResume();
            if (thirdCallback != null)
                thirdCallback.onResume();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            if (firstCallback != null)
                firstCallback.onCreate(savedInstanceState);
            if (secondCallback != null)
                secondCallback.onCreate(savedInstanceState);
            if (thirdCallback != null)
                thirdCallback.onCreate(savedInstanceState);
        }

        @Override
        public void onPause() {
            if (firstCallback != null)
                firstCallback.onPause();
            if (secondCallback != null)
                secondCallback.onPause();
            if (thirdCallback != null)
                thirdCallback.onPause();
        }

        @Override
        public void onDestroy() {
            if (firstCallback != null)
                firstCallback.onDestroy();
            if (secondCallback != null)
                secondCallback.onDestroy();
            if (thirdCallback != null)
                thirdCallback.onDestroy();
        }

        @Override
        public void onBackPressed() {
            if (firstCallback != null)
                firstCallback.onBackPressed();
            if (secondCallback != null)
                secondCallback.onBackPressed();
            if (thirdCallback != null)
                thirdCallback.onBackPressed();
        }

        /**
         * All three slots receive the same request code, result code and data, and any of them may
         * react.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (firstCallback != null)
                firstCallback.onActivityResult(requestCode, resultCode, data);
            if (secondCallback != null)
                secondCallback.onActivityResult(requestCode, resultCode, data);
            if (thirdCallback != null)
                thirdCallback.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onFinish() {
            // finish is not forwarded to the wrapped callbacks
        }

        @Override
        public void onNewIntent(Intent intent) {
            if (firstCallback != null)
                firstCallback.onNewIntent(intent);
            if (secondCallback != null)
                secondCallback.onNewIntent(intent);
            if (thirdCallback != null)
                thirdCallback.onNewIntent(intent);
        }
    }
}
