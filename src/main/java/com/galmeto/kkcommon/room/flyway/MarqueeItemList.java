/*
 * Ordered list of marquee items, reachable as a lazily created shared instance or as separate
 * instances, since the constructor is public. Callers append items, sort them by priority, visit
 * them, and take them from the front.
 */
package com.galmeto.kkcommon.room.flyway;

import java.util.ArrayList;
import java.util.Collections;

public class MarqueeItemList
{
	static MarqueeItemList instance;
	
	private ArrayList<MarqueeItem> items;

	/**
	 * Double-checked creation builds the shared instance only once.
	 */
	public static MarqueeItemList getInstance()
	{
		if(instance == null)
		{
			synchronized (MarqueeItemList.class)
			{
				if(instance == null)
				{
					instance = new MarqueeItemList();
				}
			}
		}
		return instance;
	}
	
	public MarqueeItemList()
	{
		items = new ArrayList<MarqueeItem>();
	}

	public void add(MarqueeItem item)
	{
		items.add(item);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when empty, whereas removeFirst returns null instead.
	 */
	public MarqueeItem first()
	{
		return items.get(0);
	}
	
	public MarqueeItem removeFirst()
	{
		if(items.size() > 0)
		{
			return items.remove(0);
		}else
		{
			return null;
		}
	}
	
	/**
	 * The visitor must not add or remove items, or the ArrayList iterator throws
	 * ConcurrentModificationException.
	 */
	public void forEachItem(ItemVisitor visitor)
	{
		for (MarqueeItem item : items)
		{
			visitor.visit(item);
		}
	}

	public void sort()
	{
		//根据优先级排序，同优先级保持原有顺序
		Collections.sort(items);
	}

	/**
	 * Returns the backing list itself, so changes made through it change this list.
	 */
	public ArrayList<MarqueeItem> getItems()
	{
		return items;
	}
	
	public void clear()
	{
		items.clear();
	}
	
	public int size()
	{
		return items.size();
	}
	
	interface ItemVisitor
	{
		void visit(MarqueeItem item);
	}
	

}
