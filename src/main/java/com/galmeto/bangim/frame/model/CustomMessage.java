/*
 * Wraps a received IM message whose first element carries custom data. It decodes that data as
 * UTF-8, URL-decodes it, parses it into a JSON object, and sorts it into a numeric custom type,
 * keeping the fields that type needs. getSummary turns the type into the one-line text shown for
 * it, taken from string resources or from the JSON itself. A decoding or JSON error is printed,
 * and the type stays wherever it had got to. If nothing matched, the type is 0 and the summary is
 * the not-supported string.
 */
package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 自定义消息
 */

public class CustomMessage extends Message2 {
    public IMBillModel bill;

    //1=跳转 2=礼物 3=视频结束 4=视频取消 5=家族审核 6=图文 7=订单
    private int customType=0;
    private JSONObject json;
    private int gotoType;
    private String gotoTitle;
    private String gotoParam;
    private String gotoUrl;
    private String gotoHighlighter;
    private String text;
    private String thumbnail;
    private String image;
    private String portrait;
    private int gender;
    private long familyId;
    public CustomMessage(TIMMessage msg){
        timMessage=msg;
        if(msg.getElementCount()>0){
            TIMElem elem=msg.getElement(0);
            if(elem instanceof TIMCustomElem) {
                TIMCustomElem custom = (TIMCustomElem) elem;
                try {
                    String dataStr=new String(custom.getData(),"UTF-8");
                    // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                    // malformed % escape, which the last catch handles.
                    dataStr=URLDecoder.decode(dataStr,"UTF-8");
                    json=new JSONObject(dataStr);
                    ImLogger.info("Message","dataJson "+ json);
                    if(json.has("goto")) {
                        customType = 1;
                        parseGoto(json);
                    }
                    // The checks run in order and later ones overwrite earlier ones. A payload
                    // with both goto and a pushMsgType of videoEnd ends as type 3. One with
                    // giftName and pushMsgType stays type 2 only if pushMsgType matches none of
                    // the values below.
                    if(json.has("pushMsgType")&&json.has("giftName")){
                        customType=2;
                    }
                    // optString returns an empty string for a missing key, which isEmpty treats as
                    // absent, so without pushMsgType this block is skipped and the type stays 0, 1
                    // or 2.
                    String pushMsgType = json.optString("pushMsgType");
                    if (!TextUtils.isEmpty(pushMsgType)) {
                        if (pushMsgType.equals("videoEnd")) {
                            customType = 3;
                        } else if (pushMsgType.equals("videoCancel")) {
                            customType = 4;
                        }else if (pushMsgType.equals("familyAudit")) {
                            customType = 5;
                            familyId = json.optLong("familyId");
                            if(json.has("portrait")){
                                portrait=json.optString("portrait");
                            }
                            if(json.has("gender")){
                                // getInt throws JSONException for a non-numeric gender. The catch
                                // below then leaves type 5, familyId and any portrait set, with
                                // gender still 0.
                                gender=json.getInt("gender");
                            }
                        }else if (pushMsgType.equals("textAndImage")) {
                            customType = 6;
                            text = json.optString("text");
                            thumbnail = json.optString("thumbnail");
                            image = json.optString("image");
                        }else if (pushMsgType.equals("orderMsgType")) {
                            customType = 7;
                            // The whole payload is mapped onto IMBillModel. That class's
                            // pushMsgType defaults to orderMsgType, so JSON produced by
                            // IMBillModel.toJson arrives in this branch.
                            bill =  GsonUtil.fromJson(json.toString(),IMBillModel.class);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }else{
                ImLogger.error("Message","CustomMessage no TIMCustomElem");
            }
        }else{
            ImLogger.error("Message","CustomMessage no Elements");
        }
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    /**
     * The goto value is itself a JSON string holding type, title, param, url and highlighter,
     * while the displayed text comes from the outer message key. A malformed goto string is caught
     * here, so the type stays 1 and the goto fields stay unset.
     */
    private void parseGoto(JSONObject dataJson){
        try {
            String goStr=dataJson.optString("goto");
            JSONObject gotoJson=new JSONObject(goStr);
            gotoType=gotoJson.optInt("type");
            gotoTitle=gotoJson.optString("title");
            gotoParam=gotoJson.optString("param");
            gotoUrl=gotoJson.optString("url");
            gotoHighlighter=gotoJson.optString("highlighter");
            text=dataJson.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCustomType(){
        return customType;
    }

    @Override
    public CharSequence getSummary() {
        if(customType==2) {
            return ImSdk.getContext().getString(R.string.summary_gift);
        }
        else if(customType==1) {
            return text;
        }else if(customType==3&&json!=null){
            return json.optString("content");
        }else if(customType==4) {
            return isSelf()?ImSdk.getContext().getString(R.string.kk_have_cancel): ImSdk.getContext().getString(R.string.kk_opp_have_cancel);
        }else if(customType==5&&json!=null){
            return json.optString("content");
        }else if(customType==6){
            // A text-and-image message shows the image summary only when both thumbnail and image
            // are non-empty; otherwise it shows its text.
            if(!TextUtils.isEmpty(thumbnail)&&!TextUtils.isEmpty(image)){
                return CommonUtil.getStringRes(R.string.summary_image);
            }else {
                return text;
            }
        } else if (customType==7){
                // total is divided by 100 and printed with two decimals, so a total of 12345
                // appears as 123.45 in the bill summary string.
                return ResUtil.getFormattedString(R.string.kk_im_bill, String.format("%.2f",bill.getTotal()/100f));
        }
        return ImSdk.getContext().getString(R.string.kk_im_not_support);
    }

    public long getFamilyId() {
        return familyId;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Returns the same value as getCustomType.
     */
    public int getMessageType() {
        return customType;
    }
}
