/*
 * Lists packages built by joining the profile's download tasks with the config bundle's menu
 * sections. Each row shows a value, a price note, a charge button and a nested horizontal gift
 * list. The constructor runs pairPackages once. It matches each task to the first section whose
 * pageSize equals the task's tagId, then sorts the entries by section total, largest first.
 * getView fills a row from its entry, disables the button when the task's count is 1, and hands
 * the section's items to that row's own PackageGiftAdapter.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.j.SectionInfo;
import com.galmeto.kkcommon.j.TagInfo;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter
{
	Context context;
	private LayoutInflater	inflater;
	private List<PackageEntry> packages;
	View.OnClickListener clickListener;
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
	public PackageAdapter(Context context)
	{
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		List<TagInfo> tasks = CommonSettings.getInstance().getDownloadTasks();
		MeshowConfig config = ConfigHolder.getInstance().getConfig();
		ConfigBundle b = config.getConfigData();
		// If either source is null, packages stays null.
		if (tasks != null && b != null)
		{
			
			List<SectionInfo> infos = b.getMenuList();
			packages = pairPackages(tasks, infos);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PackageViewHolder holder;
		if (convertView == null)
		{
			holder = new PackageViewHolder();
			convertView = inflater.inflate(R.layout.kk_charge_package_item, parent, false);
			holder.valueText = (TextView) convertView.findViewById(R.id.package_value);
			holder.infoText = (TextView) convertView.findViewById(R.id.package_info);
			holder.chargeButton = (TextView) convertView.findViewById(R.id.charge_btn);

			// Attached only when a row is inflated, so setClickListener must come first for the
			// listener to reach a row.
			holder.chargeButton.setOnClickListener(clickListener);
			holder.giftList = (HorizontalListView) convertView.findViewById(R.id.gift_list);
			// Each inflated row owns one gift adapter, which is refilled every time the row is
			// rebound.
			holder.giftAdapter = new PackageGiftAdapter(context);
			holder.giftList.setAdapter(holder.giftAdapter);
			
			convertView.setTag(holder);
		} else
		{
			holder = (PackageViewHolder) convertView.getTag();
		}
		PackageEntry item = packages.get(position);
		if (null != item)
		{
			// The total is shown in units of ten thousand using integer division, e.g. 35000 shows
			// as 3.
			holder.valueText.setText(context.getString(R.string.kk_price_w, String.valueOf(item.price.total / 10000)));
			holder.infoText.setText(context.getString(R.string.kk_package_item_price, String.valueOf(item.price.pageIndex)));
			if (item.tag.count == 1)
			{
				holder.chargeButton.setText(R.string.kk_given_money);
				holder.chargeButton.setEnabled(false);
			} else
			{
				holder.chargeButton.setText(R.string.kk_give_money);
				holder.chargeButton.setEnabled(true);
			}
			// The button tag carries the section's pageIndex, the same value shown in the info
			// text.
			holder.chargeButton.setTag(item.price.pageIndex);
			holder.giftAdapter.setGifts(item.price.items);
		}
		return convertView;
	}

	// Pairs each tag with its section and keeps the result sorted by total, largest first.
	private List<PackageEntry> pairPackages(List<TagInfo> tasks, List<SectionInfo> infos)
	{
		// Returns null when no sections are loaded, which leaves packages null.
		if (infos == null) return null;
		List<PackageEntry> list = new ArrayList<PackageAdapter.PackageEntry>();
		for(TagInfo task : tasks)
		{
			PackageEntry e = new PackageEntry();
			e.tag = task;
			for(SectionInfo info : infos)
			{
				// A task with no matching section keeps a null price and is left out of the list.
				if (info.pageSize == task.tagId)
				{
					e.price = info;
					break;
				}
			}
			if (e.price != null)
			{
				int size = list.size();
				boolean inserted = false;
				for(int i=0; i<size; i++)
				{
					// The entry goes before the first entry with a strictly smaller total, so
					// equal totals keep arrival order; e.g. for 500, 300, a new 300 lands after
					// the old 300.
					if (list.get(i).price.total >= e.price.total)
						continue;
					else
					{
						inserted = true;
						list.add(i, e);
						break;
					}
				}
				// Appends when no smaller total exists, which includes the first entry added to an
				// empty list.
				if (!inserted)
					list.add(e);
			}
		}
		return list;
	}

	@Override
	public int getCount()
	{
		return packages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return packages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

    static class PackageViewHolder
    {
		TextView valueText;
		TextView infoText;
		HorizontalListView giftList;
		TextView chargeButton;
		PackageGiftAdapter giftAdapter;
	}

	/**
	 * Pairs a download task with its matching section; every entry in the built list has a
	 * non-null price.
	 */
	static class PackageEntry
	{
		TagInfo tag;
		SectionInfo price;
	}
}
