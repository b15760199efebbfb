/*
 * Reads actorId, nickname and punishmentContent in the constructor through the base helpers, so
 * they are set once the object exists; parse() and finish() do nothing.
 */
package com.galmeto.kkcommon.room.parser;

import org.json.JSONObject;

public class PunishedActorParser extends JsonBean {

    public long actorId;
    public String nickname;
    public String punishmentContent;

    public PunishedActorParser(JSONObject object) {
        super(object);
        actorId = getLongField("actorId");
        nickname = getStringField("nickname");
        punishmentContent = getStringField("punishmentContent");
    }

    @Override
    public void parse() {

    }

    @Override
    public void finish() {

    }
}
