/*
 * Keeps a mutable list of items for an Android list adapter and leaves building each row view to
 * subclasses through getItemView, which getView forwards to. updateItems and clearItems change the
 * list without notifying the view, so callers call refresh afterwards to redraw it.
 */
package com.galmeto.meshow.room.UI.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个简单的基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> items = new ArrayList<T>();
	protected LayoutInflater inflater;
	protected Context context;

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public BaseListAdapter(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	public ArrayList<T> getItems() {
		return this.items;
	}

	/**
	 * A null list is ignored even when clean is true, so the old items stay. clean=true replaces
	 * the contents and false appends to them.
	 */
	public void updateItems(List<T> newItems, boolean clean) {
		if (newItems == null)
			return;
		else {
			if (clean)
                items.clear();
			items.addAll(newItems);
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void clearItems() {
		this.items.clear();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		// Positions past the end return null instead of throwing; for example, position 3 with 3
		// items gives null.
		if (items == null || position > items.size() - 1)
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}


}
