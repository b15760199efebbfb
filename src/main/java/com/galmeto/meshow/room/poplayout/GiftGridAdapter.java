/*
 * Binds a list of gifts to the cells of the gift grid and handles taps on them. getView resets
 * each recycled cell and then draws the thumbnail, corner mark, price, restriction mask and
 * selection highlight, with extra mask, progress ring and red dot states for GiftTask items. A tap
 * either reports the gift to the listener, opens the owner-limit dialog, or stores the gift in
 * GiftState and redraws. The ids of task gifts drawn with a red dot build up in selectedIds, which
 * clearSelection and releaseUnseenSelections use to unset those flags and report them to the
 * scroller listener.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Grid adapter for the gift panel. Each cell shows one gift; task gifts also get a red dot, a mask
 * text and a progress ring. Clicking a cell updates the shared GiftState, so other adapters
 * see the same selection.
 */
public class GiftGridAdapter extends BaseAdapter {
	private final String logTag = GiftGridAdapter.class.getSimpleName();
    Context context;
    private List<Gift> gifts;
	private GiftPopLayout.GiftSelectListener clickListener;
	private GiftScroller.OnRedIconListener scrollerListener;
	private long roomId;
	/**
	 * Ids of task gifts drawn with their red dot since the last clear. addSelectedId keeps the
	 * list free of duplicates.
	 */
	ArrayList<Integer> selectedIds;

	@Override
	public int getCount() {
		return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null rather than throwing, which
		// releaseUnseenSelections relies on when the visible range runs past the last gift.
		return gifts != null
				&& gifts.size() > position ? gifts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return gifts != null
				&& gifts.size() > position ? gifts.get(position).getId() : 0;
	}

	public GiftGridAdapter(Context context) {
		this.context = context;
		gifts = new ArrayList<>();
		selectedIds = new ArrayList<>();
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// Views are inflated and looked up only for a new cell. A recycled cell gets its holder
		// back from the plain tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.kk_room_pop_gift_item, parent, false);
			holder.root = (RelativeLayout) view
					.findViewById(R.id.pop_gift_item_root);
			holder.selectBackground = (RelativeLayout) view.findViewById(R.id.select_img);
			holder.thumbFrame = (FrameLayout) view.findViewById(R.id.gift_thumb_fl);
			holder.thumb = (ImageView) view.findViewById(R.id.gift_thumb);
			holder.thumbCircle = (CircleImageView) view.findViewById(R.id.gift_thumb_circle);
			holder.thumbMask = (ImageView) view.findViewById(R.id.gift_thumb_mask);
			holder.nameText = (TextView) view.findViewById(R.id.gift_name);
			holder.priceText = (TextView) view.findViewById(R.id.gift_price);
			holder.cornerMark = (ImageView) view.findViewById(R.id.gift_corner_mark);
			holder.bangCornerMark = (ImageView) view.findViewById(R.id.bang_corner_mark);
			holder.progressBar = (RoundProgressBar) view.findViewById(R.id.gift_progress);
			holder.circleMaskText = (TextView) view.findViewById(R.id.gift_thumb_circle_mask);
			holder.redIcon = (ImageView)view.findViewById(R.id.red_icon);

			// Every cell shares one listener, which learns the tapped gift from the keyed tag set
			// below.
			view.setOnClickListener(itemClickListener);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		Gift gift = gifts.get(position);
		// The keyed tag is set on every bind because a recycled view may now show a different
		// gift.
		view.setTag(R.string.kk_room_gift_pop_tag, gift);

		// 刷新各种状态
		holder.progressBar.setVisibility(View.GONE);
		// These defaults are reset because a recycled view keeps whatever its previous gift set.
		// The task branches below only switch states on from here.
		holder.thumbCircle.setVisibility(View.GONE);
		holder.thumb.setVisibility(View.VISIBLE);
		holder.circleMaskText.setVisibility(View.GONE);
		view.setClickable(true);
		holder.redIcon.setVisibility(View.GONE);

		if(gifts.get(position) != null && gifts.get(position) instanceof GiftTask){

			GiftTask giftTask = (GiftTask)gifts.get(position);
			// The red dot is drawn and its id is recorded so clearSelection or
			// releaseUnseenSelections can unset it later.
			if(giftTask.isSelected()){
				holder.redIcon.setVisibility(View.VISIBLE);
				addSelectedId(giftTask.getId());
			} else {
				holder.redIcon.setVisibility(View.GONE);
			}

			// A task with no sends left is masked and cannot be tapped, except in free gift mode.
			if(giftTask.getCount() == 0){
				if(!AppSettings.getInstance().isFreeGiftMode()){
					view.setClickable(false);
					holder.circleMaskText.setVisibility(View.VISIBLE);
				} else {
					view.setClickable(true);
					holder.circleMaskText.setVisibility(View.GONE);
				}
				// For example, 3 plays out of a maximum of 3 gives the exhausted text. 0 of 0
				// fails the second test and falls through to the remaining-seconds text or to
				// empty text.
				if(giftTask.getPlayedCount() == giftTask.getMaxCount()
						&& giftTask.getPlayedCount() > 0){
					holder.circleMaskText.setText(context.getString(R.string.kk_room_gift_activity_null));
				} else if(giftTask.getRemainingSeconds() > 0){
					//主页面剩余时间
					holder.circleMaskText.setText(context.getString(R.string.kk_room_gift_activity_last_time, String.valueOf(giftTask.getRemainingSeconds())));
				} else {
					holder.circleMaskText.setText("");
				}
			} else {
				view.setClickable(true);
				holder.circleMaskText.setVisibility(View.GONE);
			}

			//活动进度条
			if( giftTask.getPlayedCount() < giftTask.getMaxCount()
					&& giftTask.getCount() < giftTask.getMaxRuns()
					&& giftTask.isRepeatable()
					&& !AppSettings.getInstance().isFreeGiftMode()){
				// The ring shows only while plays and runs remain, the task repeats and free mode
				// is off. The progress value is cast to int for the bar.
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int)( giftTask.getProgress() ));

			}

