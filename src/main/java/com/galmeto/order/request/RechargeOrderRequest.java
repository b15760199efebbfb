package com.galmeto.order.request;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.WechatPayParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

/**
 * POST request. The URL carries only amount and orderId, while getBody repeats them along with
 * user values read from CommonSettings when the body is built.
 */
public class RechargeOrderRequest extends HttpTask {
    private long amount;
    private String orderId;

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public RechargeOrderRequest(long amount, String orderId, ResultCallback<WechatPayParser> callback) {
        super(callback);
        this.amount = amount;
        this.orderId = orderId;
    }

    public WechatPayParser createResponse() {
        return new WechatPayParser();
    }

    @Override
    public String getUrl() {
        return ApiUrls.getMalaPayUrl(amount, orderId);
    }

    @Override
    public int getId() {
        return 415;
    }

    public boolean isLoginRequired() {
        return true;
    }
    @Override
    public String getStatus() {
        return "POST";
    }
    /**
     * Values are joined as given, so orderId must not contain '&' or '='. For amount 600 and
     * orderId "A1" the body starts "id=kkapi:kkpay&price=600&orderid=A1&userid=". attach and
     * muserid both carry getUserId().
     */
    @Override
    public String isSuccess() {
        return "id=kkapi:kkpay&price=" + amount + "&orderid=" + orderId + "&userid=" + CommonSettings.getInstance().getProfileC() + "&attach=" + CommonSettings.getInstance().getUserId() + "&muserid=" + CommonSettings.getInstance().getUserId() ;
    }
}
