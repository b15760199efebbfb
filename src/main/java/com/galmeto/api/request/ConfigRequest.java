package com.galmeto.api.request;

import com.galmeto.api.response.ConfigResponse;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

/**
 * Loads the payment page's configuration (banners, pop-ups, menus, tickets and tabs).
 */
public class ConfigRequest extends HttpTask<ConfigResponse> {

    public ConfigRequest(ResultCallback<ConfigResponse> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getHeartbeatVersionUrl();
    }

    @Override
    public int getId() {
        return 10011001;
    }

    @Override
    public ConfigResponse createResult() {
        return new ConfigResponse();
    }
}
