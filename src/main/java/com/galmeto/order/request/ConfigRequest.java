package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.ActivityConfigResponse;

/**
 * Takes a raw ResultCallback, so the compiler does not tie the callback's result type to
 * ActivityConfigResponse.
 */
public class ConfigRequest extends HttpTask{
    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public ConfigRequest(ResultCallback callback){
        super(callback);
    }

    @Override
    public String getUrl() {
        // No fields. The URL depends only on ApiUrls.getVersionUrl.
        return ApiUrls.getHeartbeatVersionUrl();
    }

    public ActivityConfigResponse createResponse() {
        return new ActivityConfigResponse();
    }

    @Override
    public int getId() {
        return 10011001;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
