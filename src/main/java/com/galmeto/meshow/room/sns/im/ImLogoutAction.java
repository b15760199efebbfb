/*
 * Logs out of IM only when startup succeeded and IM is enabled; otherwise it does nothing.
 */
package com.galmeto.meshow.room.sns.im;

import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.ImConfig;
import com.galmeto.kkcommon.util.DebugLog;

public class ImLogoutAction implements ImAction {

    @Override
    public boolean apply(boolean bImStartUpSucc) {
        if (bImStartUpSucc && ImConfig.enabled) {
            DebugLog.debug("hsw", "===im logout()");
            ImLoginManager.getInstance().logout();
        }
        // Always returns false, whether or not the logout ran.
        return false;
    }
}
