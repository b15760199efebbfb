/*
 * Reads a user-notice message into a sender and a receiver RoomMember plus a content text and an
 * interval; parse must run before the getters, which otherwise return null or 0.
 */
package com.galmeto.game.room.message.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.parser.UserLevelParser;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.RoomMember;

import org.json.JSONObject;

public class UserNoticeParser extends JsonBean {
    private String content;
    private int interval;
    private RoomMember sender;
    private RoomMember receiver;

    public UserNoticeParser(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {

        // Fresh objects on each call, so a repeated parse does not change members returned by an
        // earlier one.
        sender = new RoomMember();
        receiver = new RoomMember();

        sender.setUserId(getLongField("sUserId"));
        sender.setNickName(getStringField("sNickname"));
        sender.setRoomAdmin(getIntField("sIsRoomAdmin"));

        // Only the receiver gets level info, from dBLevel and only when that string is non-empty;
        // the sender gets an admin flag instead.
        String dBLevelo = getStringField("dBLevel");
        if (!TextUtils.isEmpty(dBLevelo)) {
            UserLevelParser userLevel = new UserLevelParser();
            userLevel.parse(dBLevelo);
            receiver.setLevelInfo(userLevel.getLevelInfo());
        }

        receiver.setUserId(getLongField("dUserId"));
        receiver.setNickName(getStringField("dNickname"));

        content = getStringField("content");
        interval = getIntField("interval");

    }

    public RoomMember getSender() {
        return sender;
    }

    public RoomMember getReceiver() {
        return receiver;
    }

    public String getContent() {
        return content;
    }

    public int getInterval() {
        return interval;
    }

}
