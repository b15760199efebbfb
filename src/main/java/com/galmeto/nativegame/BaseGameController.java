/*
 * Base for game controllers that are bound to one game model and receive room socket messages
 * through an interceptor created on first use. registerFilter builds the interceptor once through
 * createFilter and adds it to the RoomSocketManager singleton, and unregisterFilter removes it.
 * attach and detach set and clear the bound model.
 */
package com.galmeto.nativegame;

import android.support.annotation.CallSuper;

import com.galmeto.kkcommon.net.message.MessageInterceptor;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.util.DebugLog;

public abstract class BaseGameController<G extends GameModel> {
    private G target;
    /**
     * Kept after unregistering, so a later registerFilter adds the same instance again instead of
     * creating another.
     */
    MessageInterceptor filter;
    
    protected abstract MessageInterceptor createFilter();
    
    @CallSuper
    public void unregisterFilter() {
        DebugLog.debug("hsw", "remove game filter ");
        // Skips removal when no filter was ever created or when the manager instance is null.
        if (filter != null && RoomSocketManager.getInstance() != null)
            RoomSocketManager.getInstance().removeListener(filter);
    }
    
    @CallSuper

    public void registerFilter() {
        if (filter == null) {
            filter = createFilter();
        }
        DebugLog.debug("hsw", "add game filter ");
        RoomSocketManager.getInstance().addListener(filter);
    }

    public void detach() {
        this.target = null;
    }

    public void attach(G target) {
        this.target = target;
    }

    public G getAttached() {
        return target;
    }
}
