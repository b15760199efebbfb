/*
 * Supplies a popup listing received gift records, showing an empty-state layout when there are
 * none. New lists arrive through setGiftList, which swaps the list and refreshes the adapter
 * inside a runnable posted to a Handler on the context's main looper, so callers need not be on
 * the UI thread. The adapter's getCount decides the empty state on every call and posts the
 * visibility change, so noGiftLayout follows the list size one message later. Each row shows the
 * sender, the count with its unit, the gift name and the relative send time. Rows with a
 * non-negative price also show a total value with its currency.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.model.GiftRecord;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordPopup implements PopupContent {

	private Context context;
	private View popupView;
	private ListView giftListView;
	private View noGiftLayout;
	/**
	 * setGiftList stores the caller's list itself, and release sets this field to null, after
	 * which getCount returns 0.
	 */
	private List<GiftRecord> giftList = new ArrayList<GiftRecord>();
	Handler handler;

	public GiftRecordPopup(Context context){
		this.context = context;
		// Bound to the main looper so every posted runnable touches views on the UI thread,
		// whatever thread calls in.
		handler = new Handler(this.context.getMainLooper());
	}

	@Override
	public boolean isFocusable(){
		return true;
	}

	@Override
	public View createView(){
		popupView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_gift_record_pop, null);
		giftListView = (ListView) popupView.findViewById(R.id.gift_list);
		noGiftLayout = popupView.findViewById(R.id.no_gift_layout);
		giftListView.setAdapter(adapter);
		giftListView.setPadding(0,0, 0, 0);

        return popupView;
	}

	@Override
	public void release() {
		// Dropping the list makes getCount report 0 and show the empty layout on the next refresh.
		if (giftList != null){
			giftList = null;
		}
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getDefaultHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getDefaultWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.kk_black_75);
	}
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftItemHolder itemHolder = null;
			// Same recycling as usual: a fresh row stores its GiftItemHolder as its tag, and a
			// reused row reads it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_gift_record_item, parent, false);
				itemHolder = new GiftItemHolder();
				itemHolder.sendFrom = (TextView) convertView.findViewById(R.id.send_from);
				itemHolder.sendNum = (TextView) convertView.findViewById(R.id.send_num);
				itemHolder.giftName = (TextView) convertView.findViewById(R.id.gift_name);
				itemHolder.timeLabel = (TextView) convertView.findViewById(R.id.time_label);
				itemHolder.xiubiValue = (TextView) convertView.findViewById(R.id.gift_xiubi_value);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (GiftItemHolder) convertView.getTag();
			}
			if (itemHolder != null) {
				GiftRecord gift = giftList.get(position);
				itemHolder.sendFrom.setText(gift.senderName);
				itemHolder.sendNum.setText(gift.count+gift.giftUnit);
				itemHolder.giftName.setText(gift.giftName);
				itemHolder.timeLabel.setText(RoomCommonUtils.formatTimeAgo(context, giftList.get(position).sendTime));
				// Only a negative price hides the value; zero or more shows it.
				if (gift.price < 0){
					itemHolder.xiubiValue.setVisibility(View.GONE);
				} else {
					itemHolder.xiubiValue.setVisibility(View.VISIBLE);
					// The value is count times price, so 5 gifts at 20 pass 100 to formatCoins,
					// with + before it and the currency text from getUnitText after it.
					itemHolder.xiubiValue.setText("+"+ RoomCommonUtils.formatCoins(context,gift.count*gift.price)+ getUnitText(gift.moneyType));
				}
			}

			return convertView;
		}

		// Type 1 maps to kk_diamond, and every other type, including 0 and negatives, falls to
		// default and gets kk_room_money. Each case breaks, so listing default first changes
		// nothing.
		private String getUnitText(int type) {
			String unit ="";
			if (context == null){
				return "";
			}
			switch (type) {
				default:
					unit = context.getResources().getString(R.string.kk_room_money);
					break;
				case 1:
					unit =context.getResources().getString(R.string.kk_diamond);
					break;
			}
			return unit;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// Besides giving the count, this decides the empty state: a null or empty list posts
			// showEmptyView, and any other list posts hideEmptyView.
			if (giftList != null && giftList.size() > 0){
				hideEmptyView();
			}else {
				showEmptyView();
			}

			return giftList== null ? 0 :giftList.size();
		}
	};

	/**
	 * Null is ignored. The swap and the notify happen together inside the posted runnable, so the
	 * adapter never sees the new list before being told of the change.
	 */
	public void  setGiftList(final List<GiftRecord> list){
		if (list != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					giftList = list;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Posted so the visibility change runs on the main thread, even when called from getCount in
	 * the middle of a layout pass.
	 */
	protected void showEmptyView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				noGiftLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void hideEmptyView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				noGiftLayout.setVisibility(View.GONE);
			}
		});
	}

	private class GiftItemHolder{
		TextView sendFrom;
		TextView sendNum;
		TextView giftName;
		TextView timeLabel;
		TextView xiubiValue;
	}
}
