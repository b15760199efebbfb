/*
 * Holds one notification's data in public fields: the jump target, the sender and receiver, room
 * and topic ids, and a separate group of im-prefixed fields. It is Serializable, so instances can
 * travel through Java serialization. toString prints all 27 instance fields in declaration order.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class NotifyInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances still load after compatible field
     * changes; changing this value makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 3613140133050069963L;

    public String type;

    // 跳转参数
    public String gotos;

    public long userId;

    // 通知的消息内容
    public String msg;

    // 版本号
    public int versionCode;

    public String feature;

    // 跳转网址
    public String url;

    // 消息描述
    public String description;

    // 消息标题
    public String title;

    public long fromId;
    public String fromNick;
    public String portrait;
    public long toUserId;
    public int roomMode;
    public int roomSource;
    public int streamType;
    //活动id
    public String actId;
    public boolean isNotification;

    public long topicId;//话题id
    public long dynamicId;//动态id
    public String topicName;//话题名称

    public String imContent;
    public long imStamp;
    public String imRoomName;
    public long imRoomId;
    public long imFromId;
    public String imFromNick;


    @Override
    public String toString() {
        // Labels differ from field names in three places: versionCode prints as versioncode,
        // toUserId as to, and imFromId as imFrom. String fields are wrapped in single quotes, so a
        // null prints as 'null'.
        return "NotifyInfo{" +
                "type='" + type + '\'' +
                ", gotos='" + gotos + '\'' +
                ", userId=" + userId +
                ", msg='" + msg + '\'' +
                ", versioncode=" + versionCode +
                ", feature='" + feature + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", fromId=" + fromId +
                ", fromNick='" + fromNick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", to=" + toUserId +
                ", roomMode=" + roomMode +
                ", roomSource=" + roomSource +
                ", streamType=" + streamType +
                ", actId='" + actId + '\'' +
                ", isNotification=" + isNotification +
                ", topicId=" + topicId +
                ", dynamicId=" + dynamicId +
                ", topicName='" + topicName + '\'' +
                ", imContent='" + imContent + '\'' +
                ", imStamp=" + imStamp +
                ", imRoomName='" + imRoomName + '\'' +
                ", imRoomId=" + imRoomId +
                ", imFrom=" + imFromId +
                ", imFromNick='" + imFromNick + '\'' +
                '}';
    }
}
