/*
 * Checks TagCode, then maps the whole response onto DollRoomDetail with GsonUtil. A nonzero code
 * returns early, leaving getRoomDetail() null on a new instance or holding the earlier result.
 * Without TagCode the detail is still mapped but -1 is returned. Exceptions are printed, and the
 * code read so far is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.DollRoomDetail;

import org.json.JSONObject;

public class DollRoomDetailParser extends BaseParser {

    private DollRoomDetail roomDetail;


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
                if (resultCode != 0L) {
                    return resultCode;
                }
            }

            roomDetail = GsonUtil.fromJson(JsonStr, DollRoomDetail.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public DollRoomDetail getRoomDetail() {
        return roomDetail;
    }

}
