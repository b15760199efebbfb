/*
 * Reads the MsgTag field of a JSON object as an int. It returns -1 when the object is null, the
 * field is absent, or reading it as a string throws.
 */
package com.galmeto.basic.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MsgTagParser {

    public static int getMsgTag(JSONObject jObject) {
        int msgTag = -1;
        String tagValue = null;
        if (jObject != null && jObject.has("MsgTag")) {
            try {
                tagValue = jObject.getString("MsgTag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != tagValue) {
                msgTag = Integer.parseInt(tagValue);
            }
        }
        return msgTag;
    }
}
