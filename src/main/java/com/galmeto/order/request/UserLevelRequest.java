package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.MaxAmountResponse;

/**
 * Only userId, roomId and type vary. The third argument is fixed at 43 and the last two are empty
 * strings.
 */
public class UserLevelRequest extends HttpTask {
    int userId;
    long roomId;
    int type;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public UserLevelRequest(int userId, long roomId, int type, ResultCallback<MaxAmountResponse> callback){
        super(callback);
        this.userId = userId;
        this.roomId = roomId;
        this.type = type;
    }

    public MaxAmountResponse createResponse() {
        return new MaxAmountResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getPayByModeUrl(userId, roomId, 43, type, "", "");
    }

    /**
     * Shares the id 10005901 with OrderIdRequest and ReportRequest.
     */
    @Override
    public int getId() {
        return 10005901;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
