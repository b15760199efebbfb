/*
 * Mutable holder for one string key and its string value, both nullable.
 */
package com.galmeto.kkcommon.struct;

public class KeyValuePair {

    public String key;
    public String value;
}
