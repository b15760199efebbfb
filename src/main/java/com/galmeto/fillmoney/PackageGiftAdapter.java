/*
 * Backs the horizontal gift list inside each package row, showing a number, a unit text and a
 * thumbnail for each item. setGifts copies the given items into this adapter's own list, so later
 * changes to the caller's list do not show here.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.j.ItemInfo;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;

public class PackageGiftAdapter extends BaseAdapter
{
	Context context;
	private LayoutInflater	inflater;
	/**
	 * Starts empty so getCount returns 0 before setGifts is first called.
	 */
	List<ItemInfo> gifts = new ArrayList<ItemInfo>();

	public PackageGiftAdapter(Context c)
	{
		super();
		this.context = c;
		inflater = LayoutInflater.from(context);
	}

	public void setGifts(List<ItemInfo> list)
	{
		gifts.clear();
		// The old contents are cleared first, so a null argument throws after the list is already
		// empty.
		gifts.addAll(list);
	}
	
	@Override
	public int getCount()
	{
		return gifts.size();
	}

	@Override
	public Object getItem(int position)
	{
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GiftViewHolder holder;
		if (convertView == null)
		{
			holder = new GiftViewHolder();
			convertView = inflater.inflate(R.layout.kk_package_gift_subitem, parent, false);
			holder.num = (TextView) convertView.findViewById(R.id.gift_num);
			holder.unit = (TextView) convertView.findViewById(R.id.gift_unit);
			holder.thumb = (ImageView) convertView.findViewById(R.id.gift_thumb);
			
			convertView.setTag(holder);
		} else
		{
			holder = (GiftViewHolder) convertView.getTag();
		}
		ItemInfo item = gifts.get(position);
		if (null != item)
		{
			// The number column shows the item's price and the unit column shows its link text.
			holder.num.setText(String.valueOf(item.price));
			holder.unit.setText(item.link);
			
			// The thumbnail is loaded as a bitmap scaled to 45 density pixels per side.
			Glide.with(context).load(item.iconUrl).asBitmap()
				.override((int)(45 * AppConfig.density), (int)(45 * AppConfig.density))
				.into(holder.thumb);
		}
		return convertView;
	}

	static class GiftViewHolder
	{
		TextView num;
		TextView unit;
		ImageView thumb;
	}

}
