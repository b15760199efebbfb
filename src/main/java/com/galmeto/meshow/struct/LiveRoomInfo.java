/*
 * Describes one live room: its owner, counts, stream addresses and display fields. It serializes
 * itself through Externalizable, and writeExternal and readExternal handle the same fields in the
 * same order, so both must change together. Fields outside that list (state, tags, sortOrder,
 * displayType and TAG) are not stored, so an object read back keeps the values set at
 * construction.
 */
package com.galmeto.meshow.struct;

import com.galmeto.meshow.room.struct.RoomTag2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class LiveRoomInfo implements Externalizable {

    private long roomId;// 房间号

    private String roomName;// 房间名字

    private long ownerId;// 用户的userid

    private int roomMode;// 房间模式：0.密码；1.门票；2其他

    /**
     * Stored and serialized as a boolean, not as the numeric code its comment gives.
     */
    private boolean locked;// 是否为密码房间;0.否；1.是

    private String coverUrl;//用户头像

    private int seatCount;

    public int roomType; // 房间类型, 1.vip

    private int onlineCount;// 在线人数

    private int fansCount;// 粉丝人数

    private int giftCount;

    private int viewCount;

    private String announcement;//公告内容

    private String description;// 房间描述

    private int level;//等级

    private String pushUrl;// 推流地址

    private String flvUrl;// flv

    private String hlsUrl;// hls

    private String rtmpUrl;// rtmp

    private String thumbnailUrl;// 缩略图

    private String shareUrl;

    private long startTime;// 开始推流时间

    private String extra;// 扩展字段

    /**
     * Not part of the serialized form, so an object read back reports state 0.
     */
    private int state;//直播状态（0停播 1 直播 2 回放 3 计划 4回顾）

    /**
     * Not serialized either; after readExternal this stays the empty list created at construction.
     */
    private List<RoomTag2> tags = new ArrayList<RoomTag2>();//tag列表

    private int sortOrder = 1; // 用户房间排序

    private int displayType = 3; // 显示类型：1直播 2回放 3计划 4回顾

    /**
     * Externalizable needs this public no-argument constructor to create the object before
     * readExternal fills it.
     */
    public LiveRoomInfo() {

    }

    String TAG = LiveRoomInfo.class.getSimpleName();

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setRoomMode(int roomMode) {
        this.roomMode = roomMode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setFlvUrl(String flvUrl) {
        this.flvUrl = flvUrl;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTags(List<RoomTag2> tags) {
        this.tags = tags;
    }

    /**
     * Reads primitives with the matching typed calls and strings through readObject, so a string
     * written as null comes back as null. A stream that ends early throws EOFException.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The order here must mirror writeExternal exactly, starting with roomId, roomName,
        // ownerId, roomMode and locked.
        roomId = in.readLong();
        roomName = (String) in.readObject();
        ownerId = in.readLong();
        roomMode = in.readInt();
        locked = in.readBoolean();
        coverUrl = (String) in.readObject();
        seatCount = in.readInt();
        roomType = in.readInt();
        onlineCount = in.readInt();
        fansCount = in.readInt();
        giftCount = in.readInt();
        viewCount = in.readInt();
        announcement = (String) in.readObject();
        description = (String) in.readObject();
        level = in.readInt();
        pushUrl = (String) in.readObject();
        flvUrl = (String) in.readObject();
        hlsUrl = (String) in.readObject();
        rtmpUrl = (String) in.readObject();
        thumbnailUrl = (String) in.readObject();
        shareUrl = (String) in.readObject();
        startTime = in.readLong();
        // extra is the last value in the stream; a new field has to go after it in both methods so
        // the orders stay matched.
        extra = (String) in.readObject();
    }

    /**
     * Writes 23 values: 3 longs, 8 ints and one boolean as fixed-size primitives, and 11 strings
     * as objects.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(roomId);
        out.writeObject(roomName);
        out.writeLong(ownerId);
        out.writeInt(roomMode);
        out.writeBoolean(locked);
        out.writeObject(coverUrl);
        out.writeInt(seatCount);
        out.writeInt(roomType);
        out.writeInt(onlineCount);
        out.writeInt(fansCount);
        out.writeInt(giftCount);
        out.writeInt(viewCount);
        out.writeObject(announcement);
        out.writeObject(description);
        out.writeInt(level);
        out.writeObject(pushUrl);
        out.writeObject(flvUrl);
        out.writeObject(hlsUrl);
        out.writeObject(rtmpUrl);
        out.writeObject(thumbnailUrl);
        out.writeObject(shareUrl);
        out.writeLong(startTime);
        out.writeObject(extra);
    }
}
