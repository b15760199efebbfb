package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.OrderResponse;

/**
 * Built from userId, roomId and type. The fourth getAlipayUrl argument is always null here.
 */
public class CreateOrderRequest extends HttpTask {
    int userId;
    long roomId;
    int type;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public CreateOrderRequest(int userId, long roomId, int type, ResultCallback<OrderResponse> callback) {
        super(callback);

        this.userId = userId;
        this.roomId = roomId;
        this.type = type;
    }

    /**
     * Each createResult call returns a new OrderResponse, so no parse state is shared between calls.
     */
    public OrderResponse createResponse() {
        return new OrderResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getAlipayUrl(userId,roomId, type, null);
    }

    @Override
    public int getId() {
        return 10005026;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
