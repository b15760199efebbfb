package com.galmeto.meshow.push.fragment;

/**
 * Lifecycle and visibility events of a push room page, passed on by BaseMeshowVertPushFragment to
 * the listener made by createInteractionListener.
 */
public interface VisibilityCallback {
    boolean isVisible();

    void onShow();

    void onHide();

    void onResume();

    void onStart();

    void onStop();
}
