/*
 * Adds a rotate button on top of LogoPanel. The button switches the room to horizontal unless the
 * video panel takes the click. It is placed above the bottom edge, and hidden while the keyboard
 * is shown.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment2;

public class TurnHoriButton extends LogoPanel {
	private View turnButton;
	private BaseRoomFragment roomFragment;
	public TurnHoriButton(View rootView, BaseRoomFragment roomFragment) {
		super(rootView);
		this.roomFragment=roomFragment;
		turnButton = rootView.findViewById(R.id.vr_turn_hori_btn);
		turnButton.setVisibility(View.VISIBLE);
		turnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// roomFragment must be a VertRoomFragment2, or this cast fails on click. A true
				// result from showVideoPanel keeps the room vertical.
				if(!((VertRoomFragment2) TurnHoriButton.this.roomFragment).showVideoPanel()){
					TurnHoriButton.this.roomFragment.getRoom().switchToHori();
				}
			}
		});
		// Gives a bottom margin of 270dp in pixels plus 20 px. The guard button is also made
		// visible here.
		setBottomMargin(CommonUtil.dpToPx(270.0F));
		rootView.findViewById(R.id.btn_guard).setVisibility(View.VISIBLE);
	}
	/**
	 * Left empty, so the base class's new-room handling does not run.
	 */
	@Override
	public void onNewRoom(GiftBundle giftBundle) {

	}
	@Override
	public void onKeyboardShown(int keyboardHeight) {
		super.onKeyboardShown(keyboardHeight);
		turnButton.setVisibility(View.GONE);
	}
	@Override
	public void onKeyboardHidden() {
		super.onKeyboardHidden();
		turnButton.setVisibility(View.VISIBLE);
	}
	public void onProgress(int milliseconds) {

	}
	/**
	 * The button must already have RelativeLayout params. The extra 20 is added in pixels, not dp.
	 */
	public void setBottomMargin(int height){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) turnButton.getLayoutParams();
		lp.bottomMargin = height + 20;
		turnButton.setLayoutParams(lp);
	}
}
