package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.MoneyResponse;

/**
 * The constructor takes the callback first and userId second, the reverse of the other requests
 * here. getUrl takes no arguments.
 */
public class QueryBalanceRequest extends HttpTask {
    long userId;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public QueryBalanceRequest(ResultCallback<MoneyResponse> callback, long userId){
        super(callback);
        this.userId = userId;
    }

    public MoneyResponse createResponse() {
        return new MoneyResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getLoginStateUrl();
    }

    @Override
    public int getId() {
        return 10005030;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
