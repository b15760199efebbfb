/*
 * Abstract base for the room gift panel content that a RoomPopper shows against an anchor view.
 * Public refresh calls post numbered messages to PopHandler, which lets a subclass claim each
 * message through handleExtraMessage before the shared cases run. Selection state is shared
 * through the GiftState singleton (tab page, chosen gift, recipient, send mode), and the catalog
 * comes from GiftManager. Tab selection, badge-driven gift selection, the stock dialog and the
 * send button all read and write that state. Subclasses build tabs, load gifts and react to tab
 * changes; release clears listeners, pending messages and GiftState.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.chat.ChatCallback.TextTruncator;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.guide2.GiftGuideDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class GiftPopLayout implements PopupContent {

	private final String tag = "RoomGiftPop";
	private static final int tabWidth = (int) (57 * AppConfig.density);
	protected static final int whiteColor = Color.parseColor("#ffffff");
	/**
	 * Screen x at which a tab's left edge must sit for the tab to be centered; message 3 uses it.
	 * With a 1080-pixel screen and density 3, tabWidth is 171 and this is (1080 - 171) / 2 = 454.
	 */
	private static final int scrollCenterOffset = (AppConfig.screenWidth - tabWidth) / 2;

	/**
	 * Holds the layout only weakly, so queued messages do not keep a released panel alive, and
	 * messages arriving after it is collected are dropped. The field initializer uses the
	 * no-argument Handler constructor, so it runs on the looper of the thread that constructs the
	 * layout.
	 */
	protected static class PopHandler extends Handler{
		private WeakReference<GiftPopLayout> popRef;
		public PopHandler(GiftPopLayout pop){
			popRef = new WeakReference<GiftPopLayout>(pop);
		}

		/**
		 * Overrides dispatchMessage rather than handleMessage, so every message comes here
		 * directly. A subclass returning true from handleExtraMessage skips all the shared cases
		 * below.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			GiftPopLayout pop = popRef.get();
			if(pop == null)
				return;
			if(pop.handleExtraMessage(msg)){
				return;
			}
			switch (msg.what) {
			// Rebuilds the tab strip: hides the spinner, empties the strip's first child and lets
			// the subclass fill it again.
			case 1:
				pop.contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
				pop.tabLayout = (HorizontalScrollView) pop.contentView.findViewById(R.id.tab_layout);
				if(pop.tabLayout.getChildAt(0) instanceof LinearLayout) 
				{
					LinearLayout linearLayout = (LinearLayout) pop.tabLayout.getChildAt(0);
					linearLayout.removeAllViews();
					pop.initTabViews(pop.tabLayout, linearLayout);
				}
				break;
			// Reloads from cache only when the tab at GiftState.page is the category with id 256;
			// other tabs just lose the spinner.
			case 2:
				pop.contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
				GiftCategory category = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
				if(category != null && category.getId() == 256){
					pop.loadGifts(category, true, pop.roomId, pop.pageIndex, false, false);
				}
				break;
			// obj must be the GiftTask to offer in the stock dialog.
			case 4:
				pop.showStockDialog((GiftTask)msg.obj);
				break;
			case 3:
				pop.tabLayout = (HorizontalScrollView) pop.contentView.findViewById(R.id.tab_layout);
				if(pop.tabLayout.getChildAt(0) instanceof LinearLayout) {
					LinearLayout linearLayout = (LinearLayout) pop.tabLayout.getChildAt(0);
					View tabChild = linearLayout.getChildAt(GiftState.getInstance().page);
					if(tabChild != null){
						int[] location = new int[2];
						tabChild.getLocationOnScreen(location);
						// Scroll distance that brings the page's tab to scrollCenterOffset: a tab
						// at screen x 700 with an offset of 454 scrolls by 246, moving the tab
						// from 700 to 454.
						int distance = location[0] - scrollCenterOffset; 
						pop.tabLayout.smoothScrollBy(distance, 0);
					}
				}
				break;
			// Closes the popper only when it currently shows a GiftPanelView, leaving other popper
			// content alone.
			case 5:
				if (pop.popController != null && pop.popController.isShowing() && pop.popController.getContent() instanceof GiftPanelView) {
					pop.popController.dismiss();
				}
				break;
			// Fills location with the name label's screen position; location must already hold at
			// least two ints.
			case 6:
				if (pop.nameText != null) {
					pop.nameText.getLocationOnScreen(pop.location);
				}
				break;
			case 7:
				pop.contentView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
				break;
			// obj must be a Boolean. Tab i is matched to category i of GiftManager, so the strip's
			// children must be in catalog order; only tabs of the id-256 category have their red
			// icon shown or hidden.
			case 9:
				boolean isVisibility = (Boolean)msg.obj;
				pop.tabLayout = (HorizontalScrollView) pop.contentView.findViewById(R.id.tab_layout);
				if(pop.tabLayout.getChildAt(0) instanceof LinearLayout) {
					LinearLayout linearLayout = (LinearLayout) pop.tabLayout.getChildAt(0);
					if(linearLayout != null){
						for (int i = 0; i < linearLayout.getChildCount(); i++) {
							category = GiftManager.getInstance().getGiftCategory(i);
							if(category != null && category.getId() == 256){
								RelativeLayout tabItem = (RelativeLayout) linearLayout.getChildAt(i);
								ImageView imageRedIcon = (ImageView)tabItem.findViewById(R.id.title_red_icon);
								if(isVisibility){
									imageRedIcon.setVisibility(View.VISIBLE);
								}else{
									imageRedIcon.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				break;
			// Lets a subclass act once its data is in place; the base onDataReady does nothing.
			case 16:
				pop.onDataReady();
				break;
			}
		}
	}
	

	protected RoomPopper popController;
	protected PopHandler handler = new PopHandler(this);

	/**
	 * Target for the name label's screen position, written by message 6.
	 */
	protected int[] location;
	protected View contentView;
	protected StockListener stockListener;
	protected UserSelectListener userListener;
	HorizontalScrollView scrollView;
	private HorizontalScrollView tabLayout;
	View panelView;
	protected TextView nameText;
	protected Context context;
	private ScheduleEntry giftInfo;
	/**
	 * -1 until setRoomInfo is called; passed to each loadGifts call made here.
	 */
	protected long roomId = -1;
	protected int pageIndex = 1;
	protected HashMap<String,Integer> paramMap;
	private RoomEventListener roomHelper;
	private SendCondition sendCondition;
	private View.OnClickListener externalClickListener;
	private CustomDialog.AlertDialogBuilder stockDialog = null;
	private GiftSendListener sendListener;
	/**
	 * Forwards the click to the external listener and only then resets GiftState, so the shared
	 * selection is left alone when no external listener is set.
	 */
	protected View.OnClickListener innerClickListener = new View.OnClickListener() {
	    @Override
        public void onClick(View v) {
            if (externalClickListener != null) {
                externalClickListener.onClick(v);
				GiftState.getInstance().reset();
            }
        }
    };
	protected View.OnClickListener clickListener;
	private int statusBarHeight;
	protected GiftSelectListener giftListener;
	protected GiftScroller.OnRedIconListener scrollerListener;
	/** Set by subclasses on each category tab; the tab's tag is its category index. */
	protected View.OnClickListener tabClickListener;

	public GiftPopLayout(Context context, View anchorView){
		this.context = context;
		
		if (popController == null) {
			popController = new RoomPopper(anchorView);		
		}
		// The result of CommonUtil.getStatusBarHeight is scaled by density and kept for getHeight;
		// the cast means context must be an Activity.
		statusBarHeight = (int) (CommonUtil.getStatusBarHeight((Activity) context) * AppConfig.density);
	}

	public void setParams(HashMap<String,Integer> paramMap){
		this.paramMap = paramMap;
	}

	public void onShow() {
		
	}

	/**
	 * Called from message 1 with the tab scroll view as pager and its emptied first LinearLayout
	 * to fill.
	 */
	protected abstract void initTabViews(FrameLayout pager, LinearLayout linearLayout);

	protected abstract void loadGifts(GiftCategory category, boolean isCache, long roomId, int pageIndex, boolean reload,
									  boolean scrollTop);

	/**
	 * 额外的message处理，返回true时不再继续处理
	 */
	protected abstract boolean handleExtraMessage(Message msg);

	protected void onDataReady() {}

	public void setRoomInfo(long roomId, int pageIndex) {
		this.roomId = roomId;
		this.pageIndex = pageIndex;
	}

	// ===========================================Public
	// Method============================================

	public void setGiftInfo(ScheduleEntry giftInfo) {
		this.giftInfo = giftInfo;
	}

	public void hidePop() {
		if (popController != null && popController.isShowing()) {
			popController.dismiss();
		}
	}

	public void setSendCondition(SendCondition sendCondition){
		this.sendCondition = sendCondition;
	}

	public void setStockListener(StockListener listener){
		this.stockListener = listener;
	}

	public void setUserListener(UserSelectListener listener){
		this.userListener = listener;
	}

	public void setRoomHelper(RoomEventListener roomHelper) {
		this.roomHelper = roomHelper;
	}

	public void setSendListener(GiftSendListener listener){
		this.sendListener = listener;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setExternalClickListener(View.OnClickListener listener) {
		this.externalClickListener = listener;
	}

	protected abstract void onTabSelected(GiftCategory category);
	


	public void setGiftListener(GiftSelectListener giftListener) {
		this.giftListener = giftListener;
	}

	public void setScrollerListener(GiftScroller.OnRedIconListener scrollerListener) {
		this.scrollerListener = scrollerListener;
	}

	public void showLoading(){
		Message msg = handler.obtainMessage(7);
		handler.sendMessage(msg);
	}

	public void refreshTabs(){
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);
	}
	
	public void refreshGiftList(){
		Message msg = handler.obtainMessage(2);
		handler.sendMessage(msg);
	}
	
	/**
	 * Posts message 8, which has no shared case in PopHandler, so only a subclass's
	 * handleExtraMessage acts on it.
	 */
	public void requestUpdate() {
		Message msg = handler.obtainMessage(8);
		handler.sendMessage(msg);
	}
	
	public void setRedDotVisible(boolean isVisible){
		Message msg = handler.obtainMessage(9);
		msg.obj = Boolean.valueOf(isVisible);
		handler.sendMessage(msg);
	}

	/**
	 * Picks the first badge whose user is the current recipient and whose giftId is positive,
	 * checking firstUser before secondUser. GiftState.giftInfo must be non-null whenever giftInfo
	 * is set.
	 */
	protected void selectGiftFromInfo(boolean isCache) {
		if (giftInfo != null) {
			Badge primaryBadge = giftInfo.firstUser;
			Badge secondBadge = giftInfo.secondUser;
			if (primaryBadge != null && primaryBadge.userId == GiftState.getInstance().giftInfo.getUserId() && primaryBadge.giftId > 0) {
				// 选中第一选择礼物
				selectGift(GiftManager.getInstance().getGift(primaryBadge.giftId), isCache);
			} else if (secondBadge != null && secondBadge.userId == GiftState.getInstance().giftInfo.getUserId() && secondBadge.giftId > 0) {
				// 选中第二选择礼物
				selectGift(GiftManager.getInstance().getGift(secondBadge.giftId), isCache);
			}
		}
	}

	private void selectGift(Gift gift, boolean isCache){
		if(gift != null){
			int tabIndex = GiftManager.getInstance().findCategoryIndex(gift.getId());
			int segmentIndex = GiftManager.getInstance().getGiftIndexInCategory(gift.getId());	
			GiftState.getInstance().saved = gift;
			// Records where the gift sits so it can be restored: the gift, its tab index, and
			// segmentIndex / 8 in integer division, so index 19 gives offset 2.
			GiftState.getInstance().savedOffset = segmentIndex/8;
			GiftState.getInstance().savedPage = tabIndex;

			// Only the cached path makes the gift current and reloads its tab scrolled to the top;
			// otherwise just the saved fields change.
			if(isCache){
				GiftCategory category = GiftManager.getInstance().getGiftCategory(tabIndex);
				GiftState.getInstance().current = gift;
				loadGifts(category, true, roomId, pageIndex, false, true);
			}
		}
	}
	
	protected boolean isSendRestricted() {
	    return false;
	}

	public void updateNameText() {
		if (nameText != null && GiftState.getInstance().giftInfo != null) {
			if (GiftState.getInstance().giftInfo != null && (GiftState.getInstance().giftInfo.getUserId() > 0|| GiftState.getInstance().giftInfo.artistId > 0)) {
				String truncatedName = GiftState.getInstance().giftInfo.getName();
				if (!TextUtils.isEmpty(truncatedName)) {
					// 名称超过10个字符宽度时截断
					if (CommonUtil.getStringWidth(truncatedName) > 10) {
						truncatedName = TextTruncator.truncate(GiftState.getInstance().giftInfo.getName(), 4);
					}
					nameText.setText(truncatedName);
				}
			}
			//同时更新下昵称选择区域显示
			if (popController != null && popController.isShowing() && popController.getContent() instanceof ArtistPickerPop) {
				popController.dismiss();
			}
			if (handler == null) {
			}
		}
	}
	
	/**
	 * Sends the app-status request JSON through roomHelper.onTitleChanged; roomHelper must have
	 * been set through setRoomHelper first.
	 */
	private void requestGiftList() {
	    String json = MessageJson.requestAppStatus();
	    roomHelper.onTitleChanged(json);
	}
	
	/**
	 * Acts only for the id-256 category. An empty list shows the spinner and requests data; a
	 * non-empty list requests again only when isReload is true.
	 */
	protected void showLoadingIfEmpty(GiftCategory category, boolean isReload) {
		if(category != null && category.getId() == 256){
		    if(category.getGifts().size() <= 0){
		        contentView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
		        requestGiftList();
		    } else if (isReload) {
		        requestGiftList();
		    }
		}
	}
	

	/**
	 * Maps a category id to the stat code logged when its tab shows, comparing against
	 * GiftManager's type ids in the order written. Any other id gives null, and no stat is logged.
	 */
	private String getEventCode(int giftCategoryType) {
		return giftCategoryType == GiftManager.getInstance().giftTypeH ? "30904"
				: (giftCategoryType == 256 ? "30905"
						: (giftCategoryType == GiftManager.getInstance().giftTypeC ? "30902" 
								: (giftCategoryType == GiftManager.getInstance().giftTypeB ? "30901"
										: (giftCategoryType == GiftManager.getInstance().giftTypeG?"30903"
												: (giftCategoryType == GiftManager.getInstance().giftTypeA?"30918":null)))));
	}

	/**
	 * A category counts as the lucky tab when its sort order is 2; null gives false.
	 */
	protected boolean isLuckyTab(GiftCategory category){
		return category != null && category.getSortOrder() == 2;
	}

	protected void selectTab(int position, LinearLayout linearLayout){
		if(linearLayout != null){
			GiftCategory category = GiftManager.getInstance().getGiftCategory(position);
			
			
			if(category != null &&  category.getId() == 256){
				if (AppSettings.getInstance().isSelfRoom()){
				}
			}
			
			// 打点：tab显示
			String code = (category == null ? null: getEventCode(category.getId()));
			if(null != category && null != code)
				StatRemark.insertPage(context, "309", code);

			// Restyles the tab at the old GiftState.page, so this must run before page is updated
			// below. Every tab child must be a RelativeLayout holding title_tv and title_line.
			RelativeLayout preTabItem = (RelativeLayout) linearLayout.getChildAt(GiftState.getInstance().page);
			TextView preTextTV = (TextView)preTabItem.findViewById(R.id.title_tv);
			preTextTV.setTextColor(whiteColor);
			ImageView preUnderLineIV = (ImageView)preTabItem.findViewById(R.id.title_line);
			preUnderLineIV.setVisibility(View.GONE);

			RelativeLayout tabItem = (RelativeLayout) linearLayout.getChildAt(position);
			TextView textTV = (TextView)tabItem.findViewById(R.id.title_tv);
			textTV.setTextColor(context.getResources().getColor(R.color.kk_style_color));
			ImageView underLineIV = (ImageView)tabItem.findViewById(R.id.title_line);
			underLineIV.setVisibility(View.VISIBLE);
			// The spinner is hidden first, and showLoadingIfEmpty may turn it back on for an empty
			// id-256 category.
			contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);

			showLoadingIfEmpty(category, false);
			if (category != null) {
				loadGifts(category,false,roomId,pageIndex,true,true);
			}
			// page changes only after loading has started, and onTabSelected runs with the new
			// page in place; category may be null here.
			GiftState.getInstance().page = position;
			onTabSelected(category);
		}
	}

	/**
	 * Pending messages are removed, so no queued refresh runs against this panel after release.
	 */
	@Override
	public void release() {
		sendListener = null;
		clickListener = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		GiftState.getInstance().reset();
		if (popController != null && popController.isShowing()) {
			popController.dismiss();
		}
	}
	
	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		if (CommonUtil.hasSmartBar()) {
			// Height is fallbackWidth less 269 density-scaled pixels, and on smart-bar devices
			// also less the status bar; at density 2 that is fallbackWidth - 538.
			return AppConfig.fallbackWidth - (int) (269 * AppConfig.density) - statusBarHeight;
		}
		return AppConfig.fallbackWidth - (int) (269 * AppConfig.density);
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(android.R.color.transparent);
	}

	public void onHide() {
		
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	/**
	 * Works only with two or more categories. It picks the giftTypeB tab when that tab has a gift
	 * of order 0; otherwise it takes the next tab, else the previous one, else the tab itself. Any
	 * missing case gives page 0.
	 */
	protected void chooseDefaultTab(){
		ArrayList<GiftCategory> categoryList = (ArrayList<GiftCategory>) GiftManager.getInstance().getCategories();
		if (categoryList != null && categoryList.size() > 1) {
			GiftCategory category = GiftManager.getInstance().getCategoryById(GiftManager.getInstance().giftTypeB);
			if(category != null){
				int index = categoryList.indexOf(category);
				if(index > -1){
					//check whether the category contains a gift with order 0
					ArrayList<Gift> giftList = category.getGifts();
					boolean found = false;
					if(giftList != null){
						for (int i = 0; i < giftList.size(); i++) {
							Gift gift = giftList.get(i);
							if(gift.getOrder() == 0){
								found = true;
								break;
							}
						}
					}
					//if not found get the next or the previous one
					if(!found){
						// With 4 categories and the tab at index 3, index + 1 = 4 is out of range,
						// so page becomes 2.
						if (index + 1 < categoryList.size() && index + 1 >= 0) {
							//default choose next
							GiftState.getInstance().page = index + 1;
						}
						else if(index - 1 >= 0 && index - 1 < categoryList.size())
						GiftState.getInstance().page = index - 1;
						else{
							GiftState.getInstance().page = index;
						}
					}
					else {
						GiftState.getInstance().page = index;
					}
				} else {
					GiftState.getInstance().page = 0;
				}
			} else {
				GiftState.getInstance().page = 0;
			}
		} else {
			GiftState.getInstance().page = 0;
		}
	}

	// ===========================================Inner
	// Interface============================================
	public static interface SendCondition {
		boolean canSend();
	}

	public interface StockListener {
		long getStockId();
		void onStockConfirmed();
		void onStockDismissed();
	}

	public static interface GiftSendListener {
		void onGiftSend(Gift gift, RoomMember actor, int combo);
	}

	public static interface GiftSelectListener {
		void onGiftSelected(Gift gift);
		void onStockGiftSelected(GiftTask gift);
	}

	public static interface UserSelectListener {
		void onUserSelected(RoomMember user);
	}

	private void showStockDialog(final GiftTask giftTask){
		// Builds a new dialog only when none is showing, so repeated message 4 posts do not stack
		// dialogs.
		if(giftTask != null && (stockDialog == null || !stockDialog.isShowing())){
			stockDialog = new CustomDialog.AlertDialogBuilder(context);
			stockDialog.setCancelable(false);
			StringBuilder message = new StringBuilder();
			message.append(context.getString(R.string.kk_gift_stock_insufficient_prefix,giftTask.getName()));
			message.append(context.getString(R.string.kk_gift_stock_insufficient_middle,String.valueOf(giftTask.getCount())));
			message.append(context.getString(R.string.kk_gift_stock_insufficient_suffix,giftTask.getUnit()));
			// The three resource strings are joined and parsed as HTML, so markup inside them is
			// rendered.
			Spanned spanned = Html.fromHtml(message.toString());
		    stockDialog.setMessage(spanned);
		    stockDialog.setPositiveButton(R.string.kk_gift_stock_send, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming checks the recipient and GiftState.current again; a missing
					// recipient or gift shows a toast and returns without dismissing the dialog.
					if (GiftState.getInstance().giftInfo == null) {
			        	CommonUtil.showShortToastById(context, R.string.kk_send_to_who);
			    		return;
			    	}
					if (GiftState.getInstance().giftInfo.getUserId() <= 0) {
			        	CommonUtil.showShortToastById(context, R.string.kk_send_to_who);
			    		return;
			    	}
			    	Gift gift = GiftState.getInstance().current;
			    	if(gift == null){
			    		CommonUtil.showShortToastById(context, R.string.kk_select_a_gift);
			    		return;
			    	}else{
            			// Only a current GiftTask is sent, with the stock task's count as the
            			// combo; any other gift type just closes the dialog.
            			if(gift instanceof GiftTask){
            				if(stockListener != null)
            					stockListener.onStockDismissed();
            				if(sendListener != null && GiftState.getInstance().giftInfo != null)
            					sendListener.onGiftSend(gift, GiftState.getInstance().giftInfo, (int)giftTask.getCount());
    			    	}
				    	stockDialog.dismiss();
			    	}
		        }
			});
		    
		    stockDialog.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
		    // Clearing the field on dismiss lets the next message 4 build a new dialog.
		    stockDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stockDialog = null;
                    if(stockListener != null)
                        stockListener.onStockDismissed();
                }});
		    stockDialog.setCanceledOnTouchOutside(Boolean.valueOf(true));
		    stockDialog.create().show();
		}
	}



	/**
	 * Logs the tap first. In the user's own room it sends at once with no recipient or gift checks
	 * and logs param 2; elsewhere it checks restriction, recipient, gift and stock before sending.
	 */
	protected View.OnClickListener sendButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatRemark.insertRemarkArgs("309", "30909", new String[]{"param", "1"});
			CommonSettings.getInstance().setPendingTag("309");
			if (AppSettings.getInstance().isSelfRoom()) {
				if (sendListener != null)
					sendListener.onGiftSend(GiftState.getInstance().current, GiftState.getInstance().giftInfo, GiftState.getInstance().mode);
				StatRemark.insertRemarkArgs("309", "30909", new String[]{"param", "2"});
				return;
			}
			if (isSendRestricted()) {
				return;
			}
			if(GiftState.getInstance().giftInfo == null ){
				CommonUtil.showShortToastById(context, R.string.kk_send_to_who);
				return;
			}
			// A recipient is accepted when either its user id or its artistId is positive.
			if(GiftState.getInstance().giftInfo.getUserId() <= 0 && GiftState.getInstance().giftInfo.artistId <= 0){
				CommonUtil.showShortToastById(context, R.string.kk_send_to_who);
				return;
			}
			Gift gift = GiftState.getInstance().current;
			GiftCategory giftCategory = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
			if (giftCategory != null && giftCategory.getId() == 256) {
				
			} else if (sendCondition != null && sendCondition.canSend()) {
				return;
			}
			if (gift == null) {
				CommonUtil.showShortToastById(context, R.string.kk_select_a_gift);
				return;
			} else {
				if (gift instanceof GiftTask) {
					// mode is the quantity to send, so a GiftTask with count 3 and mode 10 is
					// refused.
					if (((GiftTask) gift).getCount() < GiftState.getInstance().mode) {
						CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
						return;
					}
					// 判断是否在配置的库存礼物列表中
					GiftCategory stockCategory = GiftManager.getInstance().getStockCategory();
					// When GiftManager has no stock category, this membership check is skipped;
					// otherwise the gift's id must appear in that category's list.
					if (stockCategory != null) {
						List<Gift> stockGifts = stockCategory.getGifts();
						if (stockGifts == null) {
							CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
							return;
						} else if (stockGifts.size() <= 0) {
							CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
							return;
						} else {
							boolean isFind = false;
							for (Gift g : stockGifts) {
								if (g.getId() == gift.getId()) {
									isFind = true;
								}
							}
							if (isFind == false) {
								CommonUtil.showShortToastById(context, R.string.kk_stock_gift_not_enough);
								return;
							}
						}
					}
				}
				if (sendListener != null && GiftState.getInstance().giftInfo != null) {
					// State is saved before the listener runs, and only when both a send listener
					// and a recipient exist.
					GiftState.getInstance().save();
					sendListener.onGiftSend(gift, GiftState.getInstance().giftInfo, GiftState.getInstance().mode);
				}
				
				// Logged even when no listener sent anything; the param is 4 once
				// GiftGuideDialog.hasTappedFinish is set, else 3.
				StatRemark.insertRemarkArgs("309", "30909" , new String[] {"param" ,GiftGuideDialog.hasTappedFinish ? "4" : "3"});
			}
		}
	};
}
