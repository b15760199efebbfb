/*
 * Reads the performer's actorId from the wrapped JSON when parse() is called; release() does
 * nothing.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

/**
 * 表演者
 */
public class ActorParser extends JsonBean {

    public long actorId;

    public ActorParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        actorId = getLongField("actorId");
    }

    public void release() {
    }

}
