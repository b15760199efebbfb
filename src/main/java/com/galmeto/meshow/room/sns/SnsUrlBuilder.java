/*
 * Builds CDN JSON URLs. create() seeds a parameter string with fixed client fields, the fluent
 * setters pick the module and request type, addParam appends more pairs, and build assembles the
 * URL. Parameters are written as key-value joined by "-" and separated by "_". A request type must
 * be set before build.
 */
package com.galmeto.meshow.room.sns;

import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;

public class SnsUrlBuilder {
    String moduleName = "M/1";
    int requestType;

    StringBuilder params;

    public static SnsUrlBuilder create() {
        SnsUrlBuilder builder = new SnsUrlBuilder();
        builder.params = new StringBuilder();
        // If the channel is not numeric, Integer.valueOf throws, and the text already appended
        // stays. params then ends after "c-", and later addParam calls continue from there.
        try {
            builder.params.append("a")
                    .append("-").append(GlobalConfig.versionCode).append("_")
                    .append("c").append("-")
                    .append(Integer.valueOf(AppSettings.getInstance().getChannel())).append("_")
                    .append("platform").append("-")
                    .append(2)
                    .append("_").append("v")
                    .append("-")
                    .append(CommonUtil.getVersionCode());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return builder;
    }

    public SnsUrlBuilder setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public SnsUrlBuilder setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    /**
     * The value is appended through String.valueOf, so null becomes "null". Keys and values are
     * not escaped, so a "_" or "-" inside them reads like a separator.
     */
    public SnsUrlBuilder addParam(String key, Object value) {
        params.append("_").append(key).append("-").append(value);
        return this;
    }

    /**
     * requestType defaults to 0, so build throws unless setRequestType was called. For example,
     * module "M/1", type 10001 and params "a-5_c-1_platform-2_v-7" yield the server URL followed
     * by /CDN/output/M/1/I/10001/P/a-5_c-1_platform-2_v-7/json.js.
     */
    public String build() {
        if (requestType == 0) {
            throw new RuntimeException("need request type");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(ServerUrlEnv.HTTP_SERVER_WEB.getUrl())
                .append("/CDN/output/").append(moduleName).append("/I/")
                .append(requestType).append("/P/")
                .append(params.toString())
                .append("/json.js");

        return builder.toString();
    }
}
