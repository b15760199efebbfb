/*
 * Binds a QQ account by sending its QQ nickname to the server, and loads that nickname from the QQ
 * user info first when it is not yet known. bindAccount either sends the request at once or starts
 * fetchUserInfo, whose QqUserInfoListener stores nickname and sends the same request. Success is
 * announced with message 10088 and failure with 10001009 carrying -1 values. The web-login methods
 * return null or false, so this platform supplies no login page or redirect handling.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ平台：获取QQ昵称后提交绑定
 */
public class QqSharePlatform implements SharePlatform {

    private final static String LOG_TAG = QqSharePlatform.class.getName();

    /**
     * Only the constructor assigns this field, so the default of 1 is always replaced.
     */
    private int loginType = 1;
    /**
     * nickname starts as null and is set only by QqUserInfoListener.onComplete.
     */
    private String nickname, accessToken, openId;


    /**
     * The constructor takes no nickname, so the first bindAccount call always goes through
     * fetchUserInfo.
     */
    public QqSharePlatform(int loginType, String accessToken, String openId) {
        this.loginType = loginType;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    /**
     * accessToken为空时先获取qq用户信息
     */
    public void bindAccount(Context context) {
        // Without a token or a nickname the nickname is fetched first; the listener then sends
        // the same bind request once it arrives.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(nickname)) {
            fetchUserInfo(context);
        } else {
            // 10088 is dispatched before the request, the same order the listener uses on success.
            MessageCenter.getInstance().dispatch(new AppMessage(10088, 0L, 0, null, null, null));
            // On this path nickname was already set by a completed fetchUserInfo.
            HttpManager.getInstance().requestNickname(nickname, 1);
        }
    }

    /**
     * The failure message carries the current nickname, which is still null if no fetch has
     * completed.
     */
    private void reportError(String error) {
        DebugLog.error(LOG_TAG, "error=" + error);
        MessageCenter.getInstance().dispatch(new AppMessage(10001009, -1L, -1,
                nickname, null, null));
    }

    @Override
    public String getRedirectUrl() {
        return null;
    }

    @Override
    public String getLoginUrl(Context context) {
        return null;
    }

    @Override
    public boolean handleRedirect(Context client, String url) {
        return false;
    }

    /** 异步加载qq用户信息 */
    public void fetchUserInfo(Context context) {
        DebugLog.info(LOG_TAG, "start get userinfo");
        // bindAccount returns before the result arrives; the bind request is sent later from the
        // listener.
        RoomCommonUtils.requestQqUserInfo(context, new QqUserInfoListener());
    }

    private class QqUserInfoListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject, so a response of any other type throws
            // ClassCastException out of this callback.
            JSONObject jsonResponse = (JSONObject) response;
            DebugLog.info(LOG_TAG, "oncomplete =" + jsonResponse);
            try {
                if (jsonResponse.has("nickname")) {
                    nickname = jsonResponse.getString("nickname");
                    MessageCenter.getInstance().dispatch(new AppMessage(10088, 0L, 0, null, null, null));
                    HttpManager.getInstance().requestNickname(nickname, 1);
                } else {
                    MessageCenter.getInstance().dispatch(new AppMessage(10001009, -1L, -1,
                            nickname, null, null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reportError("get qq userinfo error");
            }
        }

        @Override
        public void onError(UiError error) {
            reportError(error.toString());
        }

        @Override
        public void onCancel() {

        }
    }

}
