package com.galmeto.kkcommon.struct;

import java.util.List;

/**
 * A treasure box of a room: its type, timing, the items it holds and the ticket that opens it.
 * startTime holds the sender's user id and endTime the room id (they are what the open request
 * sends), link the ticket.
 */
public class RoomConfig extends BaseInfo {
	private int index;
	private int count;
	private int total;
	private int openRate;
	private int openType;
	private int autoOpen;
	private int appearTime;
	private int boxTime;
	private boolean enabled;
	private long startTime;
	private long endTime;
	private long version;
	private String link;
	private String url;
	private List<ItemInfo> items;

	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }
	public void setBoxType(int boxType) { this.index = boxType; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
	public void setOpenRate(int openRate) { this.openRate = openRate; }
	public void setOpenType(int openType) { this.openType = openType; }
	public void setAutoOpen(int autoOpen) { this.autoOpen = autoOpen; }
	public void setAppearTime(int appearTime) { this.appearTime = appearTime; }
	public void setBoxTime(int boxTime) { this.boxTime = boxTime; }
	/** How long the box shows, in milliseconds (boxTime is in seconds). */
	public long getExpireTime() { return boxTime * 1000L; }
	/** The delay before the box appears, in milliseconds (appearTime is in seconds). */
	public long getDuration() { return appearTime * 1000L; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public long getStartTime() { return startTime; }
	public void setSendUserId(long userId) { this.startTime = userId; }
	public long getEndTime() { return endTime; }
	public void setRoomId(long roomId) { this.endTime = roomId; }
	public long getVersion() { return version; }
	public void setVersion(long version) { this.version = version; }
	public String getLink() { return link; }
	public void setTicket(String ticket) { this.link = ticket; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public List<ItemInfo> getItems() { return items; }
	public void setItems(List<ItemInfo> items) { this.items = items; }
	public void setAwardInfos(List<ItemInfo> items) { this.items = items; }
}
