/*
 * Parses a stream reply into cdnType, a redirect flag and the stream address. It stores the result
 * code through the inherited setCode and returns it through getCode.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉流地址解析
 */
public class LiveStreamParser extends BaseParser {
    public String streamName;// 拉流地址
    public boolean redirect = true;
    public int cdnType;
    public int type;
    public String liveStream;
    /**
     * type is only stored; parse does not read it.
     */
    public LiveStreamParser(int type) {
        this.type = type;
    }

    @Override
    public long parse(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                // A missing or non-numeric TagCode leaves the code unchanged, so parse returns
                // whatever the parent already held.
                String tagCode = jsonObject.optString("TagCode", null);
                if (!TextUtils.isEmpty(tagCode)) {
                    try {
                        setCode(Long.parseLong(tagCode));
                    } catch (NumberFormatException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                cdnType = jsonObject.optInt("cdnType", 1);
                // Only the value 1 counts as true, and a missing key defaults to 1, so redirect
                // stays true unless the reply gives another number.
                redirect = jsonObject.optInt("redirect", 1) == 1;
                liveStream = jsonObject.optString("liveStream", null);
                if (!TextUtils.isEmpty(liveStream)) {
                    // streamName drops the query part, so "a?b=c" becomes "a"; text without "?" is
                    // kept whole.
                    streamName = liveStream.split("\\?")[0];
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return getCode();
    }

    public String getLiveStream() {
        return liveStream;
    }
}
