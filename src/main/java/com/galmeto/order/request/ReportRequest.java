package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.payment.response.OrderCallbackResponse;

/**
 * The nine constructor values go into getPayUrl in constructor order, with a fixed 9 inserted
 * after userId.
 */
public class ReportRequest extends HttpTask {
    int appId;
    long userId;
    String title;
    String content;
    String contact;
    String imageUrl;
    int level;
    String region;
    String extra;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    /**
     * Arguments are positional. Swapping two String arguments still compiles but changes which URL
     * parameter each one fills.
     */
    public ReportRequest(int appId, long userId, String title, String content, String contact, String imageUrl, int level, String region, String extra, ResultCallback<OrderCallbackResponse> callback) {
        super(callback);
        this.appId = appId;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.contact = contact;
        this.imageUrl = imageUrl;
        this.level = level;
        this.region = region;
        this.extra = extra;
    }

    public OrderCallbackResponse createResponse() {
        return new OrderCallbackResponse();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getPayUrl(appId,userId, 9, title, content, contact, imageUrl, level, region, extra);
    }

    /**
     * Same id as OrderIdRequest and UserLevelRequest.
     */
    @Override
    public int getId() {
        return 10005901;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
