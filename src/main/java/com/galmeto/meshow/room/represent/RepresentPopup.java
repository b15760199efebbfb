/*
 * Shows a popup ranking of users for one anchor, fetched with SnsCursorRequest, plus a row for the
 * signed-in user. The long constructor inflates the layout, wires the views and starts loadData;
 * showAtBottom loads again on each show. Request callbacks store the results and post numbered
 * messages to MessageHandler. The handler switches the loading, error, list and self-row
 * visibility, and applies the enter animation after onShow. Closing the popup reports onClose to
 * the rank listener, and tapping a list row reports that user's id.
 */
package com.galmeto.meshow.room.represent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.galmeto.meshow.room.sns.httpparser.RankingListParser;
import com.galmeto.meshow.room.sns.request.SnsCursorRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.RepresentItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class RepresentPopup extends BasePopupWindow implements RoomEventListener.VisibilityListener {

	private View representLayout;

	private BaseRoomFragment roomFragment;
	
	private RoomCallbacks.RankListener rankListener;
	
	public CustomProgressDialog loadingDialog;
	private ListView representList;
	
	private TextView errorInfo;
	private FrameLayout selfLayout;
	
	private Context context;
	/** 当前主播id */
	private long anchorId;

	/** 房间信息 */
	private GiftBundle roomInfo;

	private View contentView;

	/**
	 * Latest list and own entry from a request callback; the logged-out branch leaves selfInfo as
	 * it was.
	 */
	private List<RepresentItem> represents;
	private RepresentItem selfInfo;
	private MessageHandler handler;
	private RepresentListAdapter adapter;
	
	/**
	 * Width of the anchor view from the latest showAtBottom.
	 */
	private int width;
	
	private View rightButton;
	
	/**
	 * Holds the popup weakly so queued messages do not keep it alive; once it is collected,
	 * messages are dropped. Codes: 2 loading, 3 empty or error, 4 list ready, 5 self row, 6 enter
	 * animation.
	 */
	private static class MessageHandler extends Handler {

		private WeakReference<RepresentPopup> ownerRef;

		public MessageHandler(RepresentPopup rankingListDlg) {
			ownerRef = new WeakReference<RepresentPopup>(rankingListDlg);
		}

		@Override
		public void handleMessage(Message msg) {
			RepresentPopup rankingListDlg = ownerRef.get();
			if (rankingListDlg == null)
				return;
			switch (msg.what) {
			case 2:
				rankingListDlg.errorInfo.setVisibility(View.GONE);
				rankingListDlg.showLoading(0);
				break;
			case 3:
				rankingListDlg.errorInfo.setVisibility(View.VISIBLE);
				// Hiding selfLayout here means that when a logged-in load posts 5 and then 3, the
				// row shown by 5 is hidden again, since messages run in send order.
				rankingListDlg.selfLayout.setVisibility(View.GONE);
				rankingListDlg.hideLoading();
				break;
			case 4:
				rankingListDlg.errorInfo.setVisibility(View.GONE);
				rankingListDlg.hideLoading();
				break;
			case 5:
				rankingListDlg.selfLayout.setVisibility(View.VISIBLE);
				rankingListDlg.fillSelfView();
				break;
			case 6:
				rankingListDlg.setAnimationStyle(R.style.AnimationRightFade);
				rankingListDlg.update();
				break;
			}
		}
	}
	
	/**
	 * Keeps only the view and context; initViews and loadData do not run, so the view fields stay
	 * unset until initViews is called.
	 */
	public RepresentPopup(View view, Context context) {
		super(view);
		this.contentView = view;
		this.context = context;
	}
	
	public RepresentPopup(Context ctx, GiftBundle fragment, RoomCallbacks.RankListener rankListener, BaseRoomFragment roomFragment){
		// Views are wired before loadData because its callbacks write to the adapter and list.
		this(LayoutInflater.from(ctx).inflate(R.layout.kk_room_represent_list, null),ctx);
		this.anchorId = fragment.getUserId();
		roomInfo = fragment;
		this.roomFragment = roomFragment;
		this.rankListener = rankListener;
		initViews();
		loadData();
		// Dismissing by any path ends in onClose on the rank listener.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rankListener.onClose();
			}
		});
	}

	private void initViews() {
		
		// loadData does nothing while the handler is null, so it runs only after this point.
		handler = new MessageHandler(this);
		
		initTitleBar();
		
		representLayout = contentView.findViewById(R.id.represent_layout);
		// A tap on the outer layout closes the popup.
		representLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RepresentPopup.this.dismiss();
			}
		});
		representList = (ListView) contentView.findViewById(R.id.represent_list);
		adapter = new RepresentListAdapter(context);
		representList.setAdapter(adapter);
		selfLayout = (FrameLayout) contentView.findViewById(R.id.self);
		selfLayout.setVisibility(View.GONE);
		errorInfo = (TextView) contentView.findViewById(R.id.error_info);
		errorInfo.setVisibility(View.GONE);
	}

	/**
	 * Two layouts are used. The plain one is shown when the user has neither absorbed fans nor
	 * shares; otherwise the detailed one with counts and rank. Earlier views in selfLayout are
	 * removed each time this runs, so repeated loads show a single entry.
	 */
	private void fillSelfView() {
		selfLayout.removeAllViews();
		if(selfInfo.absorbFansCount == 0 && selfInfo.shareCount == 0){
			View view_0 = LayoutInflater.from(context).inflate(R.layout.kk_represent_self_layout_y, null);
			RoundAngleImageView avatar = (RoundAngleImageView) view_0.findViewById(R.id.avatar);
			TextView name = (TextView) view_0.findViewById(R.id.name);
			
			name.setText(selfInfo.nickname);
			int defDrawableId;
			// Gender 1 picks the men's default avatar, any other value the women's. It serves as
			// the placeholder while the portrait loads, or alone when there is none.
			if(selfInfo.gender == 1){
				defDrawableId = ResUtil.getDrawableId("kk_head_avatar_men");
			}
			else{
				defDrawableId = ResUtil.getDrawableId("kk_head_avatar_women");
			}
			if(selfInfo.portrait128 != null){
				
				Glide.with(context.getApplicationContext()).load(selfInfo.portrait128).asBitmap().placeholder(defDrawableId).into(avatar);
			}
			else{
				Glide.with(context.getApplicationContext()).load(defDrawableId).asBitmap().into(avatar);
			}
			
			selfLayout.addView(view_0);
		}
		else{
			View view_x = LayoutInflater.from(context).inflate(R.layout.kk_represent_self_layout_x, null);
			RoundAngleImageView avatar = (RoundAngleImageView) view_x.findViewById(R.id.avatar);
			TextView name = (TextView) view_x.findViewById(R.id.name);
			TextView absorb_fans_count = (TextView) view_x.findViewById(R.id.absorb_fans_count);
			TextView share_count = (TextView) view_x.findViewById(R.id.share_count);
			ImageView anchorIdxIcon = (ImageView) view_x.findViewById(R.id.anchor_idx);;
			TextView txt_watch_num = (TextView) view_x.findViewById(R.id.watch_num);;
			TextView txt_anchor = (TextView) view_x.findViewById(R.id.txt_anchor);;
			
			
			int defDrawableId;
			if(selfInfo.gender == 1){
				defDrawableId = ResUtil.getDrawableId("kk_head_avatar_men");
			}
			else{
				defDrawableId = ResUtil.getDrawableId("kk_head_avatar_women");
			}
			if(selfInfo.portrait128 != null){
				
				Glide.with(context.getApplicationContext()).load(selfInfo.portrait128).asBitmap().placeholder(defDrawableId).into(avatar);
			}
			else{
				Glide.with(context.getApplicationContext()).load(defDrawableId).asBitmap().into(avatar);
			}
			
			name.setText(selfInfo.nickname);
			
			// ranking is 1-based and the icon lookup takes a 0-based index. A result of -1 means
			// no icon, and then the icon and rank text keep their inflated state.
			int rankIdx = selfInfo.ranking - 1;
			int drawableId = RoomCommonUtils.getSmallRankIcon(rankIdx);
			if (selfInfo.onlookersCount != 0) {// 房间上榜
				if (drawableId == -1) {
					// 无图标
				} else {
					// Rankings below 3 show the icon with empty text; others hide the icon and
					// show the number, e.g. ranking 5 shows "5".
					if(selfInfo.ranking < 3){
						anchorIdxIcon.setVisibility(View.VISIBLE);
						anchorIdxIcon.setImageResource(drawableId);
						txt_anchor.setText("");
					}else{
						anchorIdxIcon.setVisibility(View.GONE);
						txt_anchor.setText(String.valueOf(selfInfo.ranking));
					}
				}
			} else {
				// A zero onlookers count marks the user as not listed, whatever the ranking.
				anchorIdxIcon.setVisibility(View.GONE);
				txt_anchor.setText(R.string.kk_not_listed);
			}
			
			// Each count sits between a prefix string and a unit string from resources.
			absorb_fans_count.setText(context.getResources().getString(R.string.kk_absorb_fans_count)+selfInfo.absorbFansCount+context.getResources().getString(R.string.kk_person));
			share_count.setText(context.getResources().getString(R.string.kk_share_count)+selfInfo.shareCount+context.getResources().getString(R.string.kk_time));
			txt_watch_num.setText(String.valueOf(selfInfo.onlookersCount));
			
			selfLayout.addView(view_x);
		}
		
	}

	private void initTitleBar() {
		ImageView backBtn = (ImageView)contentView.findViewById(R.id.left_bt);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
		// Both title buttons are resized to 22 dp squares with a 15 dp margin on their outer side.
		int size = CommonUtil.dpToPx(22.0F);
		int margin = CommonUtil.dpToPx(15.0F);
		params.width = size;
		params.height = size;
		params.setMargins(margin, 0, 0, 0);
		backBtn.setLayoutParams(params);
		backBtn.setBackgroundResource(R.drawable.kk_represent_back_white);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RepresentPopup.this.dismiss();
			}
		});
		
		TextView tv_title = (TextView)contentView.findViewById(R.id.kk_title_text);
		tv_title.setText(R.string.kk_represent);
		
		rightButton = contentView.findViewById(R.id.right_bt);
		RelativeLayout.LayoutParams params_rb = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
		params_rb.width = size;
		params_rb.height = size;
		params_rb.setMargins(0, 0, margin, 0);
		rightButton.setLayoutParams(params_rb);
		rightButton.setBackgroundResource(R.drawable.kk_represent_help_bg);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the page stat, then opens the rule page in ActionWebview with its URL,
				// title and isShow false, started from the room's activity.
				StatRemark.insertPage("211", "21101");
				Intent intent = new Intent(context, ActionWebview.class);
				intent.putExtra("ActionWebview.url", ServerUrlEnv.REPRESENT_RULE.getUrl());
				intent.putExtra("ActionWebview.title", context.getResources().getString(R.string.kk_represent_rule));
				intent.putExtra("ActionWebview.isShow", false);
				roomFragment.getRoom().startActivity(intent);
			}
		});
	}
	
	@Override
	public void showAtBottom(View anchor){
		super.showAtBottom(anchor);
		// Every show refetches the list and records the anchor's width.
		loadData();
		width = anchor.getWidth();
		onLayoutDone();
	}
	
	private void onLayoutDone() {
	}

	/**
	 * 设置主播id
	 * @param anchorId
	 */
	public void setAnchorId(long anchorId) {
		// Changing the id does not refetch; the next loadData or showAtBottom uses it. initViews
		// runs here only for a positive id while contentView is null.
		if (this.anchorId != anchorId) {
			this.anchorId = anchorId;
		}

		if (anchorId > 0 && contentView == null)
			initViews();
	}
	
	public void loadData(){
		if (handler != null) {
			// Network type 0 is treated as offline. The message is sent with what 3, so the
			// error text is shown; arg1 carries the string.
			if (CommonUtil.getNetworkType(context) == 0) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.arg1 = R.string.kk_error_no_network;
				if (handler != null)
					handler.sendMessage(msg);
			} else {
				// Message 2 hides the error text and shows the loading dialog before the request
				// goes out.
				handler.sendEmptyMessage(2);
				// A logged-in request includes the user's id, so the response also carries their
				// own entry; a logged-out request asks only for the anchor's list.
				if(!AppSettings.getInstance().isLoggedOut()){
					TaskRegistry.getInstance().submit(
							new SnsCursorRequest(context, anchorId, AppSettings.getInstance().getUserId(), new ResultCallback<RankingListParser>() {

								@Override
								public void onResult(RankingListParser parser)
										throws Exception {
									represents = parser.getRepresentList();
									selfInfo = parser.mySelfRepresent;
									// A self entry posts 5 before the list result; if the list
									// then comes back empty, 3 hides that row again.
									if(selfInfo != null){
										handler.sendEmptyMessage(5);
									}
									// A non-empty list posts 4 to hide the loading dialog, fills
									// the adapter, scrolls to the top and routes row taps to
									// rankListener.onUserSelected; a null or empty list posts 3.
									if (represents != null && represents.size() > 0) {
										handler.sendEmptyMessage(4);
										adapter.setItems(represents);
										representList.setSelection(0);
										adapter.setItemClickListener(new RepresentListAdapter.ItemClickListener() {
											
											@Override
											public void onItemClick(long userId) {
												rankListener.onUserSelected(userId);
											}
										});
									}else{
										handler.sendEmptyMessage(3);
									}
								}
							}));
				}
				else{
					TaskRegistry.getInstance().submit(
							new SnsCursorRequest(context, anchorId, new ResultCallback<RankingListParser>() {

								@Override
								public void onResult(RankingListParser parser)
										throws Exception {
									// Same handling as the logged-in branch, without a self entry.
									represents = parser.getRepresentList();
									if (represents != null && represents.size() > 0) {
										handler.sendEmptyMessage(4);
										adapter.setItems(represents);
										representList.setSelection(0);
										adapter.setItemClickListener(new RepresentListAdapter.ItemClickListener() {
											
											@Override
											public void onItemClick(long userId) {
												rankListener.onUserSelected(userId);
											}
										});
									}else{
										handler.sendEmptyMessage(3);
									}
								}
							}));
				}
			}
		}
	}
	
	@Override
	public void onShow() {
		if (handler != null) {
			// Pending 6 messages are cleared first, so shows in quick succession give one
			// animation update, 400 ms after the last.
			handler.removeMessages(6);
			handler.sendEmptyMessageDelayed(6, 400);
		}
	}
	
	@Override
	public void onHide(){
		// Style 0 turns animations off and update applies it at once; the next onShow restores the
		// fade style.
		setAnimationStyle(0);
		update();
	}
	
	public void showLoading(int alertId) {
		// The dialog is created once and reused; alertId 0 selects the default loading text, any
		// other value is read as a string resource.
		if (loadingDialog == null)
			loadingDialog = new CustomProgressDialog(context);
		if (alertId == 0)
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		else
			loadingDialog.setMessage(context.getString(alertId));
		// Touching outside does not cancel the dialog, but the back key does.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public void hideLoading() {
		// Dismisses only a dialog that exists and is showing, so a second call does nothing.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
}
