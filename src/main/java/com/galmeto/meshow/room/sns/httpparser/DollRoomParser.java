/*
 * Maps a room-list response onto DollRoomBean and prefixes each room's two poster paths with the
 * bean's pathPrefix. The bean is built whatever value TagCode has, but only when TagCode is
 * present. Otherwise -1 is returned and roomBean keeps its previous value.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.DollRoomBean;

import org.json.JSONObject;

public class DollRoomParser extends BaseParser {

    private DollRoomBean roomBean;

    public DollRoomBean getRoomBean() {
        return roomBean;
    }

    @Override
    public long parse(String JsonStr) {
        long resultCode = -1L;
        try {
            json = new JSONObject(JsonStr);
            if (json.has("TagCode")) {
                String sResultCode = json.getString("TagCode");
                if (sResultCode != null) {
                    resultCode = Long.parseLong(sResultCode);
                }
                roomBean = GsonUtil.fromJson(JsonStr, DollRoomBean.class);
                if(roomBean.getRoomList() != null) {
                    for (DollRoomBean.RoomListBean room : roomBean.getRoomList()) {
                        // The prefix and path are joined by plain string concatenation. For
                        // example, prefix "/img/" and path "a.jpg" give "/img/a.jpg", and a null
                        // path gives the prefix followed by "null".
                        room.setPoster_path(roomBean.getPathPrefix() + room.getPoster_path());
                        room.setPoster_path_256(roomBean.getPathPrefix() + room.getPoster_path_256());
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

}
