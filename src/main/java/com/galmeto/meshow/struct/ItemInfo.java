package com.galmeto.meshow.struct;

/**
 * Plain holder of a code with its value and name.
 */
public class ItemInfo {
    public int code;
    public String value;
    public String name;
}
