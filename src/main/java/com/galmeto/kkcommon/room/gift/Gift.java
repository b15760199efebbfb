/*
 * Models one gift or item in the gift panel: catalog data, prices, icon and animation URLs,
 * selection and panel position, and a sortTime used for ordering. compareTo sorts in ascending
 * sortTime, while equals and hashCode rest on id alone, so identity and order are independent. For
 * type 6 items a preview URL is built from GiftManager's background prefix and suffix, and two
 * cache keys come from its hash. copyFrom merges another gift's core fields into this one.
 */
package com.galmeto.kkcommon.room.gift;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.DownloadManager2;

public class Gift implements Cloneable, Comparable{
	private int id;
	private String name;
	private int type;
	private int price; // 礼物价格
	private int cost; // 礼物花费
	/**
	 * Holds -1 until setQuantity is called, so an unset quantity differs from zero.
	 */
	private int quantity = -1;	
	private int rank;
	private long endTime;
	private String animUrl;
	
	private String iconUrl;
	private String icon;
	private String url;
	
	private int order;
	private int priority;
	private int tabIndex;	// 当前道具所在的顶部选项卡
	private int rowIndex;	// 当前道具所在的行索引
	
	private boolean selected;

	private String thumbUrl;

	/**
	 * 用于排序比较的时间值
	 */
	private long sortTime;
	
	private boolean custom = false;

	// Catalog data read by GiftListParser.
	private int cornerMarkId;
	private String unit;
	private String catalogName;
	private int belong;
	private int luxury;
	private int officialTop;
	private boolean inVideo;
	private long version;
	private int appId;
	private int valid;
	private String notice;
	private String resourceKey;
	private int priceType;
	private boolean bang;

	/** The corner mark of the gift icon: a key of GiftManager's mark icons, 0 for none. */
	public int getCornerMarkId() { return cornerMarkId; }
	public void setCornerMarkId(int cornerMarkId) { this.cornerMarkId = cornerMarkId; }
	public void setUnit(String unit) { this.unit = unit; }
	public void setCatalogName(String catalogName) { this.catalogName = catalogName; }
	public int getBelong() { return belong; }
	/** The price unit: 2 for diamonds, anything else for coins. The catalog sends no such field, so it stays 0. */
	public int getPriceType() { return priceType; }
	/** A bang gift shows its corner mark in its own view. The catalog sends no such flag, so it stays false. */
	public boolean isBang() { return bang; }
	public void setBelong(int belong) { this.belong = belong; }
	public void setLuxury(int luxury) { this.luxury = luxury; }
	public void setOfficialTop(int officialTop) { this.officialTop = officialTop; }
	public void setInVideo(boolean inVideo) { this.inVideo = inVideo; }
	public void setVersion(long version) { this.version = version; }
	public void setAppId(int appId) { this.appId = appId; }
	public void setValid(int valid) { this.valid = valid; }
	public void setNotice(String notice) { this.notice = notice; }
	/** The key its downloaded resource is saved under. */
	public void setResourceKey(String resourceKey) { this.resourceKey = resourceKey; }

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}
	
	public String getPreviewUrl() {
		// Only type 6 has a preview: for id 12 the URL is bgPrefix + "12" + bgSuffix. Every other
		// type gets null, which makes both cache keys null too.
		if (type == 6) {
			return GiftManager.getInstance().getBgPrefix() + id + GiftManager.getInstance().getBgSuffix();
		} else {
			return null;
		}
	}
	
	/**
	 * 预览图缓存key值
	 * @return
	 */
	public String getCacheKey(){
		String previewUrl = getPreviewUrl();
		if(!TextUtils.isEmpty(previewUrl)){
			// The key is the decimal String.hashCode of the preview URL and may be negative, such
			// as "-1543"; equal URLs always give equal keys, but different URLs can collide.
			StringBuffer sb = new StringBuffer().append(previewUrl.hashCode());
			return sb.toString().trim();
		}else{
			return null;
		}
	}
	
	/*带礼物目录前缀的缓存key值*/
	public String getUserCacheKey(){
		String previewUrl = getPreviewUrl();
		if(!TextUtils.isEmpty(previewUrl)){
			// Same hash as getCacheKey, with the value of DownloadManager2's getGiftDir put in
			// front of it.
			StringBuffer sb = new StringBuffer().append(DownloadManager2.getInstance().getGiftDir()).append(previewUrl.hashCode());
			return sb.toString().trim();
		}else{
			return null;
		}
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSortTime(long sortTime) {
		this.sortTime = sortTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSortTime() {
		return sortTime;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getRank() {
		return rank;
	}

	@Override
	public int compareTo(Object object) {
		Gift gift = (Gift) object;
		// The argument is cast without a check, so comparing with a non-Gift throws
		// ClassCastException.
		return compareTime(gift);
	}
	
	public int getCost() {
		return cost;
	}
	
	public void setCost(int cost) {
		this.cost = cost;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public String getAnimUrl() {
		return animUrl;
	}
	
	public void setAnimUrl(String animUrl) {
		this.animUrl = animUrl;
	}
	
	public int compareTime(Gift gift) {
		// Returns 0 for equal sortTime values;
		// sorting sorts ascending by sortTime.
		return gift.getSortTime() > sortTime ? -1 : (gift.getSortTime() == sortTime ? 0 : 1);
	}
	
	@Override
	public boolean equals(Object object) {
		// Classes are matched by simple name, so a Gift and an instance of a subclass are never
		// equal here even with the same id, while two same-named classes from different packages
		// can be.
		if(object == null || !object.getClass().getSimpleName().equals(this.getClass().getSimpleName()))
			return false;
		
		return ((Gift) object).getId() == id;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes.
		return id;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so all reference fields are shared with the original.
		return super.clone();
	}

	public void copyFrom(Gift gift) {
		// Null is ignored; id, sortTime, price, type, order and priority are always overwritten,
		// name and icon only when the source's value is non-empty, and every other field keeps its
		// current value.
		if (gift == null) return;
		this.id = gift.getId();
		if (!TextUtils.isEmpty(gift.getName())) {
			this.name = gift.getName();
		}
		this.sortTime = gift.getSortTime();
		if (!TextUtils.isEmpty(gift.getIcon())) {
			this.icon = gift.getIcon();
		}
		this.price = gift.getPrice();
		this.type = gift.getType();
		this.order = gift.getOrder();
		this.priority = gift.getPriority();
	}

	@Override
	public String toString() {
		return "Gift[id=" + id + ",name=" + name + "]";
	}
}
