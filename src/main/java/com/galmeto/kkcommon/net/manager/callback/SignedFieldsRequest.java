/*
 * Sends a type plus key, value and sign strings to ApiUrls.getLoginUrl on a plain HttpTask, with
 * the reply kept as raw JSON by a RawJsonParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RawJsonParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

/**
 * 签名
 */
public class SignedFieldsRequest extends HttpTask {
    int type;
    /**
     * All three strings are passed through as given; no signature is computed in this class.
     */
    String key, value, sign;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public SignedFieldsRequest(int type, String key, String value, String sign, ResultCallback<RawJsonParser> callback) {
        // Callback-only superclass constructor, so no Context is attached.
        super(callback);
        this.type = type;
        this.key = key;
        this.value = value;
        this.sign = sign;
    }

    @Override
    public int getId() {
        return 4003;
    }

    public RawJsonParser createParser() {
        return new RawJsonParser();
    }

    @Override
    public String getUrl() {
        // Argument order is type, key, value, sign; the caller supplies sign already computed.
        return ApiUrls.getLoginUrl(type, key, value, sign);
    }

}
