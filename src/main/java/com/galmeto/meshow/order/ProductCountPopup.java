/*
 * Builds the content view of a popup where the user picks a purchase quantity from 1 up to a stock
 * ceiling, and reports count changes, buy confirmation and close to a listener. createView
 * inflates the layout once and wires one shared click listener to every button. The count text is
 * the only place the current quantity is kept: each handler parses it, adjusts and clamps it,
 * writes it back and then calls refreshButtons, so the text must always parse as an integer. The
 * remaining methods give the popup host its size, animation, background and focus setting.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * Description： 商品数量弹窗
 */

public class ProductCountPopup  implements PopupContent{

	private Context context;
	private ProductCountListener listener;

	private View contentView;
	private Button increaseButton;
	private Button decreaseButton;
	private TextView countText;
	private Button buyCheckButton;
	/**
	 * Stock ceiling, 0 until setMaxCount is called; at 0 the increase button stays disabled and
	 * buying only shows the stock tip.
	 */
	private int maxCount;
	public interface ProductCountListener{
		void onClose();
		void onCountChanged(int count);
		void onBuyConfirmed(int count);
	}
	public ProductCountPopup(Context context, ProductCountListener listener){
		maxCount = 0;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Negative input is stored as 0, e.g. setMaxCount(-3) leaves maxCount at 0; buttons are not
	 * refreshed here, only on the next createView or count change.
	 */
	public void setMaxCount(int maxCount){
		this.maxCount = maxCount;
		if(this.maxCount < 0){
			this.maxCount = 0;
		}
	}

	@Override
	public View createView() {
		if(contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_product_detail_count_pop_layout, null);
			contentView.findViewById(R.id.close_btn).setOnClickListener(clickListener);
			increaseButton = (Button) contentView.findViewById(R.id.count_increase_btn);
			increaseButton.setOnClickListener(clickListener);
			decreaseButton = (Button) contentView.findViewById(R.id.count_decrease_btn);
			decreaseButton.setOnClickListener(clickListener);
			countText = (TextView) contentView.findViewById(R.id.count_tv);
			buyCheckButton = (Button) contentView.findViewById(R.id.product_pop_buy_check_btn);
			buyCheckButton.setOnClickListener(clickListener);
		}
		// Runs on every call, not just the first, so a maxCount changed since the last showing is
		// reflected in the buttons, and the listener gets the current count.
		refreshButtons();
		return  contentView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if(id == R.id.close_btn){
				if(listener != null){
					listener.onClose();
				}
			}if(id == R.id.count_increase_btn){
				increaseCount();
			}else if(id == R.id.count_decrease_btn){
				decreaseCount();
			}else if(id == R.id.product_pop_buy_check_btn){
				onBuyClicked();
			}
		}
	};

	/**
	 * Example: text "3" with maxCount 3 becomes 4, exceeds the ceiling and falls back to 3, so the
	 * text is rewritten unchanged.
	 */
	private void increaseCount(){
		int count = Integer.parseInt(countText.getText().toString());
		count = count + 1;
		if(count>maxCount){
			count = count - 1;
		}
		countText.setText(String.valueOf(count));
		refreshButtons();
	}
	/**
	 * The floor is 1: from "1" the count drops to 0 and is put back to 1.
	 */
	private void decreaseCount(){
		int count = Integer.parseInt(countText.getText().toString());
		count = count - 1;
		if(count<1){
			count = count + 1;
		}
		countText.setText(String.valueOf(count));
		refreshButtons();

	}

	/**
	 * With no stock (maxCount 0) or a count above maxCount, only the stock tip is shown; otherwise
	 * the listener gets the count, after the no-zero tip when the count is 0 or less.
	 */
	private void onBuyClicked(){
		int count = Integer.parseInt(countText.getText().toString());
		if(maxCount == 0 || count > maxCount){
			CommonUtil.showToastByRes(R.string.kk_meshow_product_detail_stock_limit_tip);
		}else{
			if(count<=0){
				CommonUtil.showToastByRes(R.string.kk_meshow_product_detail_product_count_no_zero_tip);
			}
			if(listener != null){
				listener.onBuyConfirmed(count);
			}
		}
	}
	/**
	 * Decrease is enabled only above 1 and increase only below maxCount; e.g. count 1 with
	 * maxCount 1 disables both.
	 */
	private void refreshButtons(){
		int count = Integer.parseInt(countText.getText().toString());
		decreaseButton.setEnabled(count>1);
		increaseButton.setEnabled(count<maxCount);
		if(listener!=null){
			listener.onCountChanged(count);
		}
	}

	/**
	 * Afterwards close, count and buy events are dropped, since each listener call checks for
	 * null.
	 */
	public void clearListener(){
		listener = null;
	}

	@Override
	public void release() {

	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		// What remains of AppConfig.fallbackWidth after subtracting the 170dp default height,
		// another 50dp and AppConfig.gridWidth.
		return AppConfig.fallbackWidth - getDefaultHeight() - CommonUtil.dpToPx(50.0F)-AppConfig.gridWidth;
	}

	@Override
	public int getDefaultWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getDefaultHeight() {
		return CommonUtil.dpToPx(170.0F);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.kk_background_white);
	}

	@Override
	public boolean isFocusable() {
		return false;
	}
}
