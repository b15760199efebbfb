/*
 * Decodes one gift-sent notification into a sender RoomMember, a receiver RoomMember and the
 * gift's details. parse() reads the flat s-prefixed keys for the sender, the d-prefixed keys for
 * the receiver and then the gift fields. Last, it asks the GiftManager singleton for the gift's
 * category and icon URL, so those two values reflect whatever gifts GiftManager holds at that
 * moment. Callers construct, call parse(), then read the getters; clear() drops the JSON
 * afterwards.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物通知
 */
public class GiftMessageParser2 extends JsonBean {
    private static final String TAG = GiftMessageParser2.class.getSimpleName();

    private RoomMember senderInfo;
    private RoomMember receiverInfo;
    private String giftName;
    private String giftDesc;
    private int giftId;
    private long sendPrice;
    private String unit;
    private int giftCount;
    private String displayName;
    private int roomId;
    private int giftCategory;
    private int luxury;
    private int giftAppId;
    public long artistId;

    public int code;
    public String hitId;
    public int hitTimes;
    public int moneyType;
    public int inVideo;

    public GiftMessageParser2(JSONObject json) {
        super(json);
    }

    public int getRoomId() {
        return roomId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void parse() {
        // User ids are read as int and widened to long, so the sender and receiver ids are limited
        // to the int range here.
        int sUserId = getIntField("sUserId");
        String sNickname = getStringField("sNickname");
        // isMys flags arrive as integers; only the value 1 counts as true and any other value
        // gives false.
        boolean sIsMys = getIntField("sIsMys") == 1;
        int sGender = getIntField("sGender");
        String sPortrait = getStringField("sPortrait");
        int sRichLevel = getIntField("sRichLevel");
        String sPropList = getStringField("sPropList");
        int sIsRoomAdmin = getIntField("sIsRoomAdmin");

        senderInfo = new RoomMember();
        senderInfo.setUserId((long)sUserId);
        senderInfo.setNickname(sNickname);
        senderInfo.setMys(sIsMys);
        senderInfo.setGender(sGender);

        senderInfo.setRank(sIsRoomAdmin);
        String senderBLevel = getStringField("sBLevel");
        // The sender's level info is set only when sBLevel is non-empty; UserLevelParser turns
        // that string into the level object.
        if (!TextUtils.isEmpty(senderBLevel)) {
            UserLevelParser beanLevelParser = new UserLevelParser();
            beanLevelParser.parse(senderBLevel);
            senderInfo.setLevelInfo(beanLevelParser.getLevelInfo());
        }
        // A JSONException here is printed and the remaining sender fields are still parsed.
        try {
            if (json.has("sUserMedalList")) {
                String sUserMedalList = json.getString("sUserMedalList");
                senderInfo.setMedals(ResponseParser.parseMedalList(sUserMedalList));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Sender portraits get the !60 suffix through setPortrait and receiver portraits the !128
        // suffix through setPortraitUrl. The sender check only excludes null, while the receiver
        // check also skips an empty string.
        if (sPortrait != null) {
            senderInfo.setPortrait("http://static.example/files" + sPortrait + "!60");
        }
        senderInfo.setRichLevel(sRichLevel);

        // Role codes come from sPropList, a string holding a JSON array reduced by
        // getCodeFromArray. An empty value is logged and roles stay unset; an unparsable one is
        // printed and likewise leaves roles unset.
        if (!TextUtils.isEmpty(sPropList)) {
            try {
                JSONArray vipListJson = new JSONArray(sPropList);
                senderInfo.setRoles(CommonUtil.getCodeFromArray(vipListJson));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            DebugLog.error(TAG, "no propList value");
        }

        int dUserId = getIntField("dUserId");
        String dNickname = getStringField("dNickname");
        boolean dIsMys = getIntField("dIsMys") == 1;
        String dPropList = getStringField("dPropList");

        // The receiver gets only id, nickname, isMys, roles and portrait; no gender, rank, level
        // or medals are read for it.
        receiverInfo = new RoomMember();
        receiverInfo.setUserId((long)dUserId);
        receiverInfo.setNickname(dNickname);
        receiverInfo.setMys(dIsMys);
        if (!TextUtils.isEmpty(dPropList)) {
            try {
                JSONArray vipListJson = new JSONArray(dPropList);
                receiverInfo.setRoles(CommonUtil.getCodeFromArray(vipListJson));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        } else {
            DebugLog.error(TAG, "no propList value");
        }

        String dPortrait_128 = getStringField("dPortrait");
        if (!TextUtils.isEmpty(dPortrait_128)) {
            receiverInfo.setPortraitUrl("http://static.example/files" + dPortrait_128 + "!128");
        }

        giftId = getIntField("giftId");
        giftCount = getIntField("giftCount");
        // sendPrice is read as an int and widened into the long field.
        sendPrice = getIntField("sendPrice");
        unit = getStringField("unit");
        roomId = getIntField("roomId");
        artistId = getLongField("artistId");
        giftName = getStringField("giftName");
        luxury = getIntField("luxury");
        giftAppId = getIntField("giftAppId");
        hitId = getStringField("hitId");
        hitTimes = getIntField("hitTimes");
        // The JSON key is lower-case invideo, and isInVideo() treats only 1 as true.
        inVideo = getIntField("invideo");

        // These lookups depend on GiftManager already knowing giftId; giftDesc receives the icon
        // URL rather than a text description.
        giftCategory = GiftManager.getInstance().getCategoryByGiftId(giftId);
        giftDesc = GiftManager.getInstance().getIconUrl(giftId);
        moneyType = getIntField("moneyType");
        // Without the code key, code keeps whatever value it already had.
        if (json.has("code")){
            code = getIntField("code");
        }
    }

    /**
     * Computed lazily from giftId and luxury on the first call and then cached; a null result is
     * not cached, so the lookup repeats until GiftManager returns a value.
     */
    public String getDisplayName() {
        if (displayName == null) {
            displayName = GiftManager.getInstance().getGiftUrlByType(giftId, luxury);
        }
        return displayName;
    }

    public String getGiftDesc() {
        return giftDesc;
    }

    public RoomMember getSenderInfo() {
        return senderInfo;
    }

    public RoomMember getReceiverInfo() {
        return receiverInfo;
    }

    public String getUnit() {
        return unit;
    }

    public int getGiftId() {
        return giftId;
    }

    public long getSendPrice() {
        return sendPrice;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getLuxury() {
        return luxury;
    }

    public boolean isInVideo(){
        return inVideo == 1;
    }

    /**
     * parse() dereferences json directly, so it must not run after clear().
     */
    public void clear() {
        json = null;
    }
}
