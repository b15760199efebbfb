/*
 * Checks TagCode, then maps the whole response onto DeliveryInfoBean through GsonUtil. A nonzero
 * code returns early without building a bean. When TagCode is absent the bean is still built but
 * the result stays -1, so callers that test for 0 treat it as a failure.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.DeliveryInfoBean;

import org.json.JSONObject;

/**
 * 获取快递信息
 */
public class DeliveryInfoParser extends BaseParser {

    private DeliveryInfoBean deliveryInfo;

    @Override
    public long parse(String JsonStr) {
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null) {
                    resultCode = Long.parseLong(sResultCode);
                }
                if (resultCode != 0L) {
                    return resultCode;
                }
            }

            deliveryInfo = GsonUtil.fromJson(JsonStr,DeliveryInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public DeliveryInfoBean getDeliveryInfo() {
        return deliveryInfo;
    }
}
