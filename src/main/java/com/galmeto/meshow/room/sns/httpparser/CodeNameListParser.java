/*
 * Parses a response whose top level is a JSON array rather than an object, turning each element
 * into a NamedUrl. Any valid array gives 0. Empty input, text that is not an array, or an
 * exception part-way through the loop gives -1.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.NamedUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回数据格式是 数组
 */
public class CodeNameListParser extends BaseParser {

    public ArrayList<NamedUrl> codeNameList;

    @Override
    public long parse(String JsonStr) {
        long resultCode = -1;
        if (!TextUtils.isEmpty(JsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(JsonStr);
                // An empty array still gives 0. In that case codeNameList is not rebuilt, so it
                // stays null or keeps the list from an earlier parse.
                if (jsonArray != null && jsonArray.length() > 0) {
                    codeNameList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            NamedUrl codeName = new NamedUrl();
                            // The code field fills name and the name field fills url. optString
                            // gives an empty string for a missing key.
                            codeName.name = jsonObject.optString("code");
                            codeName.url = jsonObject.optString("name");
                            codeNameList.add(codeName);
                        }
                    }
                }
                resultCode = 0;
            }catch (Exception e) {
            }
        }
        return resultCode;
    }


    @Override
    public boolean isSuccess() {
        return getCode() == 0L;
    }
}
