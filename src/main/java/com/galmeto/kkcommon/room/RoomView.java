package com.galmeto.kkcommon.room;

import android.graphics.drawable.Drawable;

public interface RoomView extends RoomEventListener {
    @Override
    void onFailed(int roomNo, String message);

    @Override
    void onTitleChanged(String message);

    @Override
    void onStarted();

    @Override
    void onStopped();

    void setMuted(boolean mute);

    void setVisibleFlag(boolean visible);

    void setEnabledFlag(boolean enabled);

    void setSelected(boolean selected);

    boolean isLoading();

    void showLoading();

    void showError();

    void showContent();

    void hideContent();

    void hideLoading();

    void setStateWithCode(boolean shown, int code);

    boolean isMuted();

    void showToolbar();

    void hideToolbar();

    void refreshView();

    /** Lays the room out again for its current state. */
    void refreshState();

    void resetView();

    String getTitle();

    void clearView();

    void setLocked(boolean locked);

    void setBackground(Drawable background);

    /** The user's own mic went live (true) or ended (false). */
    void setMicLive(boolean live);

    /** A PK started (true) or ended (false) in the room. */
    void setPkMode(boolean pk);

    /** A mic request was not sent because mic requests are blocked. */
    void onMicRequestBlocked();

    /** Opens the room's share popup (type and text go to the room page's onMessageReceived). */
    void sendTypedMessage(int type, String text);

    /** Opens the login screen, for a guest. */
    void showPanel();

    /** Asks a guest to log in; OK opens the login screen. */
    void showLoginDialog();
}