			//免费
			if(giftTask.isRepeatable()
					&& giftTask.getDuration() == 0
					&& giftTask.getMaxCount() == 0
					&& giftTask.getCount() == 0
					&& !TextUtils.isEmpty(giftTask.getKey())){
				// This is the same test the click listener uses to route a tap to
				// onStockGiftSelected. It runs last, so it overrides the earlier branches: the
				// cell is made clickable again and the ring is hidden.
				if(!AppSettings.getInstance().isFreeGiftMode()){
					holder.circleMaskText.setVisibility(View.VISIBLE);
					holder.circleMaskText.setText("");
				}
				view.setClickable(true);
				holder.progressBar.setVisibility(View.GONE);
			}
		}

		String thumbUrl = GiftManager.getInstance().getIconUrl(gift.getId());
		DebugLog.info(logTag, "thumbUrl=" + thumbUrl);
		// When a mask or ring is visible, the thumbnail moves to the circular view so they overlay
		// a round image. Both branches use the same placeholder and error drawable.
		if(holder.circleMaskText.getVisibility() == View.VISIBLE || holder.progressBar.getVisibility() == View.VISIBLE){
			holder.thumbCircle.setVisibility(View.VISIBLE);
			holder.thumb.setVisibility(View.GONE);
			Glide.with(context).load(thumbUrl).asBitmap()
					.placeholder(R.drawable.kk_combo_default_gift)
					.error(R.drawable.kk_combo_default_gift)
					.into(holder.thumbCircle);
		} else {
			holder.thumbCircle.setVisibility(View.GONE);
			holder.thumb.setVisibility(View.VISIBLE);
			Glide.with(context).load(thumbUrl).asBitmap()
					.placeholder(R.drawable.kk_combo_default_gift)
					.error(R.drawable.kk_combo_default_gift)
					.into(holder.thumb);
		}


		// 先使用新的特效角标
		String effectIconUrl = null;
		// A corner mark is shown only for a nonzero id that GiftManager knows about. Bang
		// gifts use their own corner view.
		if (gift.getCornerMarkId() != 0 && GiftManager.getInstance().getMarkIcon(gift.getCornerMarkId()) != null) {
			effectIconUrl = GiftManager.getInstance().getMarkIcon(gift.getCornerMarkId());
		}

		// When no mark icon is found, both corner views are hidden so a recycled cell drops its
		// old mark.
		if (effectIconUrl != null) {
			holder.cornerMark.setVisibility(View.GONE);
			holder.bangCornerMark.setVisibility(View.GONE);
			if (gift.isBang()) {
				holder.bangCornerMark.setVisibility(View.VISIBLE);
				Glide.with(context).load(effectIconUrl).asBitmap().into(holder.bangCornerMark);
			} else {
				holder.cornerMark.setVisibility(View.VISIBLE);
				Glide.with(context).load(effectIconUrl).asBitmap().into(holder.cornerMark);
			}
		} else {
			holder.cornerMark.setVisibility(View.GONE);
			holder.bangCornerMark.setVisibility(View.GONE);

		}
		holder.nameText.setText(gift.getName());

		int owner = gift.getBelong();
		// A positive owner that RoomCommonUtils reports as limited covers the thumbnail with the
		// mask. That mask also blocks the selection highlight below.
		if(owner > 0 && RoomCommonUtils.isETagLimited(owner)){
			holder.thumbMask.setVisibility(View.VISIBLE);
		} else {
			holder.thumbMask.setVisibility(View.GONE);
		}

		//设置价格以及选择状态
		if(gift instanceof GiftTask){
			holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
			// A repeatable task shows the free label in free gift mode. Any other task shows the
			// label followed by its remaining count, e.g. count 5 appends "5".
			if(AppSettings.getInstance().isFreeGiftMode() && ((GiftTask)gift).isRepeatable()) {
				// 新任务+免费
				holder.priceText.setText(context.getString(R.string.kk_room_gift_free));
			} else {
				// 新任务剩余次数
				holder.priceText.setText(context.getString(R.string.kk_send_gift_num) + ((GiftTask) gift).getCount());
			}

		}else{
			holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
			holder.priceText.setText(formatPrice(gift.getPriceType(), gift.getPrice()));

		}

		// The highlight needs the gift to be GiftState's current selection and the mask not to be
		// shown, so a restricted gift is never drawn as selected.
		if (gift.equals(GiftState.getInstance().current) && !holder.thumbMask.isShown()) {
			holder.selectBackground.setBackgroundResource(R.drawable.kk_room_pop_gift_select_bg);
			holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
			holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
		} else {
			holder.selectBackground.setBackgroundResource(R.color.transparent);
			if(gift instanceof GiftTask){
				holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
			} else {
				holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
			}
			holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
		}
		view.setFocusable(true);
		return view;
	}

	/**
	 * The linear scan keeps ids unique, because getView runs on every redraw and would otherwise
	 * add the same id again.
	 */
	private void addSelectedId(int id){
		boolean isOldTask = false;
		for(int oldId:selectedIds){
			if(oldId == id){
				isOldTask = true;
			}
		}

		if(!isOldTask){
			selectedIds.add(id);
		}
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DebugLog.info(logTag, "onClick");
			Gift tag = (Gift) v.getTag(R.string.kk_room_gift_pop_tag);

			// Quantities 0 and 1 notify the listener. Quantity 1 stops there and does not change the
			// shared selection.
			if(tag != null && (tag.getQuantity() == 0 || tag.getQuantity() == 1)){
				if(clickListener != null){
					clickListener.onGiftSelected(tag);
				}
				if(tag.getQuantity() == 1){
					return;
				}
			}

			// A stock task goes to its own callback and leaves the shared selection unchanged.
			if(tag != null && tag instanceof GiftTask){
				GiftTask giftTask = (GiftTask)tag;
				if(giftTask.isRepeatable()
						&& giftTask.getDuration() == 0
						&& giftTask.getMaxCount() == 0
						&& giftTask.getCount() == 0
						&& !TextUtils.isEmpty(giftTask.getKey())){
					clickListener.onStockGiftSelected(giftTask);
					return;
				}
			}


			DebugLog.info(logTag, "onClick:" + tag);
			int owner = tag.getBelong();
			DebugLog.info(logTag, "belong = " + owner);
			// A restricted owner is handed off to RoomCommonUtils and the selection stays as it was.
			// Otherwise the new selection is stored and all cells redraw so the old one is
			// cleared.
			if (owner > 0 && RoomCommonUtils.isETagLimited(owner)) {
				RoomCommonUtils.createGiftLimitDialog(context, owner, roomId);
				DebugLog.info(logTag, "return");
			} else {
				GiftState.getInstance().current = tag;
				GiftGridAdapter.this.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Holds one inflated cell's child views so getView looks them up only once per cell.
	 */
	static class ViewHolder {
		RelativeLayout root;
		RelativeLayout selectBackground;
		FrameLayout thumbFrame;
		ImageView thumb;
		CircleImageView thumbCircle;
		TextView nameText;
		TextView priceText;
		ImageView cornerMark;
		ImageView bangCornerMark;
		RoundProgressBar progressBar;
		TextView circleMaskText;
		ImageView thumbMask;
		ImageView redIcon;
	}

	public void setGiftClickListener(GiftPopLayout.GiftSelectListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setScrollerListener(GiftScroller.OnRedIconListener scrollerListener) {
		this.scrollerListener = scrollerListener;
	}

	/**
	 * The items are copied into the adapter's own list, replacing the old ones. roomId is kept for
	 * the limit dialog opened on tap.
	 */
	public void setGifts(ArrayList<Gift> gifts, long roomId) {
		this.gifts.clear();
		this.gifts.addAll(gifts);
		this.roomId = roomId;
		notifyDataSetChanged();
	}

	/**
	 * Unsets the selected flag on every task gift whose id was recorded and reports those ids to
	 * the scroller. It then empties the record.
	 */
	public void clearSelection() {
		boolean allRead = true;
		if(selectedIds.size() > 0){
		 	for(Gift gift:gifts){
				if(gift instanceof GiftTask){

					for(int selectedId:selectedIds){
						if(gift.getId() == selectedId){
							gift.setSelected(false);
							break;
						}
					}

					// allRead stays true only if no task gift is still selected after the
					// unsetting. With nothing recorded it also stays true, so onRedIconsCleared
					// still fires when a listener is set.
					if(gift.isSelected()){
						allRead = false;
					}
				}
			}

			if(scrollerListener != null){
				scrollerListener.onRedIconsAdded(selectedIds);
			}
		}

		selectedIds.clear();


		if(allRead && scrollerListener != null){
			scrollerListener.onRedIconsCleared();
		}
	}

	/**
	 * Drops recorded ids whose gift is not a task within positions first to first + visibleCount -
	 * 1. For example, first 4 and count 8 check positions 4 to 11.
	 */
	public void releaseUnseenSelections(int first, int visibleCount){
		ArrayList<Integer> unseenIds = new ArrayList<>();
		int firstIndex = first;
		int lastIndex = first + visibleCount - 1;
		// The loop runs backwards so remove(i) only shifts entries that were already checked.
		for(int i=selectedIds.size()-1; i>=0; i--){
			int selectedId = selectedIds.get(i);
			boolean selected = false;
			for(int j=firstIndex; j<=lastIndex; j++){
				Gift gift = (Gift)getItem(j);
				if(gift instanceof GiftTask){
					if(gift.getId() == selectedId){
						selected = true;
					}
				}
			}

			// An id outside the visible range loses its record and its gift's selected flag, and
			// is collected for the listener.
			if(!selected){
				//当前没选择过，则删除选择记录
				selectedIds.remove(i);
				unseenIds.add(selectedId);
				Gift unseenGift = findGiftById(selectedId);
				if(unseenGift != null)
					unseenGift.setSelected(false);
			}
		}

		// Without a scroller listener the records and flags are still dropped, but no redraw is
		// requested.
		if(scrollerListener != null){
			if(unseenIds.size()>0){
				scrollerListener.onRedIconsAdded(unseenIds);
				notifyDataSetChanged();
			}

			if(selectedIds.size() == 0){
				scrollerListener.onRedIconsCleared();
			}
		}
	}

	/**
	 * Returns the first gift with this id, or null if none matches.
	 */
	Gift findGiftById(int id){
		for(Gift gift:gifts){
			if(gift.getId() == id){
				return gift;
			}
		}

		return null;
	}

	@SuppressLint("StringFormatMatches")
	String formatPrice(int priceKind, long price) {
		int unitOneId = R.string.kk_gift_price;
		int unitTenThousandId = R.string.kk_gift_price_w;
		if (priceKind == 2) {//价格类型为钻石
			unitOneId = R.string.kk_gift_diamond_price;
			unitTenThousandId = R.string.kk_gift_diamond_price_w;
		}
		if (price >= 10000) {
			// An exact multiple prints as a whole number, e.g. 30000 gives "3".
			if (price % 10000 == 0) {
				return context.getString(unitTenThousandId, String.valueOf(price / 10000));
			} else {
				// This one price skips rounding and keeps both decimals: 131400 / 10000f prints
				// "13.14".
				if(price == 131400)
				{
					return context.getString(unitTenThousandId, String.valueOf(price / 10000f));
				}
				// 四舍五入到十分位
				String priceString = String.format(Locale.US, "%.1f", price / 10000f);
				// 末位是零则舍弃
				float valueInWan = Float.parseFloat(priceString);
				// A whole value prints as "13", not "13.0".
				if(valueInWan == (int)valueInWan) {
					return context.getString(unitTenThousandId, String.valueOf((int)valueInWan));
				}
				else {
					// Otherwise the value is rounded to one decimal. For example, 125000 gives
					// "12.5", while 129990 rounds to "13.0" and is printed as "13" by the branch
					// above.
					return context.getString(unitTenThousandId, priceString);
				}
			}
		} else {
			// Below ten thousand the raw number is used, e.g. 520 gives "520".
			return context.getString(unitOneId, String.valueOf(price));
		}
	}
}
