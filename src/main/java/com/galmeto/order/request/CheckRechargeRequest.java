package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.MoneyResponse;

/**
 * token is the only input and is passed unchanged to ApiUrls.getOrderCancelUrl, so a null token
 * reaches that call as null.
 */
public class CheckRechargeRequest extends HttpTask{
    String token;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public CheckRechargeRequest(String token, ResultCallback<MoneyResponse> callback){
        super(callback);
        this.token = token;
    }
    public MoneyResponse createResponse() {
        return new MoneyResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getOrderCancelUrl(token);
    }

    @Override
    public int getId() {
        return 10005027;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
