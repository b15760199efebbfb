/*
 * Asks the endpoint built by ApiUrls.getIdNumCheckUrl about the given account name and parses the
 * reply into a GetAccountInfo through a GenericParser. The account name is fixed at construction.
 * createResult returns the same typed parser that createParser offers, which matches the
 * callback's GenericParser<GetAccountInfo> type.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.struct.GetAccountInfo;

public class GetAccountInfoReq extends ForegroundHttpTask {
    private String accountName;

    public GetAccountInfoReq(Context context, ResultCallback<GenericParser<GetAccountInfo>> resultCallback, String accountName) {
        super(context, resultCallback);
        this.accountName = accountName;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getIdNumCheckUrl(accountName);
    }

    public GenericParser<GetAccountInfo> createParser() {
        return new GenericParser<GetAccountInfo>() {
        };
    }

    @Override
    public int getId() {
        return 51010106;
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
        // Three codes: 0, and the request id 51010106 with 02 and with 03 appended.
        return new long[]{5101010602L, 0L, 5101010603L};
    }
}
