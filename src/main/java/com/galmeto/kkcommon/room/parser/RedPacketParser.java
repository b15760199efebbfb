/*
 * parse() builds a new RedPacketDetail on each call. It reads each key only when the key is
 * present, using typed getters that throw on a wrong type, and getRedPacket() returns the result.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketParser extends JsonBean {

    private static final String tag = RedPacketParser.class.getSimpleName();

    private final String sendIdKey = "sendId";
    private final String countKey = "count";   //红包个数
    private final String userIdKey = "userId";
    private final String amountKey = "amount";   //红包金额
    private final String dtimeKey = "dtime";
    private final String nicknameKey = "nickname";
    private final String portraitPathKey = "portrait_path";
    private final String isRoomAdminKey = "isRoomAdmin";
    private final String bLevelKey = "bLevel";
    private final String levelKey = "level";

    /**
     * Null until parse() runs.
     */
    private RedPacketDetail redPacket;

    public RedPacketParser(JSONObject object) {
        super(object);
    }

    public RedPacketDetail getRedPacket() {
        return redPacket;
    }

    @Override
    public void parse() {
        DebugLog.info(tag, "RedPacket Parser = " + json.toString());
        try {
            parseRedPacket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys are read in a fixed order inside one try, so a present key with a wrong type ends
     * parsing there. For example, a non-numeric amount leaves amount, dtime, portrait, isRoomAdmin
     * and level unset, while the fields read before it stay set.
     */
    private void parseRedPacket() {
        try {
            redPacket = new RedPacketDetail();
            if (json.has(sendIdKey)) {
                redPacket.sendId = json.getString(sendIdKey);
            }
            if (json.has(countKey)) {
                redPacket.count = json.getInt(countKey);
            }
            if (json.has(userIdKey)) {
                redPacket.userId = json.getLong(userIdKey);
            }
            if (json.has(nicknameKey)) {
                redPacket.nickname = json.getString(nicknameKey);
            }
            if (json.has(amountKey)) {
                redPacket.amount = json.getLong(amountKey);
            }
            if (json.has(dtimeKey)) {
                redPacket.dtime = json.getLong(dtimeKey);
            }
            if (json.has(portraitPathKey)) {
                // The same portrait_path value fills both portrait and portraitPath.
                redPacket.portrait = json.getString(portraitPathKey);
                redPacket.portraitPath = json.getString(portraitPathKey);
            }
            if (json.has(isRoomAdminKey)) {
                redPacket.isRoomAdmin = json.getInt(isRoomAdminKey);
            }
            if (json.has(bLevelKey)){
                // bLevel must be an object holding level; otherwise the exception leaves level
                // unset.
                JSONObject jo = json.getJSONObject(bLevelKey);
                redPacket.level = jo.getInt(levelKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * parse() must not run after this, because its log line reads json outside the try.
     */
    public void clearJson() {
        json = null;
    }
}
