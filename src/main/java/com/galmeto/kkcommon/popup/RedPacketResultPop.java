/*
 * Builds the popup shown after a red packet grab, filling it from the result code and the packet,
 * then forwarding taps to a listener. A result of 0 shows the amount and stores the packet's
 * balance through CommonSettings; any other result hides the amount and picks a failure title.
 * Tapping the root or the close icon sends action 1 with no parameter, while tapping "more" sends
 * action 2 with the packet. The sizing methods give zero offsets, screen width and full height.
 */
package com.galmeto.kkcommon.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

public class RedPacketResultPop implements PopupContent{
	
	/**
	 * Static, so all instances share it; -1 marks a value not yet resolved.
	 */
	private static int offsetX  = -1;
	private static int offsetY = -1;
	private View view;
	private ResultListener listener;
	private Context context;
	private boolean success;
	private long resultCode;
	private RedPacketDetail packet;
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	public RedPacketResultPop(Context context, long result, RedPacketDetail packet) {
		this.context = context;
		// Only a result code of exactly 0 counts as success; the raw code is kept for choosing the
		// failure title.
		this.success = 0 == result;
		this.resultCode = result;
		this.packet = packet;
	}
	
	public interface ResultListener{
		public void onResult(int action, Object param);
	}

	public int getLayoutId() {
		return R.layout.kk_room_redpacket_result_pop;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View createView() {
		// The view is inflated and bound only once, and later calls return the same view.
		if (null == view) {
			DebugLog.info("RoomRedPacketResultPop", "getView init");
			view = LayoutInflater.from(context).inflate(getLayoutId(), null);
			view.setFocusable(true);
			DebugLog.info("RoomRedPacketResultPop", "inflate ok");
			if (null != packet) {
				((TextView) view.findViewById(R.id.name)).setText(packet.nickname);
			}
			TextView moneyView = (TextView) view.findViewById(R.id.result_money);
			
			if (success) {
				moneyView.setText(CommonUtil.formatNumber(packet.amount) + ResUtil.getString2("kk_money"));
				// Runs only on success, after the amount text is set.
				CommonSettings.getInstance().setProfileField(packet.balance);
			} else {
				moneyView.setVisibility(View.GONE);
				// state 3: the red packet has expired
				if (null != packet && packet.state == 3) {
					((TextView) view.findViewById(R.id.result_title)).setText(R.string.kk_redpacket_result_timeout);
				} else {
					// When the packet is absent or not in state 3, this one result code gets its
					// own title and all other codes share the generic failure title.
					if (resultCode == 31070006) {
						((TextView) view.findViewById(R.id.result_title)).setText(R.string.kk_redpacket_allready_grab);
					} else {
						((TextView) view.findViewById(R.id.result_title)).setText(R.string.kk_redpacket_result_fail);
					}
				}
			}
			
			view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so setListener may be called after
					// createView.
					if (null != listener) {
						listener.onResult(1, null);
					}
				}
			});
			
			view.findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onResult(1, null);
					}
				}
			});
			
			view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != listener) {
						// Action 2 hands the packet itself to the listener.
						listener.onResult(2, packet);
					}
				}
			});
			
		}
		return view;
	}

	@Override
	public void release() {
	}

	@Override
	public int getWidth() {
		// Resets the -1 marker to 0 on first use, so the window is placed at an x offset of 0.
		if (offsetX == -1) {
			offsetX = 0;
		}
		return offsetX;
	}

	@Override
	public int getHeight() {
		if (offsetY == -1) {
			offsetY = 0;
		}
		return offsetY;
	}

	@Override
	public int getDefaultWidth() {
		return AppConfig.screenWidth;
	}

	@Override
	public int getDefaultHeight() {
		// Full height, so the transparent window covers the screen vertically.
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getAnimationStyle() {
		return 0;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.transparent);
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

}
