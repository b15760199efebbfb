/*
 * One mutable item type whose public fields cover users, gifts and counts, tickets, cars, lucky
 * ids and medals, each use filling its own subset. The sortKey passed to the only constructor is
 * the sole ordering key: compareTo sorts ascending by it. equals and hashCode read the same set of
 * user, gift, count, time, layout and text fields and ignore the ticket, car, lucky-id and medal
 * fields, so two items can compare as 0 yet be unequal.
 */
package com.galmeto.meshow.room.struct;

public class PropItem implements Comparable {

    public long userId;
    
    public String nickname;
    
    public String avatar;
    
    public int level;
    
    public long roomIdValue;
    
    public int count;
    
    public long giftId;
    
    public long timestamp;
    
    public int totalCount;
    
    public int rank;
    
    public long amount;
    
    public String extra;
    
    public int score;
    
    public long startTime;
    
    public long endTime;
    
    /**
     * Defaults to true, and it takes part in equals and hashCode.
     */
    public boolean visible = true;
    
    public int status;
    
    public int kind;
    
    public int flag;
    
    public int width;
    public int height;
    public int gravity;
    
    /**
     * 排序依据
     */
    public int sortKey;
    public int familyCount;
    public int diffCount;
    public int order;
    public int familyOrder;
    
    public int source;
    public long seq;

    /** id of a ticket kind (1 lucky, 2 gold, 3 silver) */
    public int id;
    public long propId;
    public String name;
    public String image;
    public int price;
    public long leftTime;
    public long carId;
    /** id of the user's car entry */
    public long ucId;
    /** 1 in use, 2 not in use */
    public int useState;
    public boolean canRenew;
    public int ticketId;

    /** lucky id and its kinds */
    public int luckId;
    public int luckIdType;
    public int newIdType;
    public int light;
    public String backIcon;
    public int iconType;
    public boolean reNew;
    public int idState;
    public int remainDays;
    public long renewPrice;
    public int renewTicket;

    /** medal items (sortKey 4), taken from UserMedal */
    public long medalId;
    /** medal kind; 2 is a medal that cannot be taken off, shown as worn */
    public int medalType;
    /** 1 while the medal is worn */
    public int maxLevel;
    
    /**
     * This is the only constructor, so every item carries a sortKey from creation; the field stays
     * public and can still be changed later.
     */
    public PropItem(int sortKey) {
    	this.sortKey = sortKey;
    }
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        // An exact class check, so an instance of a subclass never equals a PropItem, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        PropItem propItem = (PropItem) o;

        if (userId != propItem.userId) return false;
        if (roomIdValue != propItem.roomIdValue) return false;
        if (giftId != propItem.giftId) return false;
        if (timestamp != propItem.timestamp) return false;
        if (level != propItem.level) return false;
        if (count != propItem.count) return false;
        if (totalCount != propItem.totalCount) return false;
        if (diffCount != propItem.diffCount) return false;
        if (familyCount != propItem.familyCount) return false;
        if (familyOrder != propItem.familyOrder) return false;
        if (order != propItem.order) return false;
        if (rank != propItem.rank) return false;
        if (amount != propItem.amount) return false;
        if (score != propItem.score) return false;
        if (startTime != propItem.startTime) return false;
        if (endTime != propItem.endTime) return false;
        if (visible != propItem.visible) return false;
        if (status != propItem.status) return false;
        if (kind != propItem.kind) return false;
        if (flag != propItem.flag) return false;
        if (sortKey != propItem.sortKey) return false;
        if (width != propItem.width) return false;
        if (height != propItem.height) return false;
        if (gravity != propItem.gravity) return false;
        if (seq != propItem.seq) return false;
        if (source != propItem.source) return false;
        // Null-safe string checks: two null nicknames match, but a null and a non-null one do not;
        // avatar and extra follow the same rule.
        if (nickname != null ? !nickname.equals(propItem.nickname) : propItem.nickname != null)
            return false;
        if (avatar != null ? !avatar.equals(propItem.avatar) : propItem.avatar != null)
            return false;
        return extra != null ? extra.equals(propItem.extra) : propItem.extra == null;

	}
	@Override
	public int hashCode() {
		// Each long is folded to an int by XOR of its high and low 32 bits; for example, userId
		// 4294967297 (2^32 + 1) folds to 1 ^ 1 = 0. Each further field is mixed in as result * 31
		// + value over exactly the fields equals checks, so equal items share a hash.
		int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (roomIdValue ^ (roomIdValue >>> 32));
        result = 31 * result + (int) (giftId ^ (giftId >>> 32));
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + count;
        result = 31 * result + totalCount;
        result = 31 * result + diffCount;
        result = 31 * result + familyCount;
        result = 31 * result + familyOrder;
        result = 31 * result + order;
        result = 31 * result + rank;
        result = 31 * result + (int) (amount ^ (amount >>> 32));
        result = 31 * result + score;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + status;
        result = 31 * result + kind;
        result = 31 * result + flag;
        result = 31 * result + sortKey;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + gravity;
        result = 31 * result + (int) (seq ^ (seq >>> 32));
        result = 31 * result + source;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
	}
	
	/**
	 * Compares rather than subtracts, so extreme sortKey values cannot overflow; for example, this
	 * 1 and that 3 returns -1, which puts this first in an ascending sort.
	 */
	public int compareBySortKey(PropItem that) {
		if (this.sortKey > that.sortKey) {
			return 1;
		} else if (this.sortKey < that.sortKey) {
			return -1;
		} else {
			return 0;
		}
	}
	
	@Override
	public int compareTo(Object o) {
		// Casts without a check, so a non-PropItem argument throws ClassCastException and a null
		// one throws NullPointerException in compareBySortKey.
		return compareBySortKey((PropItem)o) ;
	}
}
