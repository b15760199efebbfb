/*
 * Reads a doll info response. After the TagCode check, the whole JSON text, not a sub-object, is
 * deserialized into DollInfoBean with GsonUtil.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.DollInfoBean;

import org.json.JSONObject;

public class DollInfoParser extends BaseParser {

    /**
     * Starts as an empty bean, so getDollInfo returns that default when parse returned early or
     * the deserialization threw.
     */
    private DollInfoBean dollInfo = new DollInfoBean();

    @Override
    public long parse(String jsonString) {

        long tag = -1;

        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagCodeStr = json.getString("TagCode");
                if (tagCodeStr != null) {
                    tag = Long.parseLong(tagCodeStr);
                } else {
                    tag = -1;
                }
                // A nonzero code returns before any deserializing.
                if (tag != 0) {
                    return tag;
                }
            }
            dollInfo = com.galmeto.kkcommon.util.GsonUtil.fromJson(jsonString, DollInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }


    public DollInfoBean getDollInfo() {
        return dollInfo;
    }
}
