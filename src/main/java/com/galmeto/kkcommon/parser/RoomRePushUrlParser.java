/*
 * Parses a re-push reply. A non-zero TagCode takes the error-message branch, while code 0 builds
 * the push address from pushStream and pushCode and reads redirect and cdnType. Results stay on
 * the instance and are read through the getters, and a key that is absent leaves its field at its
 * previous value.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

/**
 * 请求重新推流Url解析
 */
public class RoomRePushUrlParser extends BaseParser {

    private final String pushStreamKey = "pushStream";
    private final String pushCodeKey = "pushCode";
    private final String errorMsgKey = "errorMsg";
    private final String redirectKey = "redirect";
    private final String cdnTypeKey = "cdnType";
    private String pushUrl;
    private String errorMsg;
    private int redirect;
    private int cdnType;

    @Override
    public long parse(String data) {
        long code = -1L;
        // The whole raw reply is written to the error log under the tag TEST.
        DebugLog.error("TEST", "RoomRePushUrlParser ****  jsonStr = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("TagCode")) {
                String strCode = jsonObject.getString("TagCode");
                if (strCode != null) {
                    code = Long.parseLong(strCode);
                }
                if (code != 0L) {//code失败时获取errorMsg错误信息
                    if (jsonObject.has(errorMsgKey)) {
                        errorMsg = jsonObject.getString(errorMsgKey);
                    }
                } else {
                    if (jsonObject.has(pushStreamKey)) {
                        // The slash joins the two parts, so pushStream "s" and pushCode "c" give
                        // "s/c".
                        pushUrl = jsonObject.getString(pushStreamKey) + "/";
                    }
                    if (jsonObject.has(pushCodeKey)) {
                        pushUrl += jsonObject.getString(pushCodeKey);
                    }
                    if (jsonObject.has(redirectKey)) {
                        // getInt throws on a non-numeric value; the catch logs it, and the code
                        // already parsed is still returned.
                        redirect = jsonObject.getInt(redirectKey);
                    }
                    if (jsonObject.has(cdnTypeKey)) {
                        cdnType = jsonObject.getInt(cdnTypeKey);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return code;
    }


    public String getPushUrl() {
        return pushUrl;
    }


    public int getRedirect() {
        return redirect;
    }

    public int getCdnType() {
        return cdnType;
    }

}
