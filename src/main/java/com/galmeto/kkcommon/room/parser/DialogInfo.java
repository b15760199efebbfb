/*
 * Holds the text of a dialog (title, description, confirm label and confirm target), read from the
 * payload by parseFields; each getter returns null until then, or when its key is absent.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogInfo extends JsonBean {
    private String desc;
    private String title;
    private String confirm;
    private String confirmJump;

    public DialogInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * A JSONException stops the remaining reads, so the fields after the failing key keep their
     * earlier values.
     */
    public void parseFields() {
        try {
            if (json.has("desc"))
                desc = json.getString("desc");
            if (json.has("title"))
                title = json.getString("title");
            if (json.has("confirm"))
                confirm = json.getString("confirm");
            if (json.has("confirmJump"))
                confirmJump = json.getString("confirmJump");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getConfirmJump() {
        return confirmJump;
    }

    public void reset() {

    }
}
