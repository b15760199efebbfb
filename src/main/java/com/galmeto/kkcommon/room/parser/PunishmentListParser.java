/*
 * Builds punishmentList in the constructor from the punishmentList field, a string holding a JSON
 * array; each object becomes a LinkTag. parse() and finish() do nothing.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.LinkTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunishmentListParser extends JsonBean {

    /**
     * Stays null when the field is empty or the array has no elements.
     */
    public ArrayList<LinkTag> punishmentList;

    public PunishmentListParser(JSONObject object) {
        super(object);

        try {
            String jsonStr = getStringField("punishmentList");
            if(!TextUtils.isEmpty(jsonStr)){
                JSONArray jsonArray = new JSONArray(jsonStr);
                if (null != jsonArray && jsonArray.length() > 0) {
                    punishmentList = new ArrayList<>();
                    JSONObject jsonObj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element throws here, and the catch outside the loop ends
                        // parsing, keeping the entries added before it.
                        jsonObj = jsonArray.getJSONObject(i);
                        if (null != jsonObj) {
                            LinkTag linkTag = new LinkTag();
                            // type holds punishmentId, name holds name, and url holds content.
                            linkTag.type = jsonObj.optInt("punishmentId");
                            linkTag.name = jsonObj.optString("name");
                            linkTag.url = jsonObj.optString("content");
                            punishmentList.add(linkTag);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse() {

    }

    @Override
    public void finish() {

    }
}
