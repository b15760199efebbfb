/*
 * Supplies the content of a small room popup with two entries: one opens the sticker panel through
 * the effect listener, and the other replaces the popper's current content with a BeautyPopup. The
 * new-sticker badge state lives in hasNewPaster, so it can be set before createView inflates the
 * views and is applied once they exist. Clicking the sticker entry clears the badge. Width and
 * height are derived from AppConfig screen values minus this popup's default size, and compact
 * mode yields the larger of the two heights.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class BeautyPasterPopup implements View.OnClickListener , PopupContent {

	private Context context;
	/** 行为监听 */
	private RoomCallbacks.EffectListener listener;
	private View rootView;
	private RoomPopper popupManager;
	private BeautyPopup beautyPopup;
	/** 贴纸 */
	private View pasterLayout;
	/** 美颜*/
	private View beautyLayout;

	/**
	 * Kept apart from newBadge so setNewBadgeVisible can be called before createView; createView
	 * then applies it.
	 */
	private boolean hasNewPaster;
	/**
	 * True by default; getHeight reads it on every call, so a change takes effect the next time
	 * the size is asked for.
	 */
	private boolean compactMode = true;
	/** 有无新贴纸提示*/
	private TextView newBadge;

	public BeautyPasterPopup(Context context, RoomPopper popupManager, RoomCallbacks.EffectListener listener) {
		this.context = context;
		this.listener = listener;
        this.popupManager = popupManager;
	}

	public void setCompactMode(boolean compact) {
		this.compactMode = compact;
	}

	@Override
	public View createView() {
		// Each call inflates a fresh view tree and replaces rootView and every child reference.
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_beauty_paster_pop, null);
		pasterLayout = rootView.findViewById(R.id.push_paster_layout);
		pasterLayout.setOnClickListener(this);
		beautyLayout = rootView.findViewById(R.id.push_beauty_layout);
		beautyLayout.setOnClickListener(this);
		newBadge = (TextView)rootView.findViewById(R.id.paster_new);
		// Restores the badge from hasNewPaster, which may have been set while no view existed.
		newBadge.setVisibility(hasNewPaster ? View.VISIBLE : View.GONE);
		return rootView;
	}

	@Override
	public void release() {

	}

	@Override
	public int getWidth() {
		// Screen width less the default width and 51dp; for example, with a 1080px screen and
		// dpToPx giving 372 and 153, the result is 555.
		return AppConfig.screenWidth - getDefaultWidth() - CommonUtil.dpToPx(51.0F);
	}

	@Override
	public int getHeight() {
		// Both branches share the same base, and non-compact also subtracts screenWidth*495/750,
		// multiplied first in integers, so 1080 gives 534600/750 = 712.
		return compactMode ?
				AppConfig.fallbackWidth - getDefaultHeight() - CommonUtil.dpToPx(46.0F) - AppConfig.gridWidth :
				AppConfig.fallbackWidth - getDefaultHeight() - CommonUtil.dpToPx(46.0F) - AppConfig.gridWidth - AppConfig.screenWidth*495/750;
	}

	@Override
	public int getDefaultWidth() {
		return CommonUtil.dpToPx(124.0F);
	}

	@Override
	public int getDefaultHeight() {
		return CommonUtil.dpToPx(108.0F);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.transparent);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// With no listener the sticker entry does nothing, and the badge stays as it is.
		if (v.getId() == R.id.push_paster_layout){
			if (listener != null) {
				listener.showPasterPanel();
				// The flag is cleared together with the badge so a later createView does not show
				// it again.
				hasNewPaster = false;
				newBadge.setVisibility(View.GONE);
				StatRemark.insertPage("401", "40503");

			}
		}else if(v.getId() == R.id.push_beauty_layout){
			openBeautyPanel();
		}
	}

	/**
	 * Dismisses whatever the shared popper shows, this popup included, and reuses one BeautyPopup
	 * across calls before showing it aligned to the bottom. It does nothing if the popper, context
	 * or listener is null.
	 */
	public void openBeautyPanel() {

		if (popupManager != null &&context != null && listener != null) {
			// Dismissed first because the same popper is about to receive new content.
			if (popupManager.isShowing()){
				popupManager.dismiss();
			}
			if (beautyPopup == null) {
				beautyPopup = new BeautyPopup(context, listener);
			}
			popupManager.setContent(beautyPopup);
			popupManager.setStatInfo(null, "403", context);
			popupManager.showAlignedTop(Gravity.BOTTOM);
			StatRemark.insertPage("401","40002");
		}
	}

	public void setNewBadgeVisible(boolean visible) {
		hasNewPaster = visible;
		// Before createView, newBadge is still null, so only the flag is stored.
		if (rootView != null) {
			newBadge.setVisibility(hasNewPaster ? View.VISIBLE : View.GONE);
		}
	}
}
