/*
 * Shows a popup with two ranking pages in a ViewPager, switched by two tabs and an animated
 * indicator. Choosing a tab, by tap or by swipe, recolours the tabs, slides the indicator, sends a
 * rank request through the room controller and shows a loading dialog. Results arrive through
 * setTodayData, setArtistData and refreshWeekRank. These post numbered messages to RankHandler,
 * which fills the page adapters and switches the loading, error and pager views on the handler's
 * thread. The constructor's setup calls must run in their fixed order, and closing the popup
 * reports to the rank listener.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.galmeto.meshow.room.sns.date.ArtistListParser;
import com.galmeto.meshow.room.sns.date.GuestInfo;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间人气榜，粉丝榜弹框 
 */
public class RoomRankPopup extends BasePopupWindow implements ViewPager.OnPageChangeListener {

    /** indicator与顶部tab文字的位置偏移 */
    private static final int indicatorOffset = (int) (0 * AppConfig.density);

    /** 上下文 */
    private Context context;
    /** popupwindow的根view */
    private View rootView;
    /**
     * Padded inward in the wide layout.
     */
    private View contentLayout;

    /** 导航tab文字和指示指示器位置交互动画的偏移参数 */
    private int fromX, toX;
    /** 天粉榜和周粉榜tab页文字的颜色 */
    private int selectedColor, normalColor;
    /** 当前选择的tab位置 */
    private int tabIndex;
    /** tab导航栏指示器的宽度 */
    private int indicatorWidth = (int) (82 * AppConfig.density);
    /** tab导航栏指示器的起始位置，根据指示器宽度计算得出 */
    private int indicatorLeftMargin = (AppConfig.screenWidth / 2 - indicatorWidth) / 2;

    /**
     * Width of the anchor parent, set in showAtBottom. It is 0 until the popup has been shown.
     */
    private int popupWidth;
    /**
     * Set by enableWideLayout. It is read when the popup is shown, when the indicator moves and
     * when setTodayData installs the row click listener.
     */
    private boolean wideLayout;

    /**
     * Created on the first showLoading call and reused after that.
     */
    public CustomProgressDialog loadingDialog;
    /**
     * Adapter of page 1, filled by setTodayData through message 2.
     */
    private RoomRankAdapter weekAdapter;
    /**
     * Adapter of page 0, filled by setArtistData through message 5 and updated by
     * updateTodayScore.
     */
    private RankListAdapter3 todayAdapter;
    private RankPagerAdapter pagerAdapter;
    /**
     * Created in initTabs. Every list fill and every loading or error change is routed through it.
     */
    private RankHandler handler;
    private long roomId;
    /**
     * Created in initTabs and filled in initPages, so initTabs must run first.
     */
    private List<View> pageViews;

    private TextView todayTab, weekTab;
    private RelativeLayout.LayoutParams indicatorParams;
    private ViewPager viewPager;
    private View todayPageRoot, weekPageRoot;
    private View indicatorView;
    private ListView todayListView, weekListView;
    private BaseRoomFragment roomContext;
    private RoomCallbacks.RankListener rankListener;
    private TextView errorInfoView;

    /**
     * Only stores the root view and context. Tab, indicator and page setup happen in the other
     * constructor.
     */
    public RoomRankPopup(View contentView, Context context) {
        super(contentView);
        rootView = contentView;
        this.context = context;
    }

