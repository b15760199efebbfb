/*
 * Reads pkId through the base class's getLongField when parse() is called; finish() does nothing.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PkIdParser extends JsonBean {

    public long pkId;

    public PkIdParser(JSONObject object) {
        super(object);
    }

    @Override
    public void parse() {
        pkId = getLongField("pkId");
    }

    @Override
    public void finish() {

    }
}
