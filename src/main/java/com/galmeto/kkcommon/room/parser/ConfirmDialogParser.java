/*
 * Fills the fields of a confirmation dialog from the wrapped JSON when parse() is called, then
 * serves them through getters. These fields are the error code, the description, the title, and
 * the text and jump target of the confirm and cancel buttons.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

/**
 * 确认框
 * {"errCode","desc","title","confirm","confirmJump","cancel","cancelJump"}
 */
public class ConfirmDialogParser extends JsonBean {

    /**
     * desc stays null and errCode stays 0 when the JSON lacks them.
     */
    private String desc = null;
    private int errCode = 0;
    private String title;
    private String confirm;
    private String confirmJump;
    private String cancel;
    private String cancelJump;

    public ConfirmDialogParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        // Each field is read only if its key is present. A value of the wrong type throws, and the
        // catch ends parsing there. Fields read before it keep their values, while later ones stay
        // at their defaults.
        try {
            if (json.has("errCode"))
                errCode = json.getInt("errCode");
            if (json.has("desc"))
                desc = json.getString("desc");
            if (json.has("title"))
                title = json.getString("title");
            if (json.has("confirm"))
                confirm = json.getString("confirm");
            if (json.has("confirmJump"))
                confirmJump = json.getString("confirmJump");
            if (json.has("cancel"))
                cancel = json.getString("cancel");
            if (json.has("cancelJump"))
                cancelJump = json.getString("cancelJump");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDesc() {
        return desc;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getConfirmJump() {
        return confirmJump;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCancelJump() {
        return cancelJump;
    }

    public void release() {
    }
}
