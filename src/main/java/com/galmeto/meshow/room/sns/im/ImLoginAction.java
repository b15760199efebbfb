/*
 * Logs in to IM with the stored login info, but only when startup succeeded and IM is enabled in
 * its config.
 */
package com.galmeto.meshow.room.sns.im;

import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.ImConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;

public class ImLoginAction implements ImAction {

    @Override
    public boolean apply(boolean bImStartUpSucc) {
        if (bImStartUpSucc && ImConfig.enabled) {
            DebugLog.debug("hsw", "===im login()");
            ImLoginManager.getInstance().login(AppSettings.getInstance().getImLoginInfo());
        }
        // Returns false whether or not the login ran.
        return false;
    }
}
