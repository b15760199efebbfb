/*
 * Keeps the host user id delivered through onHostIdChanged and judges it with
 * RoomConstants.IdChecks.isNativeGame.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.support.annotation.CallSuper;

import com.galmeto.kkcommon.RoomConstants;

/**
 * 用于管理用户ID及其校验
 */
public abstract class UserIdManager extends BaseRoomPresenter implements RoomEventListener.HostListener {
    /**
     * Checks the current user id; only ids that pass RoomConstants.IdChecks.isNativeGame count as
     * valid.
     */
    protected long userId;


    protected boolean isCurrentUserValid() {
        return checkUserId(userId);
    }

    protected boolean checkUserId(long id) {
        // The result is exactly what isNativeGame returns for the id.
        if (RoomConstants.IdChecks.isNativeGame(id)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overrides must call this, or userId stays stale and isCurrentUserValid checks the old id.
     */
    @Override
    @CallSuper
    public void onHostIdChanged(long userId) {
        this.userId = userId;
    }
}
