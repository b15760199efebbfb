/*
 * Fetches the bank list from SnsUrlBuilder2.getBankListUrl, which takes no arguments, and parses
 * it into UserBindBankCardInfo. There are two constructors, one with a Context and one without,
 * and both pass the callback to ForegroundHttpTask unchanged.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.UserBindBankCardInfo;

public class GetBindBankCardReq extends ForegroundHttpTask {
    public GetBindBankCardReq(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    public GetBindBankCardReq(ResultCallback resultCallback) {
        super(resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getBankListUrl();
    }

    public GenericParser<UserBindBankCardInfo> createParser() {
        // The empty braces make an anonymous subclass, so the type argument UserBindBankCardInfo
        // stays in the class's generic superclass signature instead of being erased.
        return new GenericParser<UserBindBankCardInfo>() {
        };
    }

    @Override
    public int getId() {
        return 51010603;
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
