/*
 * Describes one live room as public fields filled and read by other code, with identity decided by
 * roomId alone: equals and hashCode both read only roomId, so two nodes for the same room match in
 * sets and maps whatever else differs. copy and clone produce an Object.clone field-by-field copy,
 * and ExtendedRoomNode inherits this behavior unchanged.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 房间节点信息
 */
public class RoomNode implements Serializable, Cloneable {

	private static final long serialVersionUID = 6821590138907028070L;

	// 头像url
	public String avatar;
	// 房间名
	public String roomName;
	// 房间上限
	public int maxMembers;
	// 当前人数
	public int curMembers;
	// 粉丝人数
	public int fansMembers;
	// 房间id
	public long roomId;
	// 性别
	public int sex;
	// 收益
	public long amount;
	// 房间化名
	public String roomNick;
	// 歌手位置
	public String cityName;
	// 房间主题
	public String roomTheme;
	// 动图的gif路径
	public String roomGif;
	// 静图的gif路径
	public String roomGifStatic;
	// 视频流的大图
	public String roomThumbBig;
	// 视频流的小图
	public String roomThumbSmall;

	// 主播等级
	public int actorLevel;
	// 富豪等级
	public int richLevel;
	// 直播时长
	public long playTime;
	// 用户id
	public long userId;
	// 1 :主播
	public int actorTag;
	// 分类
	public String cataName;
	// 靓号
	public int luckId;
	
	public int luckIdType;
	public int luckNewIdType;
	// 是否高亮
	public int luckIdIsLight;
	public int iconType;
	// 图标的地址
	public String backIcon;
	public long contribution;
	public int roomSource;
	// 登陆类型
	public int loginType;
	public int playState;
	// 是否是新人
	public int isNewBeauty;
	// 是否是周星
	public int isWeekStar;
	// 房主个性签名
	public String signature;
	public int roomMode;

	public int roomIcon;
	public boolean isFavorite = false;
	public boolean isFollowed = false;
	// 直播开始时间
	public long liveStartTime;

	// Written and read under these names by other parsers and lists.
	public String R;
	public String avatarUrl;
	public String portrait;
	public String nickname;
	public String channelPath;
	public String channelSource;
	public String label;
	public int gender;
	public int luckyId;
	public int idType;
	public int newIdType;
	public int isLight;
	public int newBeauty;
	public int weekStar;
	public int liveType;
	public int screenType;
	public long totalConsume;
	// 直播结束时间
	public long liveEndTime;
	public int liveFlag;
	// 来源参数
	public String enterFrom = "";
	public int streamType;

	public String avator48;

	public MedalInfo levelNode;
	// 分类ID
	public int cataId;
	public int pos;
	// 是否开通守护座驾
	public boolean isOpenGuardCar;
	// 侧标内容
	public String sideLabelContent;
	// 侧标颜色
	public int sideLabelColor;
	// 标签图片路径
	public String modeLabelPath;

	// 视频流
	public String liveStream;
	public int price;
	public String nickName;
	/**
	 * Protected, so subclasses read it directly while other code uses getMedalList and
	 * setMedalList, which pass the same list reference in and out.
	 */
	protected ArrayList<UserMedal> medalList;

	public ArrayList<UserMedal> getMedalList(){
		return medalList;
	}

	public void setMedalList(ArrayList<UserMedal> medalList) {
		this.medalList = medalList;
	}

	@Override
	public String toString() {
		// Most keys follow the field names, but some differ, such as room_gif for roomGif and
		// livestarttime for liveStartTime; R, the fields from avatarUrl to totalConsume, liveFlag,
		// isFavorite and isFollowed are not printed.
		return "RoomNode{" +
				"avatar='" + avatar + '\'' +
				", roomName='" + roomName + '\'' +
				", maxMembers=" + maxMembers +
				", curMembers=" + curMembers +
				", fansMembers=" + fansMembers +
				", roomId=" + roomId +
				", sex=" + sex +
				", amount=" + amount +
				", roomNick='" + roomNick + '\'' +
				", cityName='" + cityName + '\'' +
				", roomTheme='" + roomTheme + '\'' +
				", room_gif='" + roomGif + '\'' +
				", room_gif_static='" + roomGifStatic + '\'' +
				", roomThumb_big='" + roomThumbBig + '\'' +
				", roomThumb_small='" + roomThumbSmall + '\'' +
				", actorLevel=" + actorLevel +
				", richLevel=" + richLevel +
				", playTime=" + playTime +
				", userId=" + userId +
				", actorTag=" + actorTag +
				", cataName='" + cataName + '\'' +
				", luckId=" + luckId +
				", luckIdType=" + luckIdType +
				", luckNewIdType=" + luckNewIdType +
				", luckIdIsLight=" + luckIdIsLight +
				", iconType=" + iconType +
				", backIcon='" + backIcon + '\'' +
				", contribution=" + contribution +
				", roomSource=" + roomSource +
				", loginType=" + loginType +
				", playState=" + playState +
				", isNewBeauty=" + isNewBeauty +
				", isWeekStar=" + isWeekStar +
				", signature='" + signature + '\'' +
				", roomMode=" + roomMode +
				", roomIcon=" + roomIcon +
				", livestarttime=" + liveStartTime +
				", liveendtime=" + liveEndTime +
				", streamType=" + streamType +
				", enterFrom='" + enterFrom + '\'' +
				", avator48='" + avator48 + '\'' +
				", levelNode=" + levelNode +
				", cataId=" + cataId +
				", pos=" + pos +
				", isOpenGuardCar=" + isOpenGuardCar +
				", sideLabelContent='" + sideLabelContent + '\'' +
				", sideLabelColor=" + sideLabelColor +
				", modeLabelPath='" + modeLabelPath + '\'' +
				", LiveStream='" + liveStream + '\'' +
				", price=" + price +
				", nickName='" + nickName + '\'' +
				", medalList=" + medalList +
				'}';
	}

	@Override
	public boolean equals(Object obj) {
		// Uses instanceof rather than getClass, so an ExtendedRoomNode and a plain RoomNode with
		// the same roomId are equal in either direction.
		if (obj instanceof RoomNode) {
			return this.roomId == ((RoomNode) obj).roomId;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Same fold as Long.hashCode: roomId 4294967298 gives 4294967298 ^ 1 = 4294967299, which
		// casts to 3.
		return (int) (roomId ^ (roomId >>> 32));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	/**
	 * Object.clone copies each field value, so medalList, levelNode and the strings are shared
	 * with the original rather than duplicated.
	 */
	public RoomNode copy() {
		try {
			return (RoomNode) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// RoomNode implements Cloneable, so super.clone does not throw for it or its subclasses
		// and this null return is not reached.
		return null;
	}

	public boolean isActor() {
		// Only actorTag 1 counts; 0 and any other value give false.
		return actorTag == 1;
	}
}
