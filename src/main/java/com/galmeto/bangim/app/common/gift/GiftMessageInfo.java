/*
 * Gift message built from a TIM message whose first element is a custom element. The constructor
 * decodes that element's bytes as UTF-8, URL-decodes the text, parses it as JSON, and copies each
 * known key that is present into a field. Missing keys leave fields at 0 or null. Encoding and
 * JSON errors are only logged, so the object is still created with whatever was read before the
 * error.
 */
package com.galmeto.bangim.app.common.gift;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.bangim.frame.util.ImLogger;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物消息
 */
public class GiftMessageInfo extends Message2 {

    private int sendUserId;
    private int receiverUserId;
    private int giftId;
    private int giftCount;
    private long consumeMoney;
    private long sendTime;
    private int appId;
    private String pushMsgType;
    private String giftImg;
    private String giftName;

    public GiftMessageInfo(TIMMessage timMessage) {
        super();
        this.timMessage = timMessage;
        // Only element 0 is inspected; any further elements are ignored.
        if (timMessage.getElementCount() > 0) {
            TIMElem elem = timMessage.getElement(0);
            if(elem instanceof TIMCustomElem){
                TIMCustomElem customElem = (TIMCustomElem) elem;
                try {
                    String customStr = new String(customElem.getData(), "UTF-8");
                    // URL-decoding turns "+" into a space and %xx sequences into characters, so a
                    // literal "+" in the JSON text becomes a space. A malformed % escape throws
                    // IllegalArgumentException, which neither catch clause handles.
                    customStr = URLDecoder.decode(customStr, "UTF-8");
                    JSONObject dataJson = new JSONObject(customStr);
                    ImLogger.info("Message", "dataJson " + dataJson);

                    if (dataJson.has("sendUserId")) {
                        // getInt throws JSONException for a value that is not numeric. Keys are
                        // read in order, so fields set before the failing key keep their values
                        // and later ones stay unset.
                        this.sendUserId = dataJson.getInt("sendUserId");
                    }

                    if (dataJson.has("receiverUserId")) {
                        this.receiverUserId = dataJson.getInt("receiverUserId");
                    }

                    if (dataJson.has("giftId")) {
                        this.giftId = dataJson.getInt("giftId");
                    }

                    if (dataJson.has("giftCount")) {
                        giftCount = dataJson.getInt("giftCount");
                    }

                    if (dataJson.has("consumeMoney")) {
                        consumeMoney = dataJson.getLong("consumeMoney");
                    }

                    if (dataJson.has("time")) {
                        sendTime = dataJson.getLong("time");
                    }

                    if (dataJson.has("appId")) {
                        appId = dataJson.getInt("appId");
                    }

                    if (dataJson.has("giftName")) {
                        giftName = dataJson.getString("giftName");
                    }

                    if (dataJson.has("giftImg")) {
                        giftImg = dataJson.getString("giftImg");
                    }

                    if (dataJson.has("pushMsgType")) {
                        pushMsgType = dataJson.getString("pushMsgType");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                ImLogger.error("Message", "IMGiftMessage no TIMCustomElem");
            }
        } else {
            ImLogger.error("Message", "IMGiftMessage no Elements");
        }
    }

    @Override
    public CharSequence getSummary() {
        // The summary is the same fixed string whatever gift the message carries.
        return ImSdk.getContext().getString(R.string.summary_gift);
    }


    public String getGiftName() {
        return giftName;
    }


    public String getGiftImg() {
        return giftImg;
    }

    public long getConsumeMoney() {
        return consumeMoney;
    }
}
