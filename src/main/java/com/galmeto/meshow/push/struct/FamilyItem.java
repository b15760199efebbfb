package com.galmeto.meshow.push.struct;

/**
 * Holds a result code, which starts at 0, and a message.
 */
public class FamilyItem {

    public int code = 0;
    public String message;

    public FamilyItem() {
    }
}
