package com.galmeto.kkcommon.filter;

import com.galmeto.kkcommon.struct.RoomNode;

/**
 * <p/>
 * 房间包过滤工具
 */
public class PacketFilter {
    /**
     * <p/>
     * 过滤入口
     */
    public RoomNode filter(RoomNode roomNode) {
        // roomSource 为 8 且 roomMode 为 107 时，改写 roomSource 为 6856
        if (roomNode.roomSource == 8
                && roomNode.roomMode == 107) {
            // The node passed in is changed in place and the same object is returned, so the
            // caller's reference sees the rewrite.
            roomNode.roomSource = 6856;
        }
        return roomNode;
    }
}
