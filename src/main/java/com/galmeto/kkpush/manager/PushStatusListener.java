package com.galmeto.kkpush.manager;

import android.graphics.Bitmap;

/**
 * Callbacks for push state changes. AbstractPushEngine calls them from the engine's message thread
 * or from the work queue.
 */
public interface PushStatusListener {

    void onPushStart();

    void onSnapshot(Bitmap snapshot);

    void onPushError();

    void onUnmuted();

    void onMuted();

    void onReconnecting();

    void onReconnected();

    void onPushEnded();

    void onPushConnected();

    void onNetworkSlow();

    /** A picture of the anchor's face, taken for the face check. */
    void onFaceBitmap(Bitmap bitmap);
}
