/*
 * Shows an info badge for each on-mic user in the mic_info_layout container, keyed by user id in
 * micViews. addMic inflates a badge and places it by a template region scaled with the values from
 * setScale. It then picks the mic icon from the region's state and wires the close and follow
 * buttons to the MicCallback. Finally it fills in the name once PendingRoomQueue delivers the
 * member. Name updates are posted to a main-looper Handler; release cancels pending posts, while
 * clear and removeMic drop badges.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.HashMap;

public class MicInfoPanel {
	/**
	 * Views of one badge. State 1 uses mic_1, name1, follow and the right margin; state 2 uses
	 * mic_2 and name2. The state-checking methods do nothing for other states.
	 */
	static class MicInfoHolder {
		int state;
		int position;
		long userId;
		View root;
		View mic1View;
		View mic2View;
		TextView nameView1;
		TextView nameView2;
		View closeView;
		View followView;
		private View rightMarginView;

		/**
		 * Views are looked up from root on each bind, so root must be assigned first.
		 */
		public void bind(long userId, int state) {
			this.state = state;
			this.userId = userId;
			mic1View = root.findViewById(R.id.mic_1);
			mic2View = root.findViewById(R.id.mic_2);
			nameView1 = (TextView) root.findViewById(R.id.name1);
			nameView2 = (TextView) root.findViewById(R.id.name2);
			closeView = root.findViewById(R.id.mic_close);
			followView = root.findViewById(R.id.follow);
			rightMarginView = root.findViewById(R.id.right_margin);

			if(state == 1) {
				mic2View.setVisibility(View.GONE);
				mic1View.setVisibility(View.VISIBLE);
			} else if(state == 2){
				mic2View.setVisibility(View.VISIBLE);
				mic1View.setVisibility(View.GONE);
			}
		}

		public void hideMics() {
			mic1View.setVisibility(View.GONE);
			mic2View.setVisibility(View.GONE);
		}

		/**
		 * showMargin and showFollow swap the spacer and the follow button, and only in state 1.
		 */
		public void showMargin(){
			if(state == 1){
				rightMarginView.setVisibility(View.VISIBLE);
				followView.setVisibility(View.GONE);
			}
		}

		public void showFollow() {
			if(state == 1){
				rightMarginView.setVisibility(View.GONE);
				followView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * truncateText gets a limit of 5 for state 1 and 6 for state 2; other states set no name.
		 */
		public void setName(String name) {
			if(state == 1){
				name = CommonUtil.truncateText(name, 5);
				nameView1.setText(name);
			} else if(state == 2){
				name = CommonUtil.truncateText(name, 6);
				nameView2.setText(name);
			}
		}

		public void showClose() {
			closeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Bit values: first is 1, second is 2, both is 3, none is 0. The masks return the bit when it
	 * is set, for example maskSecond(3) = 2 and maskFirst(2) = 0.
	 */
	public static class MicFlags {
		public static int flagFirst = 1;
		public static int flagSecond = 1 << 1;
		public static int flagBoth = flagFirst | flagSecond;
		public static int flagNone = 0;
		public static int maskSecond(int flag){
			return flagSecond & flag;
		}
		public static int maskFirst(int flag){
			return flagFirst & flag;
		}
	}

	private boolean forceHide;
	private boolean clickable = false;
	private RoomCallbacks.MicCallback micListener;
	/**
	 * Reference sizes that region percentages are scaled against; both stay 0 until setScale runs.
	 */
	private int scaleX;
	private int scaleY;
	private int currentIndex;
	HashMap<Long, MicInfoHolder> micViews = new HashMap<>();
	private final Handler handler;
	private final RelativeLayout container;

	public MicInfoPanel(View root) {
		handler = new Handler(root.getContext().getMainLooper());
		container = (RelativeLayout) root.findViewById(R.id.mic_info_layout);
	}

	public boolean isEmpty() {
		return micViews.size() == 0;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	/**
	 * A true guanlian shows a close button on every badge added afterwards.
	 */
	public MicInfoPanel(View view, boolean guanlian) {
		this(view);
		clickable = guanlian;
	}

	public void addMic(final Long userId, MicTemplateManager.Region region, int micFlag,
					   boolean forceHide) {
		MicInfoHolder exist = micViews.get(userId);
		// An existing badge for the same user is detached first; the later put replaces its map
		// entry.
		if(exist != null && exist.root != null && container.indexOfChild(exist.root) >= 0){
			micViews.remove(exist);
			container.removeView(exist.root);
		}
		this.forceHide = forceHide;
		final MicInfoHolder holder = new MicInfoHolder();
		View root = LayoutInflater.from(container.getContext()).inflate(
				R.layout.kk_meshow_vert_mic_info_layout, container, false);
		// Inflating with the container as parent yields RelativeLayout params, which the cast
		// relies on.
		layoutMic(region, (RelativeLayout.LayoutParams) root.getLayoutParams());
		container.addView(root);

		holder.position = region.pos;
		holder.root = root;
		holder.bind(userId, region.showInfoState);

		// micFlag is compared by equality. flagFirst hides both icons on a yellow background,
		// flagSecond clears the background, and flagNone does both. flagBoth matches none of these
		// and keeps the layout's defaults.
		if(MicFlags.flagFirst == micFlag){
			holder.hideMics();
			holder.root.setBackgroundResource(R.drawable.kk_mic_info_bg_yellow);
		}
		if(MicFlags.flagSecond == micFlag){
			holder.root.setBackgroundResource(0);
		}
		if(MicFlags.flagNone == micFlag){
			holder.root.setBackgroundResource(0);
			holder.hideMics();
		}
		if (clickable) {
			holder.showClose();
			// The user id stored here is read back from the tag when removal is confirmed.
			holder.closeView.setTag(userId);
			holder.closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
                            container.getContext());
					builder.setMessage(ResUtil.getStringById(R.string.kk_sure_down_mic));
					builder.setNegativeButton(ResUtil.getStringById(R.string.kk_think_again),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.dismiss();
								}
							});
					builder.setPositiveButton(ResUtil.getStringById(R.string.kk_finish_mic),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.dismiss();
                                    if(micListener != null){
                                        micListener.onMicUserRemoved((Long) v.getTag());
                                    }

								}
							});
					builder.show();
				}
			});
		}
		holder.followView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(micListener != null){
                    micListener.onMicUserAdded(holder.userId);
                }

			}
		});
		micViews.put(userId, holder);

		// For the profile's own user, the spacer replaces the follow button (state 1 only).
		if(CommonSettings.getInstance().isProfileMatched(userId)){
			holder.showMargin();
		}
		PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(
				userId), new PendingRoomQueue.RoomDataCallback() {
			@Override
			public void onRoomLoaded(final RoomMember videoRoom) {
				// Posting keeps the view update on the main looper, whatever thread delivers the
				// member.
				handler.post(new Runnable() {
					@Override
					public void run() {
						holder.setName(videoRoom.getNickName());
					}
				});
			}
		});
	}

	/**
	 * Region values are percentages of the scale. For example, with scaleX 720 and region x 25 and
	 * w 50, leftMargin is 180 and width is 360; integer division truncates.
	 */
	private void layoutMic(MicTemplateManager.Region region, RelativeLayout.LayoutParams lp) {
		lp.topMargin = (region.y * scaleY) / 100;
		lp.height = (region.h * scaleY) / 100;
		lp.leftMargin = (region.x * scaleX) / 100;
		lp.width = (region.w * scaleX) / 100;
	}

	public void setScale(int x, int y) {
		scaleX = x;
		scaleY = y;
	}

	/**
	 * True shows the spacer and hides follow, false does the reverse; only badges in state 1
	 * change.
	 */
	public void setFollowVisible(boolean followVisible, long userId) {
		MicInfoHolder holder = micViews.get(userId);
		if(holder != null && holder.state == 1){
			if(followVisible){
				holder.showMargin();
			}else{
				holder.showFollow();
			}
		}
	}

	/**
	 * The map entry is dropped even when no view was removed.
	 */
	public void removeMic(long userId) {
		if(container != null) {
			MicInfoHolder holder = micViews.get(userId);
			if(holder != null)
				container.removeView(holder.root);
		}
		micViews.remove(userId);
	}

	/**
	 * Cancels queued name updates and empties the container, but leaves micViews filled; clear
	 * empties both without touching the handler.
	 */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (container != null)
			container.removeAllViews();
	}

	public void clear() {
		if(container != null)
			container.removeAllViews();
		micViews.clear();
	}



	public void setMicListener(RoomCallbacks.MicCallback micListener) {
		this.micListener = micListener;
	}

	public void setContainerLayout(RelativeLayout.LayoutParams params)
	{
		container.setLayoutParams(params);
	}
}
