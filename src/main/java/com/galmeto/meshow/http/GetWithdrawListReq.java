/*
 * Pages through a list via ApiUrls.getIdPageUrl and parses each page into a GetWithdrawList. The
 * constructor takes the page index before the page size, and getUrl passes them in that same
 * order. Swapping the constructor arguments would request the wrong page without any error.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.struct.GetWithdrawList;

public class GetWithdrawListReq extends ForegroundHttpTask {

    private int pageSize;
    private int pageIndex;

    public GetWithdrawListReq(Context context, ResultCallback<GenericParser<GetWithdrawList>> resultCallback,
                              int pageIndex, int pageSize) {
        super(context, resultCallback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getIdPageUrl(pageIndex, pageSize);
    }

    public GenericParser<GetWithdrawList> createParser() {
        // An empty anonymous subclass, which keeps GetWithdrawList in the generic superclass
        // signature.
        return new GenericParser<GetWithdrawList>() {
        };
    }

    @Override
    public int getId() {
        return 51010608;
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
