package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.AlipayOrderParser;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

/**
 * The constructor takes userId, roomId and type, then keyword and sortOrder, then the callback.
 */
public class CreateQQOrderRequest extends HttpTask {
    String keyword;
    String sortOrder;
    int userId;
    long roomId;
    int type;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public CreateQQOrderRequest(int userId, long roomId, int type,
                                 String keyword, String sortOrder,
                                ResultCallback<AlipayOrderParser> callback) {
        super(callback);

        this.userId = userId;
        this.roomId = roomId;
        this.type = type;
        this.keyword = keyword;
        this.sortOrder = sortOrder;
    }

    public AlipayOrderParser createResponse() {
        return new AlipayOrderParser();
    }

    @Override
    public String getUrl() {
        // Same URL builder as UserLevelRequest, but with 39 as the third argument and a different
        // parser and id.
        return ApiUrls.getPayByModeUrl(userId, roomId, 39, type, keyword, sortOrder);
    }

    @Override
    public int getId() {
        return 418;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
