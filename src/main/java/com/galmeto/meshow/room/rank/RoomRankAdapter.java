/*
 * Binds room nodes into ranking rows with no cap of its own on the row count. Each bind shows the
 * room name, an avatar loaded through Glide, the rich level icon, a rank image or number, and the
 * formatted contribution. Rows are recycled through a view holder kept in the view tag, so each
 * bind sets the visibility of every optional view.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class RoomRankAdapter extends BaseListAdapter<RoomNode> {

	public RoomRankAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		RoomRankViewHolder mViewHolder;
		// A new row is inflated and tagged with its holder. A recycled row reuses the holder from
		// its tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.kk_room_rank_list_item, parent, false);
			mViewHolder = new RoomRankViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (RoomRankViewHolder) convertView.getTag();
		}

		// With a null list, the row is returned unbound.
		if (null == items) {
			return convertView;
		}
		
		// These views start out visible on each bind. rLevelView may be hidden again below when no
		// level icon exists.
		mViewHolder.nameView.setVisibility(View.VISIBLE);
		mViewHolder.rLevelView.setVisibility(View.VISIBLE);
		mViewHolder.moneyView.setVisibility(View.VISIBLE);
		mViewHolder.nameView.setText(items.get(position).roomName);
		int headIcon ;
		// Sex 1 picks the men default head drawable and any other value picks the women one. That
		// drawable is used when there is no avatar URL, and as the placeholder and error image
		// otherwise.
		if (items.get(position).sex == 1) {
			headIcon = ResUtil.getDrawableId("kk_head_avatar_men");
		}else {
			headIcon = ResUtil.getDrawableId("kk_head_avatar_women");
		}
		if (TextUtils.isEmpty(items.get(position).avatar)) {
			// With no avatar URL, the default head drawable is loaded as a bitmap straight into
			// the avatar view.
			Glide.with(context.getApplicationContext())
					.load(Integer.valueOf(headIcon))
					.asBitmap()
					.into(mViewHolder.avatarView);
		}else {
			// The URL load is centre-cropped and resized to 45 × density pixels per side, so
			// density 3 gives 135 by 135. The default head shows while loading and if the load
			// fails.
			Glide
					.with(context.getApplicationContext())
					.load(items.get(position).avatar)
					.dontAnimate().centerCrop().placeholder(headIcon).error(headIcon).override((int) (45 * AppConfig.density), (int) (45 * AppConfig.density))
					.into(mViewHolder.avatarView);
		}
		final int richLevelIcon = CommonUtil.scaleDimen(items.get(position).richLevel);
		if (richLevelIcon != -1) {
			mViewHolder.rLevelView.setVisibility(View.VISIBLE);
			mViewHolder.rLevelView.setImageResource(richLevelIcon);
		} else {
			mViewHolder.rLevelView.setVisibility(View.GONE);
		}

		// The first three positions show a rank image and later positions the number counted from
		// one. A value of -1 hides both.
		int rankResId = RoomCommonUtils.getRankIconResId(position);
		if (rankResId != -1) {
			if (position < 3) {
				mViewHolder.rankIdxView.setVisibility(View.VISIBLE);
				mViewHolder.rankIdxView.setImageResource(rankResId);
				mViewHolder.rankTextView.setText("");
			} else {
				mViewHolder.rankIdxView.setVisibility(View.GONE);
				mViewHolder.rankTextView.setVisibility(View.VISIBLE);
				mViewHolder.rankTextView.setText(String.valueOf(position + 1));
			}
		} else {
			mViewHolder.rankIdxView.setVisibility(View.GONE);
			mViewHolder.rankTextView.setVisibility(View.GONE);
		}
		// Only a positive contribution is formatted. Zero or a negative value shows "0".
		if (items.get(position).contribution > 0) {
			mViewHolder.moneyView.setText(CommonUtil.formatNumber(items
					.get(position).contribution));
			mViewHolder.moneyView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.moneyView.setText("0");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, looked up once per inflated row.
	 */
	static class RoomRankViewHolder{
		RoundAngleImageView avatarView;
		TextView nameView;
		ImageView rLevelView;
		View itemBgView;
		ImageView rankIdxView;
		TextView moneyView;
		TextView rankTextView;
		
		RoomRankViewHolder(View view){
			avatarView = (RoundAngleImageView) view.findViewById(R.id.avatar);
			nameView = (TextView) view.findViewById(R.id.name);
			rLevelView = (ImageView) view.findViewById(R.id.r_lv);
			itemBgView = view.findViewById(R.id.item_bg);
			rankIdxView = (ImageView) view.findViewById(R.id.rank_idx);
			moneyView = (TextView) view.findViewById(R.id.money_text);
			rankTextView = (TextView) view.findViewById(R.id.txt_rank);
		}
	}

}
