/*
 * Holds a list screen's collections and paging counters together: each set method replaces one
 * collection's contents, and clearAll empties every collection. categories, members and ids keep
 * their own list objects across calls, while counts and labels are swapped for clones of the
 * arguments.
 */
package com.galmeto.kkcommon.struct;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表状态和分页状态.
 */

public class ListState
{
	public List<ChannelItem> categories = new ArrayList<ChannelItem>();
	public List<KeyValuePair> members    = new ArrayList<KeyValuePair>();
	public ArrayList<Integer> ids = new ArrayList<Integer>();
	public SparseArray<String> labels;
	public int       page       = 0;
	public int       pageSize   = 0;
	public int       total      = 0;
	public int		offset 	   = 0;
	public int		limit	   = 0;
	public int       selectedIndex;

	public SparseIntArray counts   = new SparseIntArray();

	public ListState()
	{
		super();
		labels = new SparseArray<String>();
	}

	public void setCategories(List<ChannelItem> categories)
	{
		// clear runs before addAll, so passing this.categories itself leaves it empty, and a null
		// argument throws NullPointerException after the list is already cleared.
		this.categories.clear();
		this.categories.addAll(categories);
	}

	public void setCounts(SparseIntArray counts)
	{
		// The old array is emptied before the field is pointed at a clone, so any other holder of
		// the old array sees it empty; later changes to the argument do not reach this state.
		this.counts.clear();
		this.counts = counts.clone();
	}

	public void setLabels(SparseArray<String> labels)
	{
		this.labels.clear();
		this.labels = labels.clone();
	}
	
	public void setIds(ArrayList<Integer> ids)
	{
		this.ids.clear();
		this.ids.addAll(ids);
	}

	public void setMembers(List<KeyValuePair> members)
	{
		this.members.clear();
		this.members.addAll(members);
	}

	public void clearAll()
	{
		// page, pageSize, total, offset, limit and selectedIndex keep their values here.
		members.clear();
		categories.clear();
		counts.clear();
		ids.clear();
		labels.clear();
	}
}
