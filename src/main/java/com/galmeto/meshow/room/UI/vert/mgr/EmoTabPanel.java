/*
 * Sets up an emoji panel inside a given root layout. The constructor finds the panel's views and
 * builds a strip of one or two tabs: a standard tab, plus a VIP tab when the recommend list in
 * CommonSettings is non-empty. It then hands the pager, index layout and progress bar to an
 * EmoScroller. A tab click goes through selectTab, which recolours the tabs and toggles the VIP
 * open prompt, and then through scrollToTab, which moves the ViewPager using the end-page list the
 * EmoScroller keeps. resetToFirst rebuilds the tabs and returns the panel to tab 0.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.EmoScroller;
import com.galmeto.meshow.room.struct.FacePack;

import java.util.ArrayList;
import java.util.List;

public class EmoTabPanel {
	protected static final String TAG = EmoTabPanel.class.getSimpleName();
	private LinearLayout rootView;
	protected Context context;
	protected LinearLayout emoLayout;
	private EmoScroller emoScroller;
	private ProgressBar loadingBar;
	private ViewPager viewPager;
	private LinearLayout indexLayout;
	protected HorizontalScrollView tabScroll;
	protected LinearLayout emoLayout_;// 表情tab的容器
	protected TextView vipTabText, normalTabText;
	private RelativeLayout vipOpenView;
	private TextView openButton;
	private List<FacePack> emoList = new ArrayList<FacePack>();
	private ArrayList<UserCard> vipEmoList = new ArrayList<UserCard>();
	/**
	 * Selected tab: 0 is standard, 1 is VIP, and -1 means none, which resetTabs sets so that the
	 * next selectTab call is not skipped.
	 */
	protected int currentIndex = -1;
	protected View normalTab, vipTab;// tab子view
	private long roomId;

	public EmoTabPanel(Context context, LinearLayout rootView) {
		this.context = context;
		this.rootView = rootView;
		initViews();
	}

	/**
	 * Sizes the scroller to the keyboard height minus 40dp in pixels; for example, an 800 px
	 * keyboard at density 2.0 gives 720 px. Nothing happens if the scroller view was not found.
	 */
	public void adjustHeight(int keyboardHeight) {
		if (emoScroller != null)
			emoScroller.setEmoScrollerHeight((int) (keyboardHeight - 40.0F * AppConfig.density));
	}

	/**
	 * A repeat of the current index is only logged. Index 0 paints the standard tab white with
	 * style-coloured text, greys the VIP tab and hides the prompt. Index 1 mirrors that, records a
	 * stat page, and shows the prompt unless the profile level is 100004. Any other index changes
	 * no view but is still stored. The null checks cover a panel with no VIP tab.
	 */
	public void selectTab(int index) {
		if (this.currentIndex == index) {
			DebugLog.info(TAG, "currentIndex=" + currentIndex);
			return;
		}
		if (index == 0) {
			if (normalTab != null) {
				normalTab.setBackgroundColor(context.getResources().getColor(
						R.color.kk_background_white));
			}
			if (normalTabText != null) {
				normalTabText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
			}
			if (vipTab != null) {
				vipTab.setBackgroundColor(context.getResources().getColor(R.color.kk_f6f7f6));
			}
			if (vipTabText != null) {
				vipTabText.setTextColor(context.getResources().getColor(R.color.kk_818181));
			}
			if (vipOpenView != null) {
				vipOpenView.setVisibility(View.GONE);
			}
		} else if (index == 1) {
			StatRemark.insertPage(context, "308", "30803");
			if (vipTab != null) {
				vipTab.setBackgroundColor(context.getResources().getColor(
						R.color.kk_background_white));
			}
			if (vipTabText != null) {
				vipTabText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
			}
			if (normalTab != null) {
				normalTab.setBackgroundColor(context.getResources().getColor(R.color.kk_f6f7f6));
			}
			if (normalTabText != null) {
				normalTabText.setTextColor(context.getResources().getColor(R.color.kk_818181));
			}
			if (vipOpenView != null) {
				if (CommonSettings.getInstance().getProfileLevel() == 100004) {
					vipOpenView.setVisibility(View.GONE);
				} else {
					vipOpenView.setVisibility(View.VISIBLE);
				}
			}
		}
		currentIndex = index;
	}

	/**
	 * Applies the same profile-level check as selectTab(1), but only while the VIP tab is current.
	 */
	public void refreshVipTab() {
		if (currentIndex != 1){
			return;
		}
		if (vipOpenView != null) {
			boolean isMatched = CommonSettings.getInstance().getProfileLevel() == 100004;
			if (isMatched) {
				vipOpenView.setVisibility(View.GONE);
			} else {
				vipOpenView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Order matters: the tab scroll view must be found before createTabs uses it, and
	 * emoScroller.setup runs after the tabs exist.
	 */
	private void initViews() {
		emoLayout = (LinearLayout) rootView.findViewById(R.id.muc_emo_layout);
		emoScroller = (EmoScroller) rootView.findViewById(R.id.giftscroller);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		vipOpenView = (RelativeLayout) rootView.findViewById(R.id.open_vip_view);
		openButton = (TextView) rootView.findViewById(R.id.open);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, since it is cast both to build the intent and
				// to start it for a result with request code 1. If no intent comes back, the click
				// does nothing.
				Intent intent = CommonUtil.createActionWebviewIntent((Activity) context);
				if (intent != null) {
					intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + roomId);
					intent.putExtra("ActionWebview.title", context.getString(R.string.kk_kktv_shop_title));
					intent.putExtra("roomId", roomId);
					((Activity) context).startActivityForResult(intent, 1);
					StatRemark.insertPage(context, "9", "903");
				}
			}
		});
		indexLayout = (LinearLayout) rootView.findViewById(R.id.idx_layout);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.tab_layout);
		createTabs();
		emoScroller.setup(this, context, viewPager, indexLayout, loadingBar);
	}

	public void showIndicator() {
		// Switches only between INVISIBLE and VISIBLE, so a layout that is GONE is left alone by
		// this method and by hideIndicator.
		if (emoLayout != null && emoLayout.getVisibility() == View.INVISIBLE) {
			emoLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideIndicator() {
		if (emoLayout != null && emoLayout.getVisibility() == View.VISIBLE) {
			emoLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The tab container and the standard tab are created once here and reused by every resetTabs
	 * call, while the VIP tab is inflated afresh on each reset.
	 */
	private void createTabs() {
		emoLayout_ = new LinearLayout(context);
		normalTab = LinearLayout.inflate(context, R.layout.kk_room_muc_emo_tab_item, null);
		resetTabs();
	}

	/**
	 * 设置tab
	 */
	@SuppressLint("CutPasteId")
	protected void resetTabs() {
		DebugLog.info(TAG, "resetTabs");
		currentIndex = -1;
		// Both containers are emptied so that the tabs can be re-added in order.
		emoLayout_.removeAllViews();
		tabScroll.removeAllViews();

		normalTabText = (TextView) normalTab.findViewById(R.id.emo_tv);
		normalTabText.setText(context.getString(R.string.kk_room_emo_static));
		normalTabText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
		normalTab.setBackgroundColor(context.getResources().getColor(R.color.kk_background_ap_white));
		// A view that still has a parent cannot be added again, so a leftover parent is emptied of
		// all its children first.
		if (normalTab.getParent() != null && normalTab.getParent() instanceof LinearLayout)
			((LinearLayout) normalTab.getParent()).removeAllViews();
		// Tag 0 marks the standard tab and tag 1 the VIP tab; the click listener reads these tags
		// back as the tab index.
		if (emoLayout_.findViewWithTag(0) == null) {
			try {
				emoLayout_.addView(normalTab);
			} catch (Exception e) {
				DebugLog.error(TAG, e.toString());
			}
		}
		normalTab.setTag(0);
		normalTab.setOnClickListener(tabClickListener);

		// The cast expects an ArrayList. A null or empty list leaves only the standard tab, and
		// vipTab keeps whatever an earlier reset assigned.
		vipEmoList = (ArrayList<UserCard>) CommonSettings.getInstance().getRecommendList();
		if (vipEmoList != null && vipEmoList.size() > 0) {
			vipTab = LinearLayout.inflate(context, R.layout.kk_room_muc_emo_tab_item, null);
			vipTab.setBackgroundColor(context.getResources().getColor(R.color.kk_f6f7f6));
			vipTabText = (TextView) vipTab.findViewById(R.id.emo_tv);
			vipTabText.setText(context.getString(R.string.kk_room_emo_vip));
			vipTabText.setTextColor(context.getResources().getColor(R.color.kk_818181));
			if (emoLayout_.findViewWithTag(1) == null) {
				try {
					emoLayout_.addView(vipTab);
				} catch (Exception e) {
					DebugLog.error(TAG, e.toString());
				}
			}
			vipTab.setTag(1);
			vipTab.setOnClickListener(tabClickListener);
		}


		// A HorizontalScrollView may hold only one direct child, so any old child is removed
		// before the tab container is added.
		if (tabScroll.getChildCount() != 0) {
			tabScroll.removeAllViews();
		}
		try {
			tabScroll.addView(emoLayout_);
		} catch (Exception e) {
			DebugLog.error(TAG, e.toString());
		}
	}

	/**
	 * tab点击事件
	 */
	protected View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Selecting a tab recolours the strip and then moves the pager. Only the VIP tab logs
			// stat page 902, in addition to the page selectTab logs.
			int index = (Integer) v.getTag();
			selectTab(index);
			scrollToTab(index);
			if (index  == 1){
				StatRemark.insertPage(context,"9","902");//VIP表情tab

			}
		}
	};

	/**
	 * Delegates to emoScroller.release() and is skipped when the scroller is absent.
	 */
	public void reloadEmo() {
		if (emoScroller != null)
			emoScroller.release();
	}

	/**
	 * The target page is the end page of the previous entry. For example, with end pages [3, 7],
	 * tab 1 gives data 7 and page 7 - (7 - 3) = 3. Since 3 is below the last end page 7, the pager
	 * jumps there without animation. Tab 0 always goes to page 0, and an index past the list is
	 * ignored.
	 */
	public void scrollToTab(int index) {
		ArrayList<EmoScroller.EmoPageInfo> emoCountList = emoScroller.getEmoCountList();
		if (emoCountList.size() > index) {
			int data = emoCountList.get(index).getEndPage();
			if (index == 0) {
				viewPager.setCurrentItem(0, false);
			} else {
				int page = data - (data - emoCountList.get(index - 1).getEndPage());
				if (page < emoCountList.get(emoCountList.size() - 1).getEndPage()) {
					viewPager.setCurrentItem(page, false);
				}
			}
		}
	}

	/**
	 * resetTabs clears currentIndex so that selectTab(0) repaints. The index, the scroller and an
	 * animated move to page 0 follow.
	 */
	public void resetToFirst() {
		resetTabs();
		selectTab(0);
		scrollToTabPosition(0);
		emoScroller.refresh();
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Passes showIndex one tab's page span: the end page for tab 0, otherwise the difference from
	 * the previous end page. For example, end pages [3, 7] give 3 for tab 0 and 4 for tab 1. A
	 * null list, an empty list or an index past the end shows nothing.
	 */
	private void scrollToTabPosition(int index) {
		ArrayList<EmoScroller.EmoPageInfo> emoCountList = emoScroller.getEmoCountList();
		if (emoCountList != null && emoCountList.size() > 0) {
			if (index < emoCountList.size()) {
				int offset;
				if (index == 0) {
					offset = emoCountList.get(0).getEndPage();
					emoScroller.showIndex(offset, 0);
					return;
				} else {
					int data = emoCountList.get(index - 1).getEndPage();
					offset = emoCountList.get(index).getEndPage() - data;
					emoScroller.showIndex(offset, 0);
					return;
				}
			}
		}
	}

	/**
	 * Forwards the callback straight to the scroller, which initViews has already set up.
	 */
	public void setEmoClickListener(RoomCallbacks.EmoClickCallback callback) {
		emoScroller.setEmoClickListener(callback);
	}
}
