/*
 * Binds a list of RoomNode entries into ranked rows that show an avatar, name, nobility and level
 * icons, a rank marker and a contribution. setRankList copies the given list and stores its size
 * in count, which getCount returns; clear and onEnd reset both values. As a StateListener,
 * onCancel only redraws, while onEnd drops the context and the list. Taps on a row reach the
 * RankClickListener only when the adapter was built with click mode 1.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RankAdapter extends BaseAdapter implements StateListener {

	private final String TAG = RankAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<RoomNode> rankList;
	/**
	 * Kept equal to rankList's size by setRankList, clear and onEnd. getCount returns this value
	 * instead of asking the list.
	 */
	private int count;

	private GiftBundle host;

	/**
	 * Color 0 is fully transparent; it is used as the row background when taps are disabled.
	 */
	private Drawable placeholder;

	private RankClickListener listener;

	/**
	 * Only the value 1 enables row taps. Any other value disables the row and gives it a
	 * transparent background.
	 */
	private int clickMode;

	public RankAdapter(Context context, GiftBundle host, int clickMode) {
		this.context = context;
		this.rankList = new ArrayList<RoomNode>();
		this.host = host;
		placeholder = new ColorDrawable(0);
		this.clickMode=clickMode;
	}

	/**
	 * Passing null throws a NullPointerException. The entries are copied into the adapter's own
	 * list, so later changes to the caller's list do not reach the rows until the next call. After
	 * onEnd, rankList is null, so the copy is skipped and only the redraw runs.
	 */
	public void setRankList(List<RoomNode> list) {
		if (list == null) {
			throw new NullPointerException("can not add null rank list");
		}

		if (null != rankList) {
			rankList.clear();
			DebugLog.info(TAG, "addList.size=" + list.size());
			rankList.addAll(list);
			count = rankList.size();
		}
		notifyDataSetChanged();
	}

	public void setListener(RankClickListener listener){
		this.listener = listener;
	}


	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Once onEnd has set rankList to null, this does nothing, not even a redraw.
	 */
	public void clear() {
		if (null != rankList) {
			count = 0;
			rankList.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RankItemViewHolder vh;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_rank_list_item, parent, false);
			vh = new RankItemViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (RankItemViewHolder) convertView.getTag();
		}

		if (null != rankList) {
			// position is bounded by getCount, which equals rankList's size after setRankList or
			// clear.
			RoomNode node = rankList.get(position);
			setNobilityIcon(node, vh.nobilityIcon);
			int resId;
			// A sex of 1 picks the male default avatar; every other value picks the female one.
			if (node.sex == 1) {
				resId = ResUtil.getDrawableId("kk_head_avatar_men");
			} else {
				resId = ResUtil.getDrawableId("kk_head_avatar_women");
			}

			if (TextUtils.isEmpty(node.avatar)) {
				Glide.with( context.getApplicationContext()).load(Integer.valueOf(resId)).asBitmap().into(vh.avatar);
			} else {
				RoundAngleImageView _previewImg = vh.avatar;
                // The image is requested at 45dp square in pixels, so a density of 2.0 gives 90 by
                // 90. The gender default is shown as the placeholder and on error.
                Glide.with( context.getApplicationContext()).load(node.avatar).centerCrop().dontAnimate().placeholder(resId).error(resId).override(
                        (int)(AppConfig.density * 45), (int)(AppConfig.density * 45)).into(_previewImg);
			}
			
			 vh.nameText.setVisibility(View.VISIBLE);
			 vh.rLevelIcon.setVisibility(View.VISIBLE);
			 vh.moneyText.setVisibility(View.VISIBLE);
			 
			 // String concatenation turns a null roomName into the text "null".
			 vh.nameText.setText(""+ node.roomName);
			 
			 int rIconId =  CommonUtil.scaleDimen(node.richLevel);
			 // A result of -1 from scaleDimen means there is no level icon, so the icon is hidden.
			 if(rIconId != -1) {
				 vh.rLevelIcon.setVisibility(View.VISIBLE);
				 vh.rLevelIcon.setImageResource(rIconId);
			 } else {
				 vh.rLevelIcon.setVisibility(View.GONE);
			 }

             // A result of -1 hides both rank markers. Rows 0 to 2 show the icon with empty text,
             // and later rows show the one-based number, so position 3 shows "4".
             final int resId1 = RoomCommonUtils.getRankIconResId(position);
             if (resId1!=-1){
                 if (position<3){
                     vh.rankIcon.setVisibility(View.VISIBLE);
                     vh.rankIcon.setImageResource(resId1);
                     vh.rankText.setText("");
                 }else {
                     vh.rankIcon.setVisibility(View.GONE);
                     vh.rankText.setVisibility(View.VISIBLE);
                     vh.rankText.setText(String.valueOf(position+1));
                 }
            }else {
                 vh.rankIcon.setVisibility(View.GONE);
                 vh.rankText.setVisibility(View.GONE);
             }

			 // A contribution of zero or less shows "0" instead of a formatted number.
			 if (node.contribution > 0) {
				 vh.moneyText.setText(CommonUtil.formatNumber(node.contribution));
				 vh.moneyText.setVisibility(View.VISIBLE);
			 } else {
				 vh.moneyText.setText("0");
			 }

            // In click mode 1 a tap is ignored when no listener is set or after onEnd. The tap
            // reads rankList again at the moment of the
            // click, not the node bound here. Other modes do not remove an earlier listener from a
            // recycled view.
            if (clickMode == 1) {
                vh.itemBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebugLog.debug(TAG,"onClcik");
                        if (listener == null || rankList == null) {
                            return;
                        }
                        listener.onRankClick(rankList.get(position).userId);
                        StatRemark.insertPage(context, "15", "30704");
                    }
                });
            }else {
                // The row's background is made transparent and the row is disabled.
                vh.itemBg.setBackgroundDrawable(placeholder);
                vh.itemBg.setEnabled(false);
            }
		}

		return convertView;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onCancel() {
		// Only redraws; the list and count are left unchanged.
		notifyDataSetChanged();
	}

	@Override
	public void onEnd() {
		// Releases the context and the list. Setting count to 0 makes getCount report no rows
		// afterwards.
		context = null;
		count = 0;
		if (null != rankList) 
			rankList.clear();
		rankList = null;
	}

	/**
	 * Finds the medal of type 2 in the node's medal list and shows the drawable whose name ends in
	 * that medal's progress, so progress 3 gives kk_nobility_icon_lv3. With no such medal the icon
	 * is hidden. Any exception from the lookup is caught.
	 */
	private void setNobilityIcon(RoomNode info, ImageView icon) {
		UserMedal medal = UserMedal.findByMedalType(info.getMedalList(), 2);
		if (medal != null) {
			try {
				icon.setImageResource(ResUtil.getDrawableId("kk_nobility_icon_lv" + medal.getProgress()));
				icon.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
			}
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	static class RankItemViewHolder {
		RoundAngleImageView avatar;
		TextView nameText;
		ImageView rLevelIcon;
		View itemBg;
		ImageView rankIcon;
		TextView moneyText;
		TextView rankText;
		TextView bangName;
		TextView bangMoney;
		LinearLayout bangLayout;
		ImageView nobilityIcon;

		/**
		 * Looks up each child view once for each inflated row.
		 */
		RankItemViewHolder(View view) {
			avatar = (RoundAngleImageView) view.findViewById(R.id.avatar);
			nameText = (TextView) view.findViewById(R.id.name);
			rLevelIcon = (ImageView) view.findViewById(R.id.r_lv);
			itemBg = view.findViewById(R.id.item_bg);
			rankIcon = (ImageView) view.findViewById(R.id.rank_idx);
			moneyText = (TextView) view.findViewById(R.id.money_text);
			rankText = (TextView) view.findViewById(R.id.txt_rank);
			bangName = (TextView) view.findViewById(R.id.kk_room_rank_bang_list_name);
			bangMoney = (TextView) view.findViewById(R.id.kk_room_rank_bang_list_money);
			bangLayout = (LinearLayout) view.findViewById(R.id.kk_room_rank_bang_list_ll);
			nobilityIcon = (ImageView) view.findViewById(R.id.kk_rank_nobility_icon);
		}
	}
	/**
	 * Called with the userId of the tapped row.
	 */
	public interface RankClickListener{
		void onRankClick(long userId);
	}
}
