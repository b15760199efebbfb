/*
 * Reuses MalaLoginReq's parser and settings, but sends a single token to
 * SnsUrlBuilder2.getMalaSendUrl instead of an account and password.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.MalaLoginInfo;

public class MalaLoginByTokenReq extends MalaLoginReq {
    public MalaLoginByTokenReq(Context context, String token,
                               ResultCallback<GenericParser<MalaLoginInfo>> resultCallback) {
        super(context, null, null, resultCallback);
        // The token is stored as fallbackPhoneNum, so a reply whose phone number is empty or "0"
        // gets this token as its phoneNum.
        fallbackPhoneNum = token;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getMalaSendUrl(fallbackPhoneNum);
    }
}
