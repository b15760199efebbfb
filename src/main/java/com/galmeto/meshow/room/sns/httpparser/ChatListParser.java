/*
 * Turns a chat-list JSON response into MsgSheet items. parse starts a fresh messages list and
 * reads TagCode. Only when TagCode is 0 does it fill totalCount and build one MsgSheet per
 * messageList entry, putting pathPrefix in front of portrait paths. It returns the TagCode as a
 * number, or -1 when TagCode is missing or not numeric. clear() drops the list and zeroes the
 * count.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.MsgSheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListParser extends BaseParser {
    /**
     * Taken from the response's "total" key, not counted from messages.
     */
    public int totalCount;
    //消息列表的参数
    public List<BaseItem> messages;

    @Override
    public long parse(String in) {
        long ret = -1;
        try {
            // Reset before parsing, so a failed or non-zero response leaves an empty list rather
            // than the previous response's items.
            messages = new ArrayList<BaseItem>();
            json = new JSONObject(in);
            if (json.has("TagCode")) {
                String tagCode = getString3("TagCode");
                if (tagCode != null) {
                    ret = Long.parseLong(tagCode);
                }
                // Items are built only for TagCode 0; any other code is returned with messages
                // empty.
                if (ret == 0) {
                    totalCount = getInt2("total");
                    String pathPrefix = getString3("pathPrefix");
                    JSONArray list = null;
                    JSONObject tmpJson = null;
                    if (json.has("messageList")) {
                        list = json.getJSONArray("messageList");
                        for (int i = 0; i < list.length(); i++) {
                            tmpJson = list.getJSONObject(i);
                            MsgSheet msg = new MsgSheet();
                            // msgType 1 entries take the room name and the room portrait; every
                            // other type takes the sender's portrait. A portrait key that is
                            // missing or empty leaves title unset.
                            if (readInt(tmpJson, "msgType") == 1) {
                                msg.version2 = readLong(tmpJson, "context");
                                msg.subtitle = readString(tmpJson, "roomname");
                                if (tmpJson.has("roomportrait_path_48") && !TextUtils.isEmpty(readString(tmpJson, "roomportrait_path_48")))
                                    msg.title = pathPrefix + readString(tmpJson, "roomportrait_path_48");
                            } else {
                                if (tmpJson.has("portrait_path_48") && !TextUtils.isEmpty(readString(tmpJson, "portrait_path_48")))
                                    msg.title = pathPrefix + readString(tmpJson, "portrait_path_48");
                            }
                            msg.refId = readLong(tmpJson, "to");
                            msg.kind = readInt(tmpJson, "msgType");
                            readLong(tmpJson, "target");
                            String messagetmp = readString(tmpJson, "message");
                            // For kinds 3 and 9 the nickname is put in front of the text, e.g.
                            // nickname "Ann" and message " replied" give "Ann replied".
                            if (msg.kind == 3 || msg.kind == 9) {
                                msg.icon = readString(tmpJson, "nickname") + messagetmp;
                            } else {
                                msg.icon = messagetmp;
                            }
                            msg.startTime = readLong(tmpJson, "msgtime");
                            msg.sheetType = readInt(tmpJson, "count");
                            messages.add(msg);
                        }
                    }
                    ret = 0;
                }
            }
        } catch (Exception e) {
            // An exception after TagCode was read keeps that code as the result, so 0 can come
            // back with only the entries added before the failure.
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Leaves messages null, so code that reads messages after clear() must check for null.
     */
    public void clear() {
        if (messages != null) {
            messages.clear();
        }
        messages = null;

        totalCount = 0;
    }

}
