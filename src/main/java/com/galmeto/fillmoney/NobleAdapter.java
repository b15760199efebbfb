/*
 * Supplies list rows for account entries read from the shared config bundle. Each row shows an
 * avatar, a line with level and nickname, and a charge button. The constructor copies the bundle's
 * tab list in reverse order and picks the profile's first medal of type 2. getView compares that
 * medal's progress with each entry's sex field to decide whether the button is enabled. The click
 * listener is attached only when a row is first inflated, and each button's tag carries the
 * entry's userLevel.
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
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.j.AccountInfo;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;

public class NobleAdapter extends BaseAdapter
{
	Context context;
	ArrayList<AccountInfo> items;
	View.OnClickListener clickListener;
	private LayoutInflater	inflater;

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    
    /**
     * First profile medal with type 2, or null when there is none or the profile has no medal
     * list; null leaves every charge button enabled.
     */
    UserMedal medal;

    public NobleAdapter(Context c)
	{
		this.context = c;
		inflater = LayoutInflater.from(context);
		ConfigBundle bd = ConfigHolder.getInstance().getConfig().getConfigData();
		// When the bundle is null, items stays null and no medal is looked up.
		if (bd != null)
		{
			ArrayList<AccountInfo> list = bd.getTabList();
			items = new ArrayList<AccountInfo>();
			// shown in reverse order of the config list
			for (int i = list.size() - 1; i >= 0; i--) items.add(list.get(i));
			
	        List<UserMedal> medals = CommonSettings.getInstance().getProfile().getMedals();
	        // With no medal list the constructor returns early, with items already filled and
	        // medal still null.
	        if (medals == null)
	        	return;
	        for (UserMedal m : medals)
	        {
	        	if (m.getMedalType() == 2)
	        	{
	        		medal = m;
	        		break;
	        	}
	        }
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (items.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return (position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Child views are looked up only for new rows; recycled rows reuse the holder stored in
		// their tag, so a listener set after a row is inflated never reaches that row.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.kk_charge_noble_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.noble_icon);
			holder.tip = (TextView) convertView.findViewById(R.id.noble_tip);
			holder.chargeButton = (TextView) convertView.findViewById(R.id.charge_btn);
			if (null != clickListener) holder.chargeButton.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		AccountInfo item = items.get(position);
		if (null != item)
		{
			// Loads the avatar as a bitmap scaled to 45 density pixels per side, e.g. 90 by 90 at
			// density 2.0.
			Glide.with(context).load(item.avatarUrl).asBitmap()
				.override((int)(45 * AppConfig.density), (int)(45 * AppConfig.density))
				.into(holder.icon);
			holder.tip.setText(context.getString(R.string.kk_charge_noble_info,
					String.valueOf(item.userLevel), item.nickname));
			
			// enabled unless the current noble medal already reaches this entry
			boolean enabled = false;
			// With no medal every entry is enabled; otherwise, e.g. progress 3 against sex 5
			// enables the button, and progress 5 or more disables it.
			if (null == medal) enabled = true;
			else if (medal.getProgress() < item.sex) enabled = true;
			holder.chargeButton.setEnabled(enabled);
			// The tag carries userLevel, the only per-row value the shared listener can read from
			// the clicked view.
			holder.chargeButton.setTag(item.userLevel);
			if (enabled)
			{
				holder.chargeButton.setText(R.string.kk_give_money);
			}else
			{
				holder.chargeButton.setText(R.string.kk_given_money);
			}
			
		}
		return convertView;
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView tip;
		TextView chargeButton;
	}
}
