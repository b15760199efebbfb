/*
 * Builds a bid entry popup for the current sponsor returned by DateSponsorHelper. It shows the
 * sponsor's createTime as the current price and pre-fills the input with createTime plus one
 * updateTime3 step. The user can change the value with the minus and plus buttons or by typing. A
 * text watcher enables minus and confirm only while the typed value is above createTime, and
 * confirm passes the sponsorId and the parsed value to the BidConfirmListener. createView must run
 * before setKeyboardHeight or hideKeyboard, because it binds the views they use.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSponsorHelper;

public class BidInputPopup implements PopupContent {
	private Context context;
	private RoomPopper popper;
	private TextView keyboardView;
	private TextView minusButton;
	private TextView plusButton;
	private TextView currentPriceText;
	private EditText editText;
	private View confirmButton;
	private TimedStats currentItem;
	private BidConfirmListener listener;

	private View contentView;

	public BidInputPopup(Context context, RoomPopper roomPopper) {
		this.context = context;
		this.popper = roomPopper;
	}

	/**
	 * Reports whether the popper is currently showing, and false when no popper was given.
	 */
	public boolean canShow() {
		if (popper != null) {
			return popper.isShowing();
		}
		return false;
	}

	public void setBidListener(BidConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	@SuppressLint("InflateParams")
	public View createView() {
		// The inflated view is cached, so listeners are wired only once. release clears the cache,
		// and the next createView re-inflates the layout and reads the sponsor again.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.kk_date_bid_pop, null);
			keyboardView = (TextView) contentView.findViewById(R.id.keyboard_view);
			minusButton = (TextView) contentView.findViewById(R.id.minus);
			plusButton = (TextView) contentView.findViewById(R.id.plus);
			currentPriceText = (TextView) contentView.findViewById(R.id.current_price);
			editText = (EditText) contentView.findViewById(R.id.edit);
			confirmButton = contentView.findViewById(R.id.confirm);
			initData();
		}
		return contentView;
	}

	/**
	 * Without a sponsor nothing is filled in and no listeners are attached. Example: createTime
	 * 100 and updateTime3 10 show current price 100, buttons "-10" and "+10", and input 110.
	 */
	public void initData() {
		currentItem = DateSponsorHelper.getSponsor();
		if (currentItem != null) {
			currentPriceText.setText("" + currentItem.createTime);
			minusButton.setText("-" + currentItem.updateTime3);
			plusButton.setText("+" + currentItem.updateTime3);
			setInputText("" + (currentItem.createTime + currentItem.updateTime3));
			minusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long currentNum = getCurrentPrice();
					setInputText("" + (currentNum - currentItem.updateTime3));
				}
			});
			plusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long currentNum = getCurrentPrice();
					setInputText("" + (currentNum + currentItem.updateTime3));
				}
			});
			// The initial text is set before this watcher is attached, so the enabled states are
			// first evaluated on the next edit. Example with createTime 100: input 110 enables
			// both buttons, and pressing minus gives 100, which disables them.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Empty or non-numeric text leaves price at 0 instead of failing.
					long price = 0;
					try {
						price = Long.valueOf(editable.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The comparison is strict, so a value equal to createTime, such as 100
					// against 100, disables minus and confirm.
					if (price <= currentItem.createTime) {
						minusButton.setEnabled(false);
						confirmButton.setEnabled(false);
					} else {
						minusButton.setEnabled(true);
						confirmButton.setEnabled(true);
					}
				}
			});
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						long price = getCurrentPrice();
						listener.onBidConfirm(currentItem.sponsorId, price);
					}
				}
			});
		}
	}

	/**
	 * Moves the cursor to the end of the new text so further typing appends to it; this is skipped
	 * for empty text.
	 */
	private void setInputText(String price) {
		editText.setText(price);
		if (!TextUtils.isEmpty(price)) {
			editText.setSelection(price.length());
		}
	}

	/**
	 * Returns the input parsed as a long, or 0 when the input is empty or not a valid number, so
	 * the step buttons then count from 0.
	 */
	private long getCurrentPrice() {
		long result = 0;
		try {
			result = Long.valueOf(editText.getEditableText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void release() {
		contentView = null;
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
	public int getDefaultWidth() {
		return AppConfig.screenWidth;
	}

	@Override
	public int getDefaultHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return ResUtil.getDrawableById(R.drawable.kk_bg_transparent);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	/**
	 * keyboardView acts as a spacer whose height follows the given value; a height of 0 or less
	 * collapses and hides it.
	 */
	public void setKeyboardHeight(int height) {
		if (height > 0) {
			keyboardView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = keyboardView.getLayoutParams();
			params.height = height;
			keyboardView.setLayoutParams(params);
		} else {
			keyboardView.setHeight(0);
			keyboardView.setVisibility(View.GONE);
		}

	}

	public void hideKeyboard() {
		keyboardView.setHeight(0);
		keyboardView.setVisibility(View.GONE);
	}

	/**
	 * Receives the sponsorId read in initData and the parsed input value; it is called on confirm
	 * only when a listener is set.
	 */
	public interface BidConfirmListener {
		/**
		 * 出价确定
		 *
		 * @param sponsorId  赞助方id
		 * @param offerPrice 出价金额
		 */
		void onBidConfirm(int sponsorId, long offerPrice);
	}
}
