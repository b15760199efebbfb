package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.RoomMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a room's member timeline: each member with a priority and a startTime-to-endTime window,
 * and the total the popup uses as its base time. Portraits carry pathPrefix.
 */
public class MembersResult extends BaseParser {
    public ArrayList<RoomMember> members = new ArrayList<RoomMember>();
    public long total;

    @Override
    public long parse(String jsonStr) {
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
                if (tag == 0) {
                    total = getLong2("total");
                    String pathPrefix = json.optString("pathPrefix");
                    JSONArray list = json.optJSONArray("members");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject jo = list.optJSONObject(i);
                            if (jo == null)
                                continue;
                            RoomMember member = new RoomMember();
                            member.setUserId(jo.optLong("userId"));
                            member.setNickname(jo.optString("nickname"));
                            if (jo.has("portrait_path_128"))
                                member.setPortrait(pathPrefix + jo.optString("portrait_path_128"));
                            member.priority = jo.optInt("priority");
                            member.startTime = jo.optLong("startTime");
                            member.endTime = jo.optLong("endTime");
                            members.add(member);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            tag = -1;
        }
        return tag;
    }
}
