package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.PaySignParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.pay.PayOrder;

/**
 * Takes the same PayOrder fields as OrderIdRequest, but builds through ApiUrls.getOldPayUrl and
 * parses into a PaySignParser.
 */
public class OrderDetailRequest extends HttpTask {
    private PayOrder orderParams;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public OrderDetailRequest(PayOrder orderParams, ResultCallback<PaySignParser> callback) {
        super(callback);
        this.orderParams = orderParams;
    }

    public PaySignParser createResponse() {
        return new PaySignParser();
    }

    @Override
    public String getUrl() {
        // A null PayOrder passed to the constructor fails here, not at construction.
        return ApiUrls.getOldPayUrl(orderParams.money, orderParams.roomId, orderParams.source, orderParams.payType, orderParams.goodId);
    }

    @Override
    public int getId() {
        return 10005062;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
