/*
 * Parses only the first entry of the MsgList array into one MessageItem, returned by getMsg(). The
 * message type is read from the top-level object, and every other field from that first entry.
 */
package com.galmeto.kkcommon.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.MessageItem;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析单条消息
 */
public class MsgParser extends JsonBean {

    /**
     * Starts as an empty MessageItem and stays so when MsgList is absent. It becomes null when the
     * array is empty, so callers of getMsg() must handle both cases.
     */
    private MessageItem msg = new MessageItem();

    public MessageItem getMsg() {
        return msg;
    }

    public MsgParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        if (json.has("MsgList")) {
            try {
                JSONArray array = json.getJSONArray("MsgList");
                if (array != null && array.length() > 0) {
                    // content, userId and roomId use getters that throw when the value is missing
                    // or mistyped. The catch then ends parsing, leaving in msg the fields set
                    // before it.
                    JSONObject jsonObject = array.getJSONObject(0);

                    // 消息类型
                    msg.type = json.optInt("type");
                    // 昵称
                    msg.nickname = jsonObject.optString("nickname");
                    // 消息内容
                    msg.content = jsonObject.getString("content");
                    // 用户id
                    msg.userId = jsonObject.getLong("userId");
                    // 房间id
                    msg.roomId = jsonObject.getLong("roomId");
                    // 房间类型
                    msg.roomSource = jsonObject.optInt("roomSource");
                    // 房间横竖屏标志
                    msg.screenType = jsonObject.optInt("screenType");
                    // 用户头像
                    if (jsonObject.has("portrait") && jsonObject.getString("portrait") != null) {
                        // The portrait path is placed between a fixed base URL and a fixed suffix.
                        msg.portrait = "http://media.example/res" + jsonObject.getString("portrait") + "!60";
                    }
                    // 用户土豪等级
                    msg.richLevel = jsonObject.optInt("richLevel");
                    // 座驾
                    if (jsonObject.has("propList")) {
                        // The vehicle list arrives as a JSON array string, and
                        // CommonUtil.getCodeFromArray turns it into the single code stored in
                        // propCode.
                        String str = jsonObject.getString("propList");
                        if (!TextUtils.isEmpty(str)) {
                            JSONArray jsonArray = new JSONArray(str);
                            msg.propCode = CommonUtil.getCodeFromArray(jsonArray);
                        }
                    }
                } else {
                    // 未解析到消息
                    msg = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
