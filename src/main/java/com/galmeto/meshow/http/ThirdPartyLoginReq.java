/*
 * Logs in with a third-party open id and nickname through SnsUrlBuilder2.getMalaOtherLoginUrl,
 * reusing MalaLoginReq's parser and ignored codes. fallbackPhoneNum is never set, so a reply
 * without a phone number leaves phoneNum null.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.MalaLoginInfo;

public class ThirdPartyLoginReq extends MalaLoginReq {

    private String openId;
    private String nickName;
    private String platform;

    public ThirdPartyLoginReq(Context context, String openId, String nickName, int platformType,
                              ResultCallback<GenericParser<MalaLoginInfo>> resultCallback) {
        super(context, null, null, resultCallback);
        this.openId = openId;
        this.nickName = nickName;

        // Same mapping as ThirdPartyBindReq: 1, 2 and 20 each pick a platform name, and any other
        // value leaves it null.
        switch (platformType) {
            case 1:
                this.platform = "qq";
                break;
            case 2:
                this.platform = "weibo";
                break;
            case 20:
                this.platform = "wechat";
                break;
        }
    }


    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getMalaOtherLoginUrl(openId, nickName, platform);
    }

}
