package com.galmeto.api.request;

import com.galmeto.api.response.FirstRechargeResponse;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

/**
 * Asks for the signed-in user's first-recharge package and status.
 */
public class FirstRechargeRequest extends HttpTask<FirstRechargeResponse> {

    public FirstRechargeRequest(ResultCallback<FirstRechargeResponse> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getLoginStateUrl();
    }

    @Override
    public int getId() {
        return 20010013;
    }

    @Override
    public FirstRechargeResponse createResult() {
        return new FirstRechargeResponse();
    }
}
