/*
 * Common base for message payloads, holding a numeric message tag and an error code string that
 * every subclass inherits through plain getters and setters.
 */
package com.galmeto.meshow.struct;

public class BaseMessage {
    /**
     * data tag
     */
    private int MsgTag;
    /**
     * error code
     */
    private String TagCode;

    public int getMsgTag() {
        return MsgTag;
    }

    public void setMsgTag(int msgTag) {
        MsgTag = msgTag;
    }

    public String getTagCode() {
        return TagCode;
    }

    public void setTagCode(String tagCode) {
        TagCode = tagCode;
    }
}
