/*
 * Drives the bottom bar of a one-to-one video room through three states kept in `status`: 1 for
 * ready, 2 for the waiting/close screen and 4 for live. onLiveReady shows the ready layout with a
 * wide start button. stopCountdown swaps to the normal bar and starts the live timer.
 * dismissPopups brings the ready layout back but turns the start button into a narrower close
 * button. onClick branches on both the view id and `status`, so one button acts differently per
 * state.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class OneToOneBottomPanel extends
		One2OneBottomBar {
	/**
	 * Starts at 1 to match the ready layout; the transitions below set only 1, 2 or 4, and onClick
	 * only tests for 1 versus anything else.
	 */
	private int status = 1;

	protected View readyLayout;
	protected ImageView switchCameraBtn, beautyBtn;
	protected Button startLiveBtn;

	public OneToOneBottomPanel(Context mContext, View bottomView,
			RoomPopper roomPop, One2OneVideoManager mManager,
			One2OneBottomBar.One2OneBottomActionListener actionListener) {
		super(mContext, bottomView, roomPop, mManager, actionListener);
		readyLayout = bottomView.findViewById(R.id.one2one_bottom_ready_layout);
		switchCameraBtn = (ImageView) readyLayout
				.findViewById(R.id.one2one_switch_camera_btn);
		switchCameraBtn.setOnClickListener(this);

		beautyBtn = (ImageView) readyLayout
				.findViewById(R.id.one2one_beauty_btn);
		beautyBtn.setOnClickListener(this);
		// At API 19 and below the beauty button is hidden; INVISIBLE keeps its layout space so the
		// other buttons do not move.
		if (Build.VERSION.SDK_INT <= 19) {
			beautyBtn.setVisibility(View.INVISIBLE);
		}
		startLiveBtn = (Button) readyLayout
				.findViewById(R.id.one2one_start_live_btn);
		startLiveBtn.setOnClickListener(this);
		giftLabel.setText(mContext.getResources().getString(
				R.string.one2one_actor_gift_label_str));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Camera switching goes through onPopupConfirm, the same call onCameraSwitchClick makes;
		// only the stat code depends on status.
		if (v.getId() == R.id.one2one_switch_camera_btn) {
			if (actionListener != null) {
				actionListener.onPopupConfirm();
			}
			if(status == 1){
				StatRemark.insertPage(context, "504", "50401");
			}else{
				StatRemark.insertPage(context, "504", "50403");
			}
		} else if (v.getId() == R.id.one2one_beauty_btn) {
			showBeautyPopup();
			StatRemark.insertPage(context, "504", "50404");
		}else if (v.getId() == R.id.one2one_start_live_btn) {
			if (actionListener != null) {
				// Status 1 means the button reads as start and requests the mic; any other status
				// (2 after dismissPopups) means it reads as close and hangs up.
				if(status == 1){
					actionListener.onMicClick();
					StatRemark.insertPage(context, "504", "50402");
				}else{
					actionListener.onHangUpClick();
				  }
				}
		  }
		}

	/**
	 * Sets status 2 and stops the live timer, then reuses the ready layout with the waiting notice
	 * and a close-styled start button; the time label is cleared and hidden.
	 */
	public void dismissPopups() {
		status = 2;
		stopLiveTimer();
		bottomNormalLayout.setVisibility(View.GONE);
		if (readyLayout.getVisibility() != View.VISIBLE) {
			readyLayout.setVisibility(View.VISIBLE);
		}
		noticeText
				.setText(context.getResources().getString(
						R.string.kk_one_2_one_room_status_waiting_tip));
		noticeText.refresh();
		startLiveBtn.setBackgroundResource(R.drawable.kk_one2one_end_onlive_bg);
		startLiveBtn.setTextColor(context.getResources().getColor(
				R.color.kk_one2one_end_onlive_btn_text_color));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startLiveBtn
				.getLayoutParams();
		if (null != layoutParams) {
			// The close state uses 135 dp, versus 195 dp in onLiveReady, so the width must be
			// reset on each transition.
			layoutParams.width = CommonUtil.dpToPx( 135);
			startLiveBtn.setLayoutParams(layoutParams);
		}

		timeText.setText("");
		timeText.invalidate();
		timeText.setVisibility(View.GONE);

		startLiveBtn.setText(context.getResources().getString(
				R.string.kk_one_2_one_room_close_btn_str));
		startLiveBtn.requestLayout();
		startLiveBtn.invalidate();
	}

	/**
	 * Enters the live state (4): the ready layout is hidden, and startLiveTimer drives
	 * updateLiveTime to fill timeText.
	 */
	public void stopCountdown() {
		status = 4;
		readyLayout.setVisibility(View.GONE);
		if (bottomNormalLayout.getVisibility() != View.VISIBLE) {
			bottomNormalLayout.setVisibility(View.VISIBLE);
		}
		startLiveTimer();
		noticeText.setOtherText("");
		hangUpIcon.setImageResource(R.drawable.kk_one2one_hangup_btn);
	}

	@Override
	public void onCameraSwitchClick() {
		if (actionListener != null) {
			actionListener.onPopupConfirm();
		}
	}

	@Override
	public void onLiveReady() {
		status = 1;
		stopLiveTimer();
		// The ready-state rebuild is posted to timerHandler rather than applied at once, unlike
		// the other transitions, so it runs when that handler processes it.
		timerHandler.post(new Runnable() {
			public void run() {
				noticeText.setOtherText("");
				timeText.setVisibility(View.GONE);
				bottomNormalLayout.setVisibility(View.GONE);
				if (readyLayout.getVisibility() != View.VISIBLE) {
					readyLayout.setVisibility(View.VISIBLE);
				}
				startLiveBtn
						.setBackgroundResource(R.drawable.kk_vert_mic_request_onlive_bg);
				startLiveBtn.setTextColor(context.getResources().getColor(
						R.color.kk_333333));
				startLiveBtn.setText(context.getResources().getString(
						R.string.kk_one2one_start_live_btn_str));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startLiveBtn
						.getLayoutParams();
				if (null != layoutParams) {
					layoutParams.width = CommonUtil.dpToPx( 195);
					startLiveBtn.setLayoutParams(layoutParams);
				}
				startLiveBtn.requestLayout();
				startLiveBtn.invalidate();
			}
		});
	}
	
	@Override
	protected void updateLiveTime(final long time) {
		timerHandler.post(new Runnable() {
			public void run() {
				if (timeText.getVisibility() != View.VISIBLE) {
					timeText.setVisibility(View.VISIBLE);
				}
				// guestType 2 appends the free-experience label to the formatted duration; any
				// other type appends the price label filled with guestPrice as text.
				if(guestType == 2){
					timeText.setText(CommonUtil.formatDuration(time)+context.getResources().getString(R.string.kk_one2one_actor_free_exprience));
				}else{
					timeText.setText(CommonUtil.formatDuration(time)+context.getResources().getString(R.string.kk_one2one_actor_money_label,""+guestPrice));
				}
				timeText.invalidate();
			}
		});
		
	}
	/**
	 * Adds nothing to the parent's release.
	 */
	@Override
	public void release(){
		super.release();
	}
	
}
