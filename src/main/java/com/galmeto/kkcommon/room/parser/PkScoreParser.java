package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.CropRegion;

import org.json.JSONObject;

/**
 * The source and target actors' received scores and game dans, as the first and second side of a
 * CropRegion.
 */
public class PkScoreParser extends JsonBean {

    public CropRegion scoreInfo = new CropRegion();

    public PkScoreParser(JSONObject jo) {
        super(jo);
    }

    @Override
    public void parse() {
        scoreInfo.firstUserId = getLongField("sourceActorId");
        scoreInfo.secondUserId = getLongField("targetActorId");
        scoreInfo.firstScoreChange = getIntField("sourceReceiveScore");
        scoreInfo.secondScoreChange = getIntField("targetReceiveScore");
        scoreInfo.firstRankDan = getIntField("sourceGameDan");
        scoreInfo.secondRankDan = getIntField("targetGameDan");
    }

    @Override
    public void finish() {

    }
}