    /**
     * The order matters: initTabs creates the handler and page list and finds the indicator view,
     * and initIndicator and initPages use them. showTodayTab runs before the popup is shown, so
     * the first indicator move uses the narrow formula and the first request and loading dialog
     * start at once.
     */
    public RoomRankPopup(Context context, GiftBundle giftBundle, RoomCallbacks.RankListener rankListener, BaseRoomFragment roomContext) {
        this(LayoutInflater.from(context).inflate(R.layout.kk_room_rank_list, null), context);
        roomId = giftBundle.getRoomId();
        this.roomContext = roomContext;
        this.rankListener = rankListener;
        initTabs();
        initIndicator();
        initPages();
        // 默认展示天粉榜
        showTodayTab();

        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                rankListener.onClose();
            }
        });
    }

    @Override
    public void showAtBottom(View parent) {
        // The parent's width is only known here, so the wide layout is applied after showing.
        // enableWideLayout must be called before this for it to take effect.
        super.showAtBottom(parent);
        popupWidth = parent.getWidth();
        applyWideLayout();
    }

    private void applyWideLayout() {
        if (wideLayout) {
            // The wide layout pads the content by 104 dp on each side and each page by 60 dp.
            contentLayout.setPadding(CommonUtil.dpToPx(104.0F), 0, CommonUtil.dpToPx(104.0F), 0);

            indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            // The margin is recomputed from the popup width instead of the screen width, then
            // shifted left by 52 dp. With a 1080 px parent at density 3, (540 - 246) / 2 gives 147
            // before the shift.
            indicatorLeftMargin = (int) ((popupWidth / 2 - 82 * AppConfig.density) / 2);
            indicatorParams.leftMargin = indicatorLeftMargin - CommonUtil.dpToPx(52.0F);
            indicatorView.setLayoutParams(indicatorParams);

            for (View page : pageViews) {
                page.setPadding(CommonUtil.dpToPx(60.0F), 0, CommonUtil.dpToPx(60.0F), 0);
            }
        }
    }

    private void initPages() {
        viewPager = (ViewPager) rootView.findViewById(R.id.rank_viewpager);
        // The context must be an Activity, because its layout inflater is reached through a cast.
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        // Both pages inflate the same layout. Their order in pageViews is the pager's page order,
        // with index 0 for the first tab.
        pageViews.add(mInflater.inflate(R.layout.kk_meshow_room_rank_list, null));
        pageViews.add(mInflater.inflate(R.layout.kk_meshow_room_rank_list, null));

        todayPageRoot = pageViews.get(0).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        // Tapping the page background closes the popup.
        todayPageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        weekPageRoot = pageViews.get(1).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        weekPageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        todayListView = (ListView) pageViews.get(0).findViewById(R.id.kk_meshow_room_rank_lv);
        weekListView = (ListView) pageViews.get(1).findViewById(R.id.kk_meshow_room_rank_lv);

        pagerAdapter = new RankPagerAdapter(pageViews);
        todayAdapter = new RankListAdapter3(context);
        weekAdapter = new RoomRankAdapter(context);

        todayListView.setAdapter(todayAdapter);
        weekListView.setAdapter(weekAdapter);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // A swipe reaches the same tab selection as a tap, through onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /** 指定宽屏布局 */
    public void enableWideLayout() {
        wideLayout = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 处理页面选中事件，切换不同的tab页面
    @Override
    public void onPageSelected(int index) {
        // Only pages 0 and 1 exist, and any other index is ignored.
        switch (index) {
            case 0:
                selectTodayTab();
                break;
            case 1:
                selectWeekTab();
                break;
        }
    }

    private void initTabs() {
        // The handler must exist before any tab is selected, because selecting one sends message
        // 1.
        handler = new RankHandler(this);
        pageViews = new ArrayList<View>();
        ((ImageView) rootView.findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) rootView.findViewById(R.id.kk_title_text)).setText(R.string.kk_room_gusest_rank_tip);
        // Only two tabs are used, and the third tab view is hidden.
        rootView.findViewById(R.id.rank_tab_month).setVisibility(View.GONE);
        rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The selected and normal text colours, swapped between the two tabs by the select
        // methods.
        selectedColor = rootView.getResources().getColor(R.color.kk_fans_rak_pink);
        normalColor = rootView.getResources().getColor(R.color.kk_ffffff);

        todayTab = (TextView) rootView.findViewById(R.id.rank_tab_today);
        todayTab.setText(R.string.kk_room_gusest_pop_title_artist);
        todayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTodayTab();
            }
        });
        weekTab = (TextView) rootView.findViewById(R.id.rank_tab_week);
        weekTab.setText(R.string.kk_room_gusest_pop_title_fans);
        weekTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekTab();
            }
        });

        indicatorView = rootView.findViewById(R.id.tab_room_idx_view);
        errorInfoView = (TextView) rootView.findViewById(R.id.error_info);
        contentLayout = rootView.findViewById(R.id.rrl_layout);
    }

    private void showTodayTab() {
        selectTodayTab();
    }

    private void showWeekTab() {
        selectWeekTab();
    }

    /**
     * 设置粉丝榜列表数据
     * */
    public void setTodayData(ArrayList<RoomNode> roomNodes) {
        // Message 7 hides the loading dialog and shows the pager before message 2 fills the page 1
        // list, since the handler runs messages in send order. A null or empty list sends message
        // 4, which shows the no-data text.
        if (null != roomNodes && roomNodes.size() > 0) {
            handler.sendEmptyMessage(7); // 隐藏加动画并可见列表
            handler.sendMessage(handler.obtainMessage(2, roomNodes));
            if (!wideLayout) {
                // In the narrow layout, tapping a row passes that row's userId to the listener.
                // Each call replaces the previous click listener.
                weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        rankListener.onUserSelected(weekAdapter.getItems().get(position).userId);
                    }
                });
            }
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 加载本周粉丝榜
     */
    public void refreshWeekRank(GuestInfo guestInfo) {
        // Only a non-null guestInfo triggers a page 1 reload, which runs on the handler's thread.
        // A null one does nothing.
        if (guestInfo != null)
            handler.sendEmptyMessage(3);
    }

    /**
     * 加载主播
     * */
    public void setArtistData(ArtistListParser artistListParser) {
        // A null parser or an empty artist list shows the artist no-data text. Otherwise the
        // loading dialog is hidden and the artists fill the page 0 adapter.
        if (null != artistListParser && artistListParser.getArtists().size() > 0) {
            handler.sendEmptyMessage(7);
            handler.sendMessage(handler.obtainMessage(5, artistListParser.getArtists()));
        } else {
            handler.sendEmptyMessage(8);
        }
    }

    /** 提供给外部的方法 */
    public void updateTodayScore(final long userId, final long total) {

        // Posted to the handler, so the score update runs on its thread after any messages already
        // queued there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (null != todayAdapter) {
                    todayAdapter.updateScore(userId, total);
                }
            }
        });
    }

    public void loadTodayRank() {
        // The built request text is handed to the room controller's onTitleChanged, and nothing is
        // returned here.
        String msg = SnsMessages.buildClientInfoMsg();
        roomContext.getRoomController().onTitleChanged(msg);
    }

    /**
     * 加载周粉丝榜
     */
    public void loadWeekRank() {
        // Same path as loadTodayRank, carrying the platform config request text.
        String msg = MessageJson.requestPlatformConfig();
        roomContext.getRoomController().onTitleChanged(msg);
    }

    /**
     * 初始化Indicator位置
     */
    private void initIndicator() {
        // Sets the narrow-layout start margin. With a 1080 px screen at density 3, the 246 px
        // indicator gets (540 - 246) / 2 = 147, which centres it in the left half.
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        indicatorParams.leftMargin = indicatorLeftMargin;
        indicatorView.setLayoutParams(indicatorParams);
    }

    /**
     * 点击 天粉榜
     */
    private void selectTodayTab() {
        // Recolours the tabs, slides the indicator, sets the page, sends a request and shows the
        // loading dialog. The dialog stays up until message 4, 7 or 8 hides it.
        todayTab.setTextColor(selectedColor);
        weekTab.setTextColor(normalColor);
        moveIndicator(0);
        viewPager.setCurrentItem(0);
        loadTodayRank();
        handler.sendEmptyMessage(1);
    }

    /**
     * 点击 周粉榜
     */
    private void selectWeekTab() {
        // Mirrors selectTodayTab for page 1.
        todayTab.setTextColor(normalColor);
        weekTab.setTextColor(selectedColor);
        moveIndicator(1);
        viewPager.setCurrentItem(1);
        loadWeekRank();
        handler.sendEmptyMessage(1);
    }

    /**
     * 指定移动指示器
     *
     * @param index tab标记
     */
    private void moveIndicator(int index) {
        /** 取消未完成的indicator动画 */
        if (null != indicatorView.getAnimation() && !indicatorView.getAnimation().hasEnded()) {
            indicatorView.getAnimation().cancel();
        }

        // Each move starts the new animation from the position of the tab selected before.
        if (wideLayout) {
            // The start position comes from the previous tabIndex and the end from the new index;
            // each tab offset is half of the width. In the wide layout, both positions also
            // subtract 210 dp.
            fromX = tabIndex * (popupWidth - CommonUtil.dpToPx(210.0F) - indicatorOffset) / 2;
            toX = (popupWidth - CommonUtil.dpToPx(210.0F) - indicatorOffset) * index / 2;
        } else {
            // In the narrow layout, a 1080 px screen moving from tab 0 to tab 1 gives fromX 0 and
            // toX 540, and moving back gives 540 to 0.
            fromX = tabIndex * (AppConfig.screenWidth - indicatorOffset) / 2;
            toX = (AppConfig.screenWidth - indicatorOffset) * index / 2;
        }
        // Stored so the next move starts from this tab.
        tabIndex = index;

        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        translateAnimation.setDuration(250);
        // fillAfter keeps the indicator at toX after the 250 ms animation, because a
        // TranslateAnimation does not change the view's layout position.
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        indicatorView.startAnimation(translateAnimation);
    }

    /** 设置最新房间ID */
    public void setRoomId(long roomId) {
        // A new room id empties both lists, and the same id keeps them. Either way, the first tab
        // is selected again below, which sends a new request and shows loading.
        if (this.roomId != roomId) {
            this.roomId = roomId;
            if (null != todayAdapter) {
                todayAdapter.clearItems();
                todayAdapter.refresh();
            }
            if (null != weekAdapter) {
                weekAdapter.clearItems();
                weekAdapter.refresh();
            }

        }
        if (this.roomId > 0 && rootView == null) {
            initTabs();
        }
        selectTodayTab();
    }

    // -----------loading controll-----------

    public void showLoading(int strId) {
        // The dialog is created once and reused. A strId of 0 selects the default loading text.
        if (null == loadingDialog) {
            loadingDialog = new CustomProgressDialog(context);
        }
        if (strId == 0) {
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
        } else {
            loadingDialog.setMessage(context.getString(strId));
        }

        // The back key can cancel the dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when the dialog was never created or is not showing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // ---------------inner class-----------------
    private static class RankHandler extends Handler {

        /**
         * WeakReference to the outer class's instance
         */
        private WeakReference<RoomRankPopup> mOuter;

        /**
         * Holds the popup weakly so queued messages do not keep a dismissed popup alive. Created
         * without a looper argument, it binds to the looper of the thread that builds the popup.
         */
        public RankHandler(RoomRankPopup activity) {
            mOuter = new WeakReference<RoomRankPopup>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The super call runs any posted Runnable first, such as the score update. Those
            // messages carry what 0 and match no case below.
            super.dispatchMessage(msg);
            final RoomRankPopup outer = mOuter.get();
            // Once the popup has been collected, messages are dropped.
            if (null != outer) {
                // The codes are: 1 shows loading, 2 fills page 1, 3 requests page 1 again, 4 shows
                // the no-data text, 5 fills page 0, 6 requests page 0 again, 7 hides loading and
                // shows the pager, and 8 shows the artist no-data text.
                switch (msg.what) {
                    case 1:
                        outer.showLoading(0);
                        break;
                    case 2:
                        outer.weekAdapter.updateItems((ArrayList<RoomNode>) msg.obj, true);
                        outer.weekAdapter.refresh();
                        break;
                    case 3:
                        outer.loadWeekRank();
                        break;
                    case 4:
                        outer.hideLoading();
                        outer.errorInfoView.setVisibility(View.VISIBLE);
                        outer.errorInfoView.setText(R.string.kk_no_data);
                        break;
                    case 5:
                        outer.todayAdapter.updateItems((ArrayList) msg.obj, true);
                        outer.todayAdapter.refresh();
                        break;
                    case 6:
                        outer.loadTodayRank();
                        break;
                    case 7:
                        outer.hideLoading();
                        outer.viewPager.setVisibility(View.VISIBLE);
                        outer.errorInfoView.setVisibility(View.GONE);
                        break;
                    case 8:
                        outer.hideLoading();
                        outer.errorInfoView.setVisibility(View.VISIBLE);
                        outer.errorInfoView.setText(R.string.kk_room_gusest_pop_artist_data_null);
                        break;
                }
            }
        }
    }
}
