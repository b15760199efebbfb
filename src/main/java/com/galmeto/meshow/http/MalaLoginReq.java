/*
 * Logs in with an account and password through SnsUrlBuilder2.getMalaLoginUrl and adjusts the
 * MalaLoginInfo reply in the parser's onParsed hook. Subclasses pass null credentials, override
 * getUrl and set fallbackPhoneNum, which the hook uses when the reply has no phone number. Success
 * is judged only by a reply code of 200.
 */
package com.galmeto.meshow.http;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.MalaLoginInfo;

public class MalaLoginReq extends ForegroundHttpTask {

    private String account;
    private String password;
    /**
     * Set only by subclasses. It stays null for a plain MalaLoginReq, so replies without a phone
     * number get a null phoneNum.
     */
    protected String fallbackPhoneNum;

    public MalaLoginReq(Context context, String account, String password,
                        ResultCallback<GenericParser<MalaLoginInfo>> resultCallback) {
        super(context, resultCallback);
        this.account = account;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getMalaLoginUrl(account, password);
    }

    public GenericParser<MalaLoginInfo> createParser() {
        return new GenericParser<MalaLoginInfo>() {
            @Override
            protected void onParsed(MalaLoginInfo data) {
                // The base hook runs first, and only then are the fields adjusted.
                super.onParsed(data);
                if (data != null) {
                    if (!TextUtils.isEmpty(data.msg) && data.msg.contains("\\u")) {
                        data.msg = CommonUtil.decodeUnicode(data.msg);
                        DebugLog.info(MalaLoginReq.this.tag, "MaLaLoginReq fail:" + data.msg);
                    }
                    if (data.data != null) {
                        // the server sends the phone number multiplied by 991
                        if (!TextUtils.isEmpty(data.data.phoneNum) && !"0".equals(data.data.phoneNum)) {
                            // Integer division truncates, e.g. "9910" becomes "10". A non-numeric
                            // value makes Long.parseLong throw NumberFormatException.
                            data.data.phoneNum = (Long.parseLong(data.data.phoneNum) / 991) + "";
                        } else {
                            data.data.phoneNum = fallbackPhoneNum;
                        }

                        // A positive uid, while the settings report login as not required, logs
                        // out the shared CommonSettings instance.
                        if (data.data.uid > 0 && !CommonSettings.getInstance().isLoginRequired()) {
                            CommonSettings.getInstance().logout();
                        }
                    }
                }
            }

            @Override
            public boolean isSuccess() {
                // Anything else, including a null body, counts as failure.
                return getData() != null && getData().code == 200;
            }
        };
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public long[] getIgnoredCodes() {
        return new long[]{0L, -1L};
    }
}
