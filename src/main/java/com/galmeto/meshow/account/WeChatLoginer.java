package com.galmeto.meshow.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.meshow.account.openplatform.OpenPlatformLoginer;
import com.galmeto.meshow.room.struct.ChatRoomMessage;

/**
 * WeChat login, platform type 20. UserLogin fills getLoginInfo() from the WeChat authorization
 * (message 2108); the profile is already there, so fetchUserInfo only reports it as message 301
 * (0 when a name is known, -1 otherwise).
 */
public class WeChatLoginer implements OpenPlatformLoginer {

    private static final long serialVersionUID = 1L;

    private ChatRoomMessage loginInfo = new ChatRoomMessage();

    public ChatRoomMessage getLoginInfo() {
        return loginInfo;
    }

    /**
     * Sends 302 with the login info, which makes UserLogin run the third-party login again.
     */
    public void postLoginEvent() {
        MessageCenter.getInstance().dispatch(new AppMessage(302, 0L, 0, null, null, loginInfo));
    }

    @Override
    public void fetchUserInfo(Context activity) {
        boolean known = loginInfo != null && !TextUtils.isEmpty(loginInfo.uid);
        MessageCenter.getInstance().dispatch(new AppMessage(301, known ? 0L : -1L, -1, null, null, null));
    }

    /**
     * Opens phone registration with the WeChat open id and name; fetchUserInfo must have
     * succeeded first.
     */
    @Override
    public void startRegister(Context context) {
        Intent reg = new Intent(context, StartPhoneLogin.class);
        reg.putExtra(UserLogin.loginFromKey, ((Activity) context).getIntent().getStringExtra(
                UserLogin.loginFromKey));
        reg.putExtra(UserLogin.realLoginTypeKey, 20);
        reg.putExtra(UserLogin.OPEN_PLATFORM_OPEN_ID_KEY, loginInfo.uid);
        reg.putExtra(UserLogin.openPlatformNickNameKey, loginInfo.nickname);
        context.startActivity(reg);
    }

    @Override
    public int getPlatformType() {
        return 20;
    }

    @Override
    public void clear() {
        loginInfo = null;
    }
}
