package com.galmeto.meshow;

import android.content.Context;

import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.popup.ActionPopup;
import com.galmeto.kkcommon.service.AbstractSessionService;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.poplayout.LoginPopupContent;
import com.galmeto.meshow.room.sns.HttpManager;

/**
 * The app's session service: the game rooms ask it for the login popup and to log in again, through
 * the app's own login requests. Registers itself under FamilyMgrHolder.SESSION when made.
 */
public class MeshowSessionService extends AbstractSessionService {

    @Override
    public ActionPopup getCacheStore(Context c) {
        return new LoginPopupContent(c);
    }

    /** Nothing in the code hands a room to the session. */
    @Override
    public void handleSession(RoomNode r) {
    }

    /** The token login (40000021). */
    @Override
    public ServerTask getRequest(int nAppId, String token) {
        return HttpManager.getInstance().requestFollowStatus(token, false);
    }

    /** The open-platform login (10001013) of the given login type. */
    @Override
    public ServerTask getRequest(int appId, String session, String params) {
        return HttpManager.getInstance().buildChatRequestWithExtra(appId, session, params, null);
    }

    @Override
    public void setToken(String token) {
        AppSettings.getInstance().setLoginToken(token);
    }

    @Override
    public void removeToken(String token) {
        if (token != null && token.equals(AppSettings.getInstance().getLoginToken())) {
            AppSettings.getInstance().setLoginToken(null);
        }
    }

    @Override
    public void loginWithPassword(int loginType, String account, String password) {
        getRequest(loginType, CommonUtil.encodeCredentials(account, password));
    }

    @Override
    public void login(int loginType, String account) {
        HttpManager.getInstance().buildChatRequest(loginType, account, null);
    }

    @Override
    public void loginAsGuest(String guestAccount) {
        HttpManager.getInstance().requestGuestLogin();
    }

    public static void install() {
        new MeshowSessionService();
    }
}
