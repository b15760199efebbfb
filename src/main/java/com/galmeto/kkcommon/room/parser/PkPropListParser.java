/*
 * Builds pkPropList in the constructor, not in parse(), from the pkPropList field, a string
 * holding a JSON array of prop objects; parse() and finish() do nothing.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.SectionEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkPropListParser extends JsonBean {

    /**
     * Stays null when the field is empty or the array has no elements, so callers must check for
     * null.
     */
    public ArrayList<SectionEntry> pkPropList;

    public PkPropListParser(JSONObject object) {
        super(object);

        try {
            String jsonStr = getStringField("pkPropList");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                if (null != jsonArray && jsonArray.length() > 0) {
                    pkPropList = new ArrayList<SectionEntry>();
                    JSONObject jsonObj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws for an element that is not an object; the catch
                        // sits outside the loop, so parsing stops there, and entries added before
                        // it stay in the list.
                        jsonObj = jsonArray.getJSONObject(i);
                        if (null != jsonObj) {
                            SectionEntry pkPropEntry = new SectionEntry();
                            pkPropEntry.id = jsonObj.optLong("propId");
                            pkPropEntry.cover = jsonObj.optString("icon");
                            // width holds type, height holds effect, size holds duration, type
                            // holds count and ext holds production.
                            pkPropEntry.width = jsonObj.optInt("type");
                            pkPropEntry.height = jsonObj.optInt("effect");
                            pkPropEntry.size = jsonObj.optLong("duration");
                            pkPropEntry.type = jsonObj.optInt("count");
                            pkPropEntry.title = jsonObj.optString("name");
                            pkPropEntry.ext = jsonObj.optString("production");
                            pkPropList.add(pkPropEntry);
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
