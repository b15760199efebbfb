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
}
