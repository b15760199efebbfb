package com.galmeto.order.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.MoneyParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Every constructor value goes straight into the URL built by ApiUrls.getCardPayUrl. Only the
 * timeouts differ from the HttpTask defaults.
 */
public class PaymentOrderRequest extends HttpTask {
    int channel;
    int productId;
    String orderNo;
    String payload;
    int count;
    long timestamp;
    int status;
    String signature;
    String callbackUrl;
    /**
     * Used for both the connect and the read timeout: 90 * 1000 = 90000 ms each.
     */
    private final int timeoutMs = 90 *1000;//90s

    @Override
    public BaseParser createResult() {
        return createResponse();
    }

    public PaymentOrderRequest(int channel, int productId, String orderNo, String payload, int count, long timestamp, int status, String signature, String callbackUrl, ResultCallback<MoneyParser> callback) {
        super(callback);
        // Both HttpTask timeouts get the same value.
        connectTimeout = timeoutMs;
        readTimeout = timeoutMs;

        this.signature = signature;
        this.orderNo = orderNo;
        this.count = count;
        this.productId = productId;
        this.payload = payload;
        this.status = status;
        this.callbackUrl = callbackUrl;
        this.channel = channel;
        this.timestamp = timestamp;
    }

    public MoneyParser createResponse() {
        return new MoneyParser();
    }

    @Override
    public String getUrl() {
        String url = ApiUrls.getCardPayUrl(channel, productId, orderNo, payload, count, timestamp, status, signature, callbackUrl);
        // The full URL, including signature and payload, is written to the debug log on every
        // call.
        DebugLog.info(tag, "getRequestUrl return " + url);
        return url;
    }

    @Override
    public int getId() {
        return 10005017;
    }

    public boolean isLoginRequired() {
        return true;
    }
}
