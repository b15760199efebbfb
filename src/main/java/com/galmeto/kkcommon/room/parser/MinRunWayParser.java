/*
 * Reads the long value under minRunWay during parse() and exposes it through getMinRunWay(), which
 * returns 0 until parse() runs.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class MinRunWayParser extends JsonBean {
    private final String tag = MinRunWayParser.class.getSimpleName();
    private long minRunWay; //最小的流水

    public MinRunWayParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        minRunWay = getLongField("minRunWay");
    }

    public long getMinRunWay() {
        return minRunWay;
    }
}
