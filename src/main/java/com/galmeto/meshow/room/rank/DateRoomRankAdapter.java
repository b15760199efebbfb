/*
 * Binds room members into ranking rows and shows at most the first eight. getItemView reuses each
 * row's view holder, then fills the avatar, nickname, nobility medal icon, noble level icon, rich
 * level icon, rank marker and amount for the member at that position. Every optional icon is set
 * to visible or gone on each bind, because a recycled row keeps whatever state the previous member
 * left on it.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class DateRoomRankAdapter extends BaseListAdapter<RoomMember> {
	
	/**
	 * Passed to ImageLoaderHelper on each avatar load.
	 */
	private Context mContext;

	public DateRoomRankAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// Caps the row count at eight: 12 members give 8 rows, 5 give 5, and a null list gives 0,
		// so the list never asks for a position past the eighth member.
		return null == items ? 0 : null == items || items.size() < 8 ? items.size() : 8;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		DateRoomRankViewHolder mViewHolder;
		// A new row is inflated and its holder is stored as the view tag. A recycled row gets its
		// holder back from the tag, so the holder's lookups run once per inflated row.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.kk_date_room_rank_list_item, parent, false);
			mViewHolder = new DateRoomRankViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (DateRoomRankViewHolder) convertView.getTag();
		}

		if (items.size() <= 0 || items == null){
			return convertView;
		}
		
		RoomMember guestInfo = items.get(position);
		final String avatarUrl = guestInfo.getAvatarUrl();
		final int gender = guestInfo.getGender();
		final String nickname = guestInfo.getNickname();
		// The level lookup returns -1 when there is no icon, and rLevelView is then hidden below.
		final int richLevelIcon = CommonUtil.scaleDimen(guestInfo.getRankLevel());
		final String moneyCount = CommonUtil.formatNumber(guestInfo.getAmount());

		// The avatar is requested at 45 dp, converted to pixels, and the member's gender is passed
		// along.
		ImageLoaderHelper.loadAvatar(mContext, gender, CommonUtil.dpToPx(45.0F), avatarUrl, mViewHolder.avatarView);
		mViewHolder.nameView.setText(nickname);
		loadNobilityIcon(guestInfo, mViewHolder.nobilityIconView);
		// The aLevel icon is shown only for noble type 1, and only when a drawable is found for that type.
		if (guestInfo.getNobleType() == 1) {
			final int starId = CommonUtil.scaleDimenAlt(guestInfo.nobleIcon);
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

		// Positions 0 to 2 show the rank image and clear the text. From position 3 on, the text
		// shows the position counted from one, so position 3 shows "4".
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
			// The rank text is hidden here and shown again when the row is bound to a numbered position.
			mViewHolder.rankTextView.setVisibility(View.GONE);
		}
		// An empty formatted amount shows "0" instead, and that branch leaves the view's
		// visibility unchanged.
		if (! TextUtils.isEmpty(moneyCount)) {
			mViewHolder.moneyView.setText(moneyCount);
			mViewHolder.moneyView.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.moneyView.setText("0");
		}
		return convertView;
	}

	private void loadNobilityIcon(RoomMember guestInfo, ImageView nobilityIconView) {
		// Finds the medal of type 2 among the member's medals. Its progress forms the drawable
		// name, so progress 3 asks for "kk_nobility_icon_lv3". If there is no such medal, the view
		// is hidden.
		UserMedal medal = UserMedal.findByMedalType(guestInfo.getMedals(), 2);
		if (medal != null) {
			// A failed lookup hides the view.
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
	 * Holds the row's child views, looked up once when the row is inflated and reused on every
	 * later bind of that row.
	 */
	static class DateRoomRankViewHolder{
		RoundAngleImageView avatarView;
		TextView nameView;
		ImageView rLevelView,aLevelView;
		View itemBgView;
		ImageView rankIdxView;
		TextView moneyView;
		TextView rankTextView;
		View lightBgView;
		ImageView nobilityIconView;
		
		DateRoomRankViewHolder(View view){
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
