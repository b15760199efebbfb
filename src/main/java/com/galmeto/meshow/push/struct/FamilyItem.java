package com.galmeto.meshow.push.struct;

/**
 * One family in the apply-live family list: its id and name. It also holds a result code, which
 * starts at 0, and a message.
 */
public class FamilyItem {

    public int code = 0;
    public String message;
    public int id;
    public String name;

    public FamilyItem() {
    }
}
