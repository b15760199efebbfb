package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.MediaItem;

import org.json.JSONObject;

/**
 * Reads a horn broadcast from the room socket into the MediaItem that HornMessage shows. The
 * MediaItem fields carry other values here: title the nickname, url the content, createTime the
 * user id, cover the extra text, width the rich level, height and type the horn type, size the
 * send time, count the room id and order the room source.
 */
public class EnterInfoParser extends JsonBean {

    private MediaItem info = new MediaItem();

    public EnterInfoParser(JSONObject json) {
        super(json);
    }

    /** The horn's line of a room socket's horn message (50010101, MsgParser's): the first of its MsgList. */
    public EnterInfoParser(MsgParser horn) {
        this(horn.json.has("MsgList") ? horn.json.optJSONArray("MsgList").optJSONObject(0) : new JSONObject());
    }

    @Override
    public void parse() {
        info.title = json.optString("nickname");
        info.url = json.optString("content");
        info.createTime = json.optLong("userId");
        info.cover = json.optString("extra");
        info.width = json.optInt("richLevel");
        info.type = json.optInt("type");
        info.height = info.type;
        info.size = json.optLong("time");
        info.count = json.optInt("roomId");
        info.order = json.optInt("roomSource");
    }

    public MediaItem getInfo() {
        return info;
    }
}
