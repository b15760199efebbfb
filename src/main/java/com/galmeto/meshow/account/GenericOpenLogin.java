/*
 * Holds one open-platform login result in a ChatRoomMessage and acts on it. fetchUserInfo sends
 * its token and uid through HttpManager, startRegister hands its uid, union id and nickname to the
 * phone registration screen, and postLoginEvent broadcasts it as message 302. Each of these reads
 * loginInfo, which setLoginInfo replaces and clear sets to null, so a new one must be set before
 * they run again.
 */
package com.galmeto.meshow.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.meshow.account.openplatform.OpenPlatformLoginer;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.struct.ChatRoomMessage;

public class GenericOpenLogin implements OpenPlatformLoginer {
    private static final long serialVersionUID = 1L;

    public GenericOpenLogin() {
        super();
    }

    public ChatRoomMessage loginInfo = new ChatRoomMessage();

    public ChatRoomMessage getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(ChatRoomMessage info) {
        this.loginInfo = info;
    }

    @Override
    public void fetchUserInfo(Context context) {
        HttpManager.getInstance().requestReport(loginInfo.accessToken, loginInfo.uid);
    }

    @Override
    public void startRegister(Context context) {
        Intent reg = new Intent(context, StartPhoneLogin.class);
        // The context is cast to Activity, so it must be one; the login source is copied from the
        // intent that started it.
        reg.putExtra(UserLogin.loginFromKey, ((Activity) context).getIntent().getStringExtra(
                UserLogin.loginFromKey));
        // 20 is the same value getPlatformType returns.
        reg.putExtra(UserLogin.realLoginTypeKey, 20);
        reg.putExtra(UserLogin.OPEN_PLATFORM_OPEN_ID_KEY, loginInfo.uid);
        reg.putExtra(UserLogin.OPEN_PLATFORM_UNION_ID_KEY, loginInfo.unionId);
        reg.putExtra(UserLogin.openPlatformNickNameKey, loginInfo.nickname);
        context.startActivity(reg);
    }

    public void postLoginEvent() {
        MessageCenter
                .getInstance()
                .dispatch(
                        new AppMessage(302, 0, 0, null, null,
                                this.loginInfo));
    }

    @Override
    public void clear() {
        loginInfo = null;
    }

    @Override
    public int getPlatformType() {
        return 20;
    }

}
