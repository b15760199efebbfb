/*
 * Binds room nodes into ranking rows, up to eight, using the same row layout and holder pattern as
 * the member ranking list. Each bind reads the node's avatar, sex, room name, rich level, actor
 * tag and level, medal list and contribution. It then sets each optional icon to visible or gone,
 * because a recycled row keeps the previous node's state.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class DateRoomRankBrAdapter extends BaseListAdapter<RoomNode> {
	
	/**
	 * Passed to ImageLoaderHelper on each avatar load.
	 */
	private Context mContext;

	public DateRoomRankBrAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// The row count never exceeds eight: 20 nodes give 8 rows, 3 give 3, and a null list gives
		// 0.
		return null == items ? 0 : null == items || items.size() < 8 ? items.size() : 8;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		DateRoomRankBrViewHolder mViewHolder;
		// A new row is inflated and tagged with its holder. A recycled row reads the holder back
		// from its tag instead of repeating the view lookups.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.kk_date_room_rank_list_item, parent, false);
			mViewHolder = new DateRoomRankBrViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (DateRoomRankBrViewHolder) convertView.getTag();
		}

		// With a null or empty list, the row is returned as inflated or recycled, with no data
		// bound.
		if (items == null || items.size() <= 0){
			return convertView;
		}

		RoomNode guestInfo = items.get(position);
		final long userId = guestInfo.userId;
		final String avatarUrl = guestInfo.avatar;
		final int gender = guestInfo.sex;
		final String nickname = guestInfo.roomName;
		// A result of -1 means no rich level icon, and rLevelView is then hidden. Any other value
		// is used as the image resource.
		final int richLevelIcon = CommonUtil.scaleDimen(guestInfo.richLevel);
		// The contribution is formatted for display. If the formatted text is empty, the money
		// view shows "0" further down.
		final String moneyCount = CommonUtil.formatNumber(guestInfo.contribution);

		// The avatar is requested at 45 dp, converted to pixels, and the node's sex is passed as
		// the gender.
		ImageLoaderHelper.loadAvatar(mContext, gender, CommonUtil.dpToPx(45.0F), avatarUrl, mViewHolder.avatarView);
		mViewHolder.nameView.setText(nickname);
		loadNobilityIcon(guestInfo, mViewHolder.nobilityIconView);
		// The aLevel icon is shown only when actorTag is 1. When no drawable is found for the
		// level, the view is hidden.
		if (guestInfo.actorTag == 1) {
			final int starId = CommonUtil.scaleDimenAlt(guestInfo.actorLevel);
			if (starId != -1) {
				mViewHolder.aLevelView.setVisibility(View.VISIBLE);
				mViewHolder.aLevelView.setImageResource(starId);
			} else {
				mViewHolder.aLevelView.setVisibility(View.GONE);
			}
		} else {
			mViewHolder.aLevelView.setVisibility(View.GONE);
		}

		if (richLevelIcon != -1) {
			mViewHolder.rLevelView.setVisibility(View.VISIBLE);
			mViewHolder.rLevelView.setImageResource(richLevelIcon);
		} else {
			mViewHolder.rLevelView.setVisibility(View.GONE);
		}

		// Positions 0 to 2 show an image; from position 3 on, the text shows the number counted
		// from one. A value of -1 hides both; a numbered position shows the text again.
		int rankResId = RoomCommonUtils.getRankIconResId(position);
		if (rankResId != -1) {
			if (position < 3) {
				mViewHolder.rankIdxView.setVisibility(View.VISIBLE);
				mViewHolder.rankIdxView.setImageResource(rankResId);
				mViewHolder.rankTextView.setText("");
			} else {
				mViewHolder.rankIdxView.setVisibility(View.GONE);
				mViewHolder.rankTextView.setText(String.valueOf(position + 1));
				mViewHolder.rankTextView.setVisibility(View.VISIBLE);
			}
		} else {
			mViewHolder.rankIdxView.setVisibility(View.GONE);
			mViewHolder.rankTextView.setVisibility(View.GONE);
		}
		// When the formatted text is empty, the view's visibility is left as the previous bind set
		// it.
		if (! TextUtils.isEmpty(moneyCount)) {
			mViewHolder.moneyView.setText(""+moneyCount);
			mViewHolder.moneyView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.moneyView.setText("0");
		}
		return convertView;
	}

	private void loadNobilityIcon(RoomNode roomNode, ImageView nobilityIconView) {
		// Medal type 2 gives the nobility icon, so progress 5 looks up "kk_nobility_icon_lv5". Any
		// exception during the lookup hides the view.
		UserMedal medal = UserMedal.findByMedalType(roomNode.getMedalList(), 2);
		if (medal != null) {
			try {
				int res = ResUtil.getDrawableId("kk_nobility_icon_lv" + medal.getProgress());
				nobilityIconView.setImageResource(res);
				nobilityIconView.setVisibility(View.VISIBLE);
			} catch (Exception ignore) {
				nobilityIconView.setVisibility(View.GONE);
			}
		} else {
			nobilityIconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the row's child views for reuse on every later bind of the same row.
	 */
	static class DateRoomRankBrViewHolder{
		RoundAngleImageView avatarView;
		TextView nameView;
		ImageView rLevelView,aLevelView;
		View itemBgView;
		ImageView rankIdxView;
		TextView moneyView;
		TextView rankTextView;
		View lightBgView;
		ImageView nobilityIconView;
		
		DateRoomRankBrViewHolder(View view){
			avatarView = (RoundAngleImageView) view.findViewById(R.id.avatar);
			nameView = (TextView) view.findViewById(R.id.name);
			rLevelView = (ImageView) view.findViewById(R.id.r_lv);
			aLevelView = (ImageView) view.findViewById(R.id.a_lv);
			itemBgView = view.findViewById(R.id.item_bg);
			lightBgView = view.findViewById(R.id.light_bg);
			rankIdxView = (ImageView) view.findViewById(R.id.rank_idx);
			moneyView = (TextView) view.findViewById(R.id.money_text);
			rankTextView = (TextView) view.findViewById(R.id.txt_rank);
			nobilityIconView = (ImageView) view.findViewById(R.id.kk_rank_nobility_icon);
		}
	}

}
