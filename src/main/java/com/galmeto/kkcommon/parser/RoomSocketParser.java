/*
 * Parses a room socket reply keyed by ErrTag instead of TagCode, and on success stores the room
 * id, screen type, room source, socket address and permit. shouldDrop compares a newly requested
 * room against these stored values, so parse must run first; before that, roomId and roomSource
 * are both 0.
 */
package com.galmeto.kkcommon.parser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.RoomConstants;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class RoomSocketParser extends BaseParser {
    private static final String TAG = RoomSocketParser.class.getSimpleName();

    public int roomId;
    public int screenType;
    public int roomSource;
    public int permit = 0;
    public String wsUrl;
    /** The socket url (the same as wsUrl). */
    public String url;

    @Override
    public long parse(String data) {
        long code = -1L;
        try {
            DebugLog.debug("hsw", "socket json = " + data);
            json = new JSONObject(data);
            if (json.has("ErrTag")) {
                code = getLong2("ErrTag");
                if (code == 0) {
                    roomId = getInt2("roomId");
                    screenType = getIntOrDefault("screenType", 1);
                    // -1 marks a missing source, and in that case shouldDrop compares only the
                    // room ids.
                    roomSource = getIntOrDefault("roomSource", -1);
                    wsUrl = getString3("ws");
                    url = wsUrl;
                    if (json.has("permit")){
                        // permit stays 0 when the key is absent; the default 1 applies only when
                        // the value is present but not an integer.
                        permit = json.optInt("permit", 1);
                    }
                } else {
                    DebugLog.error(TAG, "get room soeket failed:" + code);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            code = -1L;
        }
        return code;
    }

    /**
     * 是否应该丢弃当前的房间
     * @return true:丢弃房间；false：不丢弃房间
     */
    public boolean shouldDrop(long newRoomId, int newRoomSource) {
        boolean shouldDrop = false;
        // 房间号不相等，为无效房间
        boolean invalidRoom = (newRoomId != this.roomId);

        // 房间来源为 13 或 12 时，只要房间号不相等就是无效房间
        if (newRoomSource == 13 ||
                newRoomSource == 12) {
            shouldDrop = invalidRoom;
        } else {
            // 房间来源存在
            if (roomSource != -1) {
                if (invalidRoom ||
                        !RoomConstants.RoomCategories.isSameCategory(newRoomSource, this.roomSource)) {
                    shouldDrop = true;
                }
            } else {
                // 没有房间来源信息时，只比较房间号
                shouldDrop = invalidRoom;
            }
        }
        return shouldDrop;
    }
}
