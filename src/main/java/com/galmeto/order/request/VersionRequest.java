package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.KasOrderResponse;

/**
 * Raw ResultCallback, so the result type is not checked against KasOrderResponse. The URL comes
 * from ApiUrls.getLoginStateUrl with no parameters.
 */
public class VersionRequest extends HttpTask{
    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public VersionRequest(ResultCallback callback){
        super(callback);
    }
    public KasOrderResponse createResponse() {
        return new KasOrderResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getLoginStateUrl();
    }

    @Override
    public int getId() {
        return 20010013;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
