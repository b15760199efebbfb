/*
 * Binds a third-party account to a phone number through SnsUrlBuilder2.getMalaMobileUrl and reuses
 * MalaLoginReq's parser. The phone number is stored in fallbackPhoneNum, which both builds the URL
 * and fills phoneNum when the reply has none.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.MalaLoginInfo;

public class ThirdPartyBindReq extends MalaLoginReq {

    private String openId;
    private String nickName;
    private String platform;
    private String code;
    private String unionId;

    public ThirdPartyBindReq(Context context, String phoneNum, String code, int type,
                             String openId, String unionid, String nickName,
                             ResultCallback<GenericParser<MalaLoginInfo>> resultCallback) {
        super(context, null, null, resultCallback);
        fallbackPhoneNum = phoneNum;
        this.openId = openId;
        this.nickName = nickName;
        this.code = code;
        this.unionId = unionid;
        // Type 1 maps to "qq", 2 to "weibo" and 20 to "wechat". Any other value leaves platform
        // null, and getUrl then passes null on.
        switch (type) {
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
        return SnsUrlBuilder2.getMalaMobileUrl(fallbackPhoneNum, code, openId, platform, nickName, unionId);
    }
}
