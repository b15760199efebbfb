/*
 * Requests SnsUrlBuilder2.getBankUrl, which takes no arguments, and parses the answer into a
 * UserVerifyInfo. It has the same pair of constructors as GetBindBankCardReq and GetNobilityReq,
 * with or without a Context.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.UserVerifyInfo;

public class GetVerifyInfoReq extends ForegroundHttpTask {
    public GetVerifyInfoReq(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    public GetVerifyInfoReq(ResultCallback resultCallback) {
        super(resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getBankUrl();
    }

    public GenericParser<UserVerifyInfo> createParser() {
        // The empty anonymous body lets UserVerifyInfo survive as the runtime type argument of the
        // superclass.
        return new GenericParser<UserVerifyInfo>() {
        };
    }

    @Override
    public int getId() {
        return 51010601;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }
}
