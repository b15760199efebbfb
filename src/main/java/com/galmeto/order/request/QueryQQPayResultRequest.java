package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.RechargeResponse;

/**
 * nickname and type go into getPayOrderQueryUrl with a fixed 50 between them.
 */
public class QueryQQPayResultRequest extends HttpTask {
    String nickname;
    int type;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public QueryQQPayResultRequest(String nickname, int type,
                                ResultCallback<RechargeResponse> callback) {
        super(callback);

        this.nickname = nickname;
        this.type = type;
    }

    /**
     * A new RechargeResponse is created on every createResult call.
     */
    public RechargeResponse createResponse() {
        return new RechargeResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getPayOrderQueryUrl(nickname, 50, type);
    }

    @Override
    public int getId() {
        return 10005903;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
