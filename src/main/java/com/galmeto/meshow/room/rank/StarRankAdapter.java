/*
 * Binds each row of a gift week-star list from GiftRankInfo items: a gift icon, the gift name with
 * its weekly ranking, and a count line with coloured numbers. Rows are reused through a ViewHolder
 * kept in the view tag, so each bind resets the icon, the star marker and both texts.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;

public class StarRankAdapter extends BaseListAdapter<GiftRankInfo> {

	public StarRankAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and its holder stored as the tag; a recycled row reuses its
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kk_room_star_rank_item, parent, false);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The remote icon loads only when a gift name exists, sized to 50dp square in pixels with
		// the default drawable as placeholder. Otherwise the default drawable is set directly.
		if (!TextUtils.isEmpty(items.get(position).giftName)) {
			Glide.with(
					context.getApplicationContext())
					.load(items.get(position).androidIcon).asBitmap().placeholder(R.drawable.kk_gift_default)
					.override((int) (50 * AppConfig.density), (int) (50 * AppConfig.density))
					.into(mHolder.giftIcon);
		} else {
			mHolder.giftIcon.setImageResource(R.drawable.kk_gift_default);
		}

		// Every bound row asks a BaseKKRoom context to refresh its layout.
		if(context instanceof BaseKKRoom){
			((BaseKKRoom)context).refreshLayout();
		}
		mHolder.weekStarIcon.setVisibility(View.GONE);
		String strGiftName = "";

		if (!TextUtils.isEmpty(items.get(position).giftName)){
			strGiftName = items.get(position).giftName;
		}

        // A positive ranking appends rank text around the number; zero or less leaves just the
        // name.
        if (items.get(position).ranking > 0) {
            strGiftName = strGiftName + context.getString(R.string.kk_room_week_rank_pre) + items.get(position).ranking + context.getString(R.string.kk_room_week_star_name);
        }
		mHolder.nameText.setText(strGiftName);
		// Cleared first, so a recycled row shows nothing when total is 0.
		mHolder.countText.setText("");

		if (items.get(position).total > 0) {
			if (items.get(position).needMore > 0) {
				String info = String.format(convertView.getResources().getString(R.string.kk_room_week_star_receive_d), "" + items.get(position).total, "" + items.get(position).needMore);
				// Marker positions are found before the '@' characters are removed, then shifted
				// by the number of markers before each: the second moves back 1 and the last moves
				// back 2. For example, "Xx12@, need @5@" gives i = 4, y = 11 and x = 12, which
				// colours 2 to 4 ("12") and 11 to 12 ("5") in "Xx12, need 5".
				int i = info.indexOf("@");
				int y = info.indexOf("@", i + 1) - 1;
				int x = info.lastIndexOf("@") - 2;
				SpannableString spann = new SpannableString(info.replaceAll("@", ""));
				// The colored range always starts at index 2.
				spann.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.kk_number_color3)), 2, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spann.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.kk_number_color3)), y, x, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolder.countText.setText(spann);
			} else {
				String info = String.format(convertView.getResources().getString(R.string.kk_room_week_star_receive), "" + items.get(position).total);
				// There is one span, from 2 to the first marker. No '@' comes before that marker,
				// so its index needs no shift.
				int i = info.indexOf("@");
				SpannableString spann = new SpannableString(info.replaceAll("@", ""));
				spann.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.kk_number_color3)), 2, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mHolder.countText.setText(spann);
			}
		}

		return convertView;
	}

	class ViewHolder {

		ImageView giftIcon;
		ImageView weekStarIcon;
		TextView countText;
		TextView nameText;

		ViewHolder(View convertView) {
			giftIcon = (ImageView) convertView.findViewById(R.id.gift_icon);
			weekStarIcon = (ImageView) convertView.findViewById(R.id.gift_week_star);
			countText = (TextView) convertView.findViewById(R.id.gift_count_need);
			nameText = (TextView) convertView.findViewById(R.id.gift_name_rank);
		}
	}
}
