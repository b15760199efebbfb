/*
 * Builds a PkInfo describing a PK match from the wrapped JSON. Ids, type, current stage, remaining
 * time and music id come from top-level fields. Stage durations come from the nested stageInfo
 * object, and one UserBrief per side comes from sourceTeamInfo and targetTeamInfo. These nested
 * objects arrive as JSON strings and are parsed again here. pathPrefix from the top level is
 * shared by both teams to build portrait paths.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.UserBrief;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK基本信息
 */

public class PkInfoParser2 extends JsonBean {
    private final static String TAG = PkInfoParser2.class.getSimpleName();

    private PkInfo pkInfo;

    private String pkIdKey = "pkId";
    private String pkTypeKey = "pkType";
    private String currentStageKey = "currentStage";
    private String leftTimeKey = "leftTime";
    private String musicIdKey = "musicId";
    private String stageInfoKey = "stageInfo";
    private String readyStageDurationKey = "readyStageDuration";
    private String pKingDurationKey = "pKingDuration";
    private String punishDurationKey = "punishDuration";
    private String sourceTeamInfoKey = "sourceTeamInfo";
    private String targetTeamInfoKey = "targetTeamInfo";
    private String userIdKey = "userId";
    private String nicknameKey = "nickname";
    private String pathPrefixKey = "pathPrefix";
    private String portraitKey = "portrait";
    private String actorLevelKey = "actorLevel";
    private String pkTotalKey = "pkTotal";

    public PkInfoParser2(JSONObject jsonObject) {
        super(jsonObject);
    }

    public PkInfo getPkInfo() {
        return pkInfo;
    }

    public void parse() {
        DebugLog.info(TAG, "jo : " + json);
        try {
            // pkInfo is created before anything is read, so it is non-null after parse() even when
            // a nested string is malformed. The JSONException then leaves the fields read before
            // it set and later ones at their defaults.
            pkInfo = new PkInfo();

            // 基本信息
            pkInfo.pkId = getLongField(pkIdKey);
            pkInfo.pkType = getIntField(pkTypeKey);
            pkInfo.currentStage = getIntField(currentStageKey);
            pkInfo.leftTime = getIntField(leftTimeKey);
            pkInfo.musicId = getLongField(musicIdKey);

            // 时间信息
            String pathPrefix = getStringField(pathPrefixKey);
            String stageInfo = getStringField(stageInfoKey);
            // Each nested block is skipped when its string is null, leaving its fields at their
            // defaults.
            if (stageInfo != null) {
                JSONObject jo = new JSONObject(stageInfo);
                pkInfo.readyStageDuration = jo.optInt(readyStageDurationKey);
                pkInfo.pKingDuration = jo.optInt(pKingDurationKey);
                pkInfo.punishDuration = jo.optInt(punishDurationKey);
            }

            // 队伍信息
            String sourceTeamInfo = getStringField(sourceTeamInfoKey);
            if (sourceTeamInfo != null) {
                JSONObject jo = new JSONObject(sourceTeamInfo);
                pkInfo.sourceTeam = parseTeam(pathPrefix, jo);
            }

            String targetTeamInfo = getStringField(targetTeamInfoKey);
            if (targetTeamInfo != null) {
                JSONObject jo = new JSONObject(targetTeamInfo);
                pkInfo.targetTeam = parseTeam(pathPrefix, jo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only for a null object; missing fields fall back to 0 or an empty string.
     * Portrait is set only when non-empty, prefixed by pathPrefix: prefix "/p/" with "x.png" gives
     * "/p/x.png".
     */
    private UserBrief parseTeam(String pathPrefix, JSONObject jsonObject) {
        UserBrief team = null;
        if (jsonObject != null) {
            team = new UserBrief();
            team.userId = jsonObject.optLong(userIdKey);
            team.nickname = jsonObject.optString(nicknameKey);
            String portrait = jsonObject.optString(portraitKey);
            if (!TextUtils.isEmpty(portrait)) team.portrait = pathPrefix + portrait;
            team.actorLevel = jsonObject.optInt(actorLevelKey);
            team.pkTotal = jsonObject.optInt(pkTotalKey);
        }
        return team;
    }
}
