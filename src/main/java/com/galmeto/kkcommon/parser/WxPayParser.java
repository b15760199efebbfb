/*
 * Turns an order response into a payment request built on the WeChat SDK's PayReq. When TagCode is
 * 0 it fills payRequest from the response's fields and records orderId. Any other code leaves
 * payRequest untouched and stores maxamount instead.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayParser extends BaseParser {

    /**
     * Null until a successful parse, and each success replaces it.
     */
    public PayReq payRequest;

    /**
     * Read only when TagCode is nonzero, so it keeps its previous value after a success.
     */
    public int maxAmount;

    public String orderId;

    private final String prepayIdKey = "prepayid";

    private final String packageKey = "package";

    private final String timestampKey = "timestamp";

    private final String signKey = "sign";

    private final String nonceStrKey = "noncestr";

    private final String appIdKey = "appid";

    private final String partnerIdKey = "partnerid";

    private final String orderIdKey = "orderId";

    @Override
    public long parse(String jsonStr) {
        long result = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String rt = json.getString("TagCode");
                // A non-numeric TagCode throws NumberFormatException, which this catch does not
                // handle, so it reaches the caller.
                if (rt != null)
                    result = Long.parseLong(rt);
                if (result != 0) {
                    maxAmount = getInt2("maxamount");
                } else {
                    payRequest = new PayReq();
                    payRequest.appId = getString3(appIdKey); //应用ID
                    payRequest.partnerId = getString3(partnerIdKey);
                    payRequest.prepayId = getString3(prepayIdKey);
                    payRequest.packageValue = getString3(packageKey);
                    // Every PayReq field, the timestamp included, is taken as a string.
                    payRequest.timeStamp = getString3(timestampKey);
                    payRequest.sign = getString3(signKey);
                    payRequest.nonceStr = getString3(nonceStrKey);
                    orderId = getString3(orderIdKey);
                }
            }
        } catch (JSONException e) {
            // A JSON error returns 103, which sets it apart from the -1 returned when TagCode is
            // absent.
            result = 103;
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
