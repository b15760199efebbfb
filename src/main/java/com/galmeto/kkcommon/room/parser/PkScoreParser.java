package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.CropRegion;

import org.json.JSONObject;

/**
 * Source and target scores use CropRegion fields: the actor ids go into the start and end times,
 * the scores into width and height, and the dans into the offsets.
 */
public class PkScoreParser extends JsonBean {

    public CropRegion scoreInfo = new CropRegion();

    public PkScoreParser(JSONObject jo) {
        super(jo);
    }

    @Override
    public void parse() {
        scoreInfo.startTime = getLongField("sourceActorId");
        scoreInfo.endTime = getLongField("targetActorId");
        scoreInfo.width = getIntField("sourceReceiveScore");
        scoreInfo.height = getIntField("targetReceiveScore");
        scoreInfo.offsetX = getIntField("sourceGameDan");
        scoreInfo.offsetY = getIntField("targetGameDan");
    }

    @Override
    public void finish() {

    }
}
