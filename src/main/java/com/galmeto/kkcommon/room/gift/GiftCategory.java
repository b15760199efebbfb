/*
 * Groups gifts under an id, a name and a sortOrder; compareTo orders categories by ascending
 * sortOrder and equals matches on id. Besides plain list handling, it tracks owned items as
 * GiftTask entries. updateGift inserts, recounts or removes an entry by gift id, and hasOwnedGift
 * reports whether the first GiftTask with an id has a positive count.
 */
package com.galmeto.kkcommon.room.gift;

import java.util.ArrayList;

public class GiftCategory implements Comparable{

	protected int id;
	protected String name;
	protected int sortOrder;
	protected ArrayList<Gift> gifts = new ArrayList<Gift>();

	@Override
	public int compareTo(Object object) {
		GiftCategory gift = (GiftCategory) object;
		return compareSort(gift);
	}
	
	public GiftCategory() {
		gifts = new ArrayList<Gift>();
	}
	
	@Override
	public String toString() {
		return "GiftCategory[id=" + id
				+ ",categoryName=" + name
				+ ",giftSize=" + gifts.size()
				+ "]"; 
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Gift> getGifts() {
		return gifts;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public void addGift(Gift gift){
		this.gifts.add(gift);
	}
	
	public void setGifts(ArrayList<Gift> gifts) {
		// Refills the existing list rather than replacing it, so a list returned earlier by
		// getGifts sees the new contents; reset, by contrast, swaps in a fresh list.
		this.gifts.clear();
		this.gifts.addAll(gifts);
	}
	
	public void clearGifts() {
		gifts.clear();
	}
	
	public void updateGift(int giftId, long count, int lastUpdate, String icon) {
		// 把这个道具加到分类里面
		GiftTask gift = new GiftTask();
		gift.setId(giftId);
		gift.setCount(count);
		gift.setIcon(icon);
		gift.setLastUpdate(lastUpdate);
		// The probe GiftTask is added only when contains finds no equal element and count is
		// positive, so a zero count never creates an entry.
		if (!gifts.contains(gift)) {
			if (count > 0)
				gifts.add(gift);
		}
		
		// The scan runs from the end and stops at the first element with this id; a plain Gift
		// there is left unchanged, while a GiftTask is recounted when repeatable or count is
		// positive and removed otherwise, so a non-repeatable task updated with count 0
		// disappears.
		for (int i = gifts.size() - 1; i >= 0; i--) {
			Gift g = gifts.get(i);
			if (g.getId() == giftId) {
				if (g instanceof GiftTask) {
					GiftTask giftTask = (GiftTask)g;
					if (giftTask.isRepeatable() || count > 0) {
						((GiftTask)g).setCount(count);
						// A null icon keeps the current one.
						if(icon!=null)
							g.setIcon(icon);
					}
					else { // 如果已经没有这个道具, 并且不是可以重复用的, 从列表中移除
						gifts.remove(i);
					}
				}
				break;
			}
		}
	}

	public boolean hasOwnedGift(int giftId) {
		for (int i = 0; i < gifts.size(); i++) {
			Gift g = gifts.get(i);
			if (g instanceof GiftTask) {
				GiftTask gift = (GiftTask) g;
				// Only the first GiftTask with this id decides the result; plain Gifts with the
				// same id are passed over.
				if (gift.getId() == giftId) {
					if (gift.getCount() > 0)
						return true;
					else {
						return false;
					}
				}
			}
		}
		return false;
	}
	
	public void reset() {
		name = null;
		if (gifts != null) {
			gifts.clear();
		}
		// After reset, gifts is an empty list so the category can be reused.
		gifts = new ArrayList<Gift>();
		// id keeps its value through reset.
		sortOrder = 1;
	}
	
	public int compareSort(GiftCategory cate){
		// Returns 0 when both categories have the same sortOrder.
		return cate.getSortOrder() > sortOrder ? -1 : (cate.getSortOrder() == sortOrder ? 0 : 1);
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof GiftCategory)
			return ((GiftCategory)object).getId()==id;
		
		return false;
	}
}
