package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.pay.PayOrder;

/**
 * Sends the PayOrder fields money, roomId, source, payType and goodId as URL parameters and reads
 * back one string.
 */
public class OrderIdRequest extends HttpTask {
    private PayOrder orderParams;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public OrderIdRequest(PayOrder orderParams, ResultCallback<KeyedParser<String>> callback) {
        super(callback);
        this.orderParams = orderParams;
    }

    /**
     * getKey returns "orderId", the response field this parser is keyed on.
     */
    public KeyedParser<String> createResponse() {
        return new KeyedParser<String>() {
            @Override
            public String getKey() {
                return "orderId";
            }
        };
    }

    @Override
    public String getUrl() {
        // orderParams is stored without a check, so a null PayOrder fails only here, when the URL
        // is built.
        return ApiUrls.getPayByCodeUrl(orderParams.money, orderParams.roomId, orderParams.source, orderParams.payType, orderParams.goodId);
    }

    @Override
    public int getId() {
        return 10005901;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
