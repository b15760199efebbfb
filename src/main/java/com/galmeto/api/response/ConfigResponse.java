package com.galmeto.api.response;

import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.payment.response.ActivityConfigResponse;

/**
 * The payment page's configuration, parsed as ActivityConfigResponse does; config is set only
 * when the reply succeeded.
 */
public class ConfigResponse extends ActivityConfigResponse {

    public ConfigBundle config;

    @Override
    public long parse(String result) {
        long code = super.parse(result);
        if (code == 0) {
            config = configs;
        }
        return code;
    }
}
