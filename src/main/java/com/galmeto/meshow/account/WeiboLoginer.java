/*
 * Fetches the Weibo profile of the user whose token and uid AppSettings holds, keeps it in
 * userInfo, and reports the outcome as app message 301 on MessageCenter: 0 for success, -1 with an
 * error text when there is one for failure. The saved profile then feeds startRegister, which
 * opens the phone registration screen with its uid and name, and clear drops it. postLogoutEvent
 * broadcasts the logout messages.
 */
package com.galmeto.meshow.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.WeiboUserInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.openplatform.OpenPlatformLoginer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginer implements OpenPlatformLoginer {

    private static final long serialVersionUID = 1L;

    public WeiboLoginer() {
        super();
    }

    /**
     * Set when a response body parses; startRegister reads it, so a successful fetch must come
     * first, and clear sets it back to null.
     */
    public WeiboUserInfo userInfo;

    @Override
    public void fetchUserInfo(final Context context) {
        String token = AppSettings.getInstance().getAccessToken();
        String uid = AppSettings.getInstance().getUid();
        // Both values are needed for the request; if either is empty, failure 301 with -1 is
        // dispatched at once and nothing is sent.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
            String url = "https://api.weibo.com/2/users/show.json";
            DebugLog.info("WeiboLoginer", "Weibo.showUser().url " +url);
            com.sina.weibo.sdk.net.f params = new com.sina.weibo.sdk.net.f("YOUR_WEIBO_APP_KEY");
            params.a("source", "YOUR_WEIBO_APP_KEY");
            params.a("access_token", token);
            params.a("uid", uid);
            // The overrides below run when the request ends: the one taking a String parses the
            // body, the other reports failure.
            new com.sina.weibo.sdk.net.a_2(context).a(url, params, "GET", new com.sina.weibo.sdk.net.e() {
                @Override
                public void a(String response) {
                    try {
                        DebugLog.info("WeiboLoginer", "onComplete==>"
                                + response);
                        JSONObject json = new JSONObject(response);

                        // optString gives an empty string for a missing field, so a reply without
                        // id leaves uid empty rather than failing.
                        String uid = json.optString("id");
                        // The token comes from AppSettings, not from the reply.
                        String token = AppSettings.getInstance()
                                .getAccessToken();

                        userInfo = new WeiboUserInfo();
                        userInfo.token = token;
                        userInfo.uid = uid;

                        // 仅 "f" 为女性，其余（包括空）按男性处理
                        int gender;
                        String jsonGender = json.optString("gender");
                        if (!TextUtils.isEmpty(jsonGender)
                                && jsonGender.equals("f")) {
                            gender = 0;
                        } else {
                            gender = 1;
                        }
                        userInfo.gender = gender;

                        String name = json.optString("name");
                        // Names longer than 15 characters keep their first 15, so a 20-character
                        // name loses its last 5, and the cut name also becomes the app nickname.
                        if (name != null && name.length() > 15) {
                            name = name.substring(0, 15);
                        }
                        userInfo.name = name;
                        AppSettings.getInstance().setNickname(name);

                        // Only the path segment /50/ is swapped for /180/; a URL without it is
                        // kept as it is, and a missing field gives an empty string.
                        String profileImageUrl = json.optString(
                                "profile_image_url").replace("/50/", "/180/");
                        userInfo.profileImageUrl = profileImageUrl;
                        // 0L marks success; the message itself carries no profile.
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(
                                        301,
                                        0L, -1, null,
                                        null, null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a body that is not valid JSON lands here, and its error text goes
                        // with the failure message.
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(
                                        301,
                                        -1L, -1, e.getMessage(),
                                        null, null));
                    }
                }

                // Logs the failure and dispatches the same code 301 with -1 and the error's
                // message.
                @Override
                public void a(com.sina.weibo.sdk.b.a_2 e) {
                    DebugLog.error("WeiboLoginer", "WeiboException e="+e.toString());
                    MessageCenter.getInstance().dispatch(
                            new AppMessage(
                                    301,
                                    -1L, -1, e.getMessage(),
                                    null, null));
                }
            });
        } else {
            MessageCenter
                    .getInstance()
                    .dispatch(
                            new AppMessage(
                                    301,
                                    -1L, -1, null,
                                    null, null));
        }

    }

    public void postLogoutEvent() {
        // Sends 10090 and then 302, both with no payload; GenericOpenLogin.postLoginEvent also
        // uses 302, but with its login info attached.
        MessageCenter
                .getInstance()
                .dispatch(
                        new AppMessage(10090, 0,
                                0, null, null, null));
        MessageCenter
                .getInstance()
                .dispatch(
                        new AppMessage(302, 0,
                                0, null, null,
                                null));
    }


    @Override
    public void clear() {
        userInfo = null;
    }

    @Override
    public int getPlatformType() {
        return 2;
    }

    @Override
    public void startRegister(final Context context) {
        Intent reg = new Intent(context, StartPhoneLogin.class);
        // context must be an Activity and userInfo must be set, since both are dereferenced here.
        reg.putExtra(UserLogin.loginFromKey, ((Activity) context).getIntent().getStringExtra(
                UserLogin.loginFromKey));
        reg.putExtra(UserLogin.realLoginTypeKey, 20);
        reg.putExtra(UserLogin.OPEN_PLATFORM_OPEN_ID_KEY, userInfo.uid);
        reg.putExtra(UserLogin.openPlatformNickNameKey, userInfo.name);
        context.startActivity(reg);
    }

}
