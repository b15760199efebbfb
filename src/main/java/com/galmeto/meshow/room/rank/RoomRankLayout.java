/*
 * Runs a popup with three ranking pages for a room: today, week and month, each a ListView with
 * its own RankAdapter inside a ViewPager. Tab clicks and page swipes both go through selectToday,
 * selectWeek or selectMonth, which keep currentTab, previousTab, the colours, the indicator and
 * the pager in step. loadRank fetches week and month data once per room, and weekLoaded and
 * monthLoaded record what is cached. Today data arrives through setRankList after updateRoomCache
 * asks the room controller. Visible changes from results go through RankHandler messages.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.date.GuestInfo;
import com.galmeto.meshow.room.sns.httpparser.HotRoomInfoParser;
import com.galmeto.meshow.room.sns.request.RoomMemberRequest;
import com.galmeto.meshow.room.sns.request.RoomNameRequest;
import com.galmeto.meshow.room.struct.StatInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoomRankLayout extends BasePopupWindow implements RoomEventListener.VisibilityListener {

    /**
     * Evaluates to zero for any density, so the fixed-layout offsets in moveIndicator reduce to
     * screenWidth * tab / 3.
     */
    private static final int baseOffset = (int) (0.0f * AppConfig.density);

    private Context context;
    private View rootView;

    public RankAdapter weekAdapter;
    public RankAdapter monthAdapter;
    public RankAdapter todayAdapter;

    private BaseRoomFragment roomContext;
    private RankPagerAdapter pagerAdapter;
    private ListView monthListView;
    private ListView weekListView;
    public ListView todayListView;
    private ViewPager rankPager;

    private View hotRow;
    private TextView rankNumView;
    private TextView hotRightView;
    private ImageView hotIconView;
    private StatInfo hotInfo;
    private boolean hotVisible = false;
    private boolean hotDisabled = false;

    private TextView todayTab;
    private TextView weekTab;
    private TextView monthTab;

    private int currentTab = 0;// 0-today, 1-week, 2-month
    private int selectedColor;
    private int normalColor;

    private RankHandler handler;
    private List<View> pageViews;
    private CustomProgressDialog loadingDialog;
    private TextView errorText;
    /**
     * weekLoaded and monthLoaded let loadRank skip the request for a tab already filled since the
     * last room change; setRoomId resets both.
     */
    private boolean weekLoaded;
    private boolean monthLoaded;
    private boolean dataChanged;
    /**
     * Scratch list that loadRank fills with a result, hands to the week or month adapter, then
     * clears.
     */
    private ArrayList<RoomNode> rankItems;
    private long roomId;
    private long anchorId;
    private int roomType;
    private RoomCallbacks.RankListener rankListener;
    private View indicatorView;
    private RelativeLayout.LayoutParams indicatorParams;

    /**
     * Tab the indicator is drawn at. moveIndicator animates away from it, and onPageSelected
     * ignores any page equal to it.
     */
    private int previousTab;
    private int offset = 0;
    private int fromOffset;
    private int toOffset;
    private ImageView backButton;
    private List<RoomNode> pendingRanks = new ArrayList<RoomNode>();
    private GiftBundle roomInfo;

    private int itemSize = (int) (82 * AppConfig.density);
    /**
     * The default margin centres an 82dp item in a third of the screen. With width 1080 and
     * density 3, itemSize is 246, leftMarginOne is (360 - 246) / 2 = 57 and leftMarginTwo is (540
     * - 246) / 2 = 147. adjustLayoutForWidth replaces both using the anchor width.
     */
    private int leftMarginOne = ((AppConfig.screenWidth / 3) - itemSize) / 2;
    private int leftMarginTwo = ((AppConfig.screenWidth / 2) - itemSize) / 2;
    private int anchorWidth;
    private boolean adaptiveLayout;

    /**
     * Queue that the retry link built by message 3 adds follow requests to.
     */
    private PendingRequestQueue starRankHelper = new PendingRequestQueue();

    private int hiddenState = View.GONE;

    private int rankMode;

    /**
     * Sets only the context and the root view. The handler, tabs and lists stay null until
     * initViews and the list setup run, as the other constructor does.
     */
    public RoomRankLayout(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * The setup order matters. initViews creates the handler and the tab views. initPager inflates
     * the three pages that the list init methods read by index 0, 1 and 2. updateRoomCache needs
     * roomContext, set above, and currentTab still at 0.
     */
    public RoomRankLayout(Context context, GiftBundle roomInfo, RoomCallbacks.RankListener listener, BaseRoomFragment bc, int rankMode) {
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_rank_list, null));
        this.roomId = roomInfo.getRoomId();
        this.anchorId = roomInfo.getRoomId();
        this.roomType = roomInfo.getRoomType();
        this.rankListener = listener;
        this.roomInfo = roomInfo;
        this.roomContext = bc;
        this.rankMode = rankMode;
        initViews();
        initPager();
        initTodayList();
        initWeekList();
        initMonthList();
        updateRoomCache();
        // Every dismiss path, whether the back button or a tap on a page root, reaches the
        // listener through this one callback.
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (rankListener != null) {
                    rankListener.onClose();
                }
            }
        });
    }

    @Override
    public void onShow() {
        // Removing before re-sending leaves at most one pending message 6, however often the popup
        // is shown.
        if (handler != null) {
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 400);
        }
    }

    @Override
    public void onHide() {
        // Animation style 0 means no animation; update applies the change to the window that is
        // already showing.
        setAnimationStyle(0);
        update();
    }

    @Override
    public void showAtBottom(View anchor) {
        // The window is shown before the anchor width is read and applied. The cached hotInfo is
        // drawn at once, and loadHotRank then requests a fresh value that redraws the row on
        // success.
        super.showAtBottom(anchor);
        anchorWidth = anchor.getWidth();
        adjustLayoutForWidth();
        updateHotRank(hotInfo);
        loadHotRank();
    }

    /**
     * Page 0 also holds the hot-rank row. These views are looked up only here, which is why
     * updateHotRank and applyListPadding null-check them.
     */
    public void initTodayList() {
        View view = pageViews.get(0);
        hotRow = view.findViewById(R.id.kk_meshow_room_rank_hot);
        rankNumView = (TextView) view.findViewById(R.id.kk_meshow_room_rank_hot_rank_num);
        hotRightView = (TextView) view.findViewById(R.id.kk_meshow_room_rank_hot_right);
        hotIconView = (ImageView) view.findViewById(R.id.kk_meshow_room_rank_hot_icon);

        todayListView = (ListView) view.findViewById(R.id.kk_meshow_room_rank_lv);
        todayAdapter = new RankAdapter(context, roomInfo, rankMode);
        todayListView.setAdapter(todayAdapter);
        // A tap on the page's root view dismisses the popup; the week and month pages do the same.
        view.findViewById(R.id.kk_meshow_room_rank_list_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only stored; it is drawn at the next showAtBottom or updateHotRank call.
     */
    public void setHotInfo(StatInfo info) {
        hotInfo = info;
    }

    /**
     * disabled stops loadHotRank from sending a request; visible set to false makes updateHotRank
     * hide the row.
     */
    public void setHotFlags(boolean disabled, boolean visible) {
        hotDisabled = disabled;
        hotVisible = visible;
    }

    private void initWeekList() {
        View view = pageViews.get(1);
        weekListView = (ListView) view.findViewById(R.id.kk_meshow_room_rank_lv);
        weekAdapter = new RankAdapter(context, roomInfo, rankMode);
        weekListView.setAdapter(weekAdapter);
        view.findViewById(R.id.kk_meshow_room_rank_list_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initMonthList() {
        View view = pageViews.get(2);
        monthListView = (ListView) view.findViewById(R.id.kk_meshow_room_rank_lv);
        monthAdapter = new RankAdapter(context, roomInfo, rankMode);
        monthListView.setAdapter(monthAdapter);
        view.findViewById(R.id.kk_meshow_room_rank_list_rootview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initPager() {
        rankPager = (ViewPager) rootView.findViewById(R.id.rank_viewpager);
        pageViews = new ArrayList<View>();
        // The context must be an Activity here, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // All three pages come from the same layout and share the same ids, so the init methods
        // tell them apart only by their index in pageViews.
        pageViews.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
        pageViews.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
        pageViews.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
        pagerAdapter = new RankPagerAdapter(pageViews);
        rankPager.setAdapter(pagerAdapter);
        rankPager.setCurrentItem(0);
        rankPager.setOnPageChangeListener(new PageChangeListener());
    }

    public void updateHotRank(StatInfo info) {
        // The checks run in order. No visibility or no info hides the row. Room types 12 and 13
        // return and leave the row as it was. A missing row does nothing.
        if (!hotVisible) {
            hideHotRank();
            return;
        }
        if (info == null) {
            hideHotRank();
            return;
        }
        if (roomType == 12 || roomType == 13) {
            return;
        }
        if (hotRow == null) {
            return;
        }
        if (rankNumView != null) {
            rankNumView.setText(info.rank + "");
        }
        if (hotRightView != null) {
            // Rank 1 has no rank above it, so only the number is shown.
            if (info.rank == 1) {
                hotRightView.setVisibility(View.GONE);
            } else {
                // The gap to the target is absolute and at least 1. A target of 5000 with a hot
                // value of 4200 gives 800, and equal values give 1, so the text never shows a zero
                // gap.
                long diff = Math.abs(info.targetValue - info.hotValue);
                if (diff == 0) {
                    diff = 1;
                }
                hotRightView.setText(context.getResources().getString(R.string.kk_room_hot_info_unlight,
                        CommonUtil.formatCountWan(diff), info.targetRank + ""));
                hotRightView.setVisibility(View.VISIBLE);
            }
        }
        hotRow.setVisibility(View.VISIBLE);
    }

    public void hideHotRank() {
        if (hotRow != null) {
            hotRow.setVisibility(View.GONE);
        }
    }

    /**
     * A new id clears all three adapters and both loaded flags, so week and month refetch, then
     * selects today. The else branch runs for every id of zero or more, changed or not, so a
     * changed id selects today twice before asking for today data. A negative id hides the whole
     * root view.
     */
    public void setRoomId(long roomId) {
        if (this.roomId != roomId) {
            this.roomId = roomId;
            this.anchorId = roomId;
            dataChanged = true;
            weekLoaded = false;
            monthLoaded = false;
            weekAdapter.clear();
            monthAdapter.clear();
            todayAdapter.clear();
            selectToday();
        }
        if (this.roomId < 0) {
            rootView.setVisibility(View.GONE);
        } else {
            if (rootView == null) {
                initViews();
            }
            selectToday();
            updateRoomCache();
        }
    }

    private void updateIndicatorMargin() {
        // Places the indicator at its default left margin; the translations in moveIndicator are
        // measured from here.
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView
                .getLayoutParams();
        indicatorParams.leftMargin = leftMarginOne;
        indicatorView.setLayoutParams(indicatorParams);
    }

    public void enableAdaptiveLayout() {
        adaptiveLayout = true;
    }

    /**
     * Runs only in adaptive mode, where the margins come from the anchor width instead of the
     * screen. An anchor of 900 with item 246 gives leftMarginOne = 300 - 246 = 54. The outer tab
     * texts lean toward the middle tab, and the current list gets side padding.
     */
    private void adjustLayoutForWidth() {
        if (adaptiveLayout) {
            indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            leftMarginOne = (anchorWidth / 3) - itemSize;
            leftMarginTwo = (anchorWidth / 2) - itemSize;
            indicatorParams.leftMargin = leftMarginOne;
            indicatorView.setLayoutParams(indicatorParams);
            todayTab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            monthTab.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            applyListPadding();
        }
    }

    private void initViews() {

        // The handler binds to the looper of the thread that builds the layout, so every message
        // below runs on that thread after the current call returns.
        handler = new RankHandler(this);
        rankItems = new ArrayList<RoomNode>();

        TextView titleText = (TextView) rootView.findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_room_rank_all);
        selectedColor = rootView.getResources().getColor(R.color.kk_style_color);
        normalColor = rootView.getResources().getColor(R.color.kk_ffffff);

        backButton = (ImageView) rootView.findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        todayTab = (TextView) rootView.findViewById(R.id.rank_tab_today);
        weekTab = (TextView) rootView.findViewById(R.id.rank_tab_week);
        monthTab = (TextView) rootView.findViewById(R.id.rank_tab_month);
        errorText = (TextView) rootView.findViewById(R.id.error_info);

        todayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTodayClick(v);
            }
        });

        weekTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeekClick(v);
            }
        });

        monthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMonthClick(v);
            }
        });

        // 指示器
        indicatorView = rootView.findViewById(R.id.tab_room_idx_view);
        // Needs indicatorView, which is looked up just above.
        updateIndicatorMargin();
    }

    private void moveIndicator(int newTab) {
        // 停止动画
        if (indicatorView.getAnimation() != null
                && !indicatorView.getAnimation().hasEnded()) {
            indicatorView.getAnimation().cancel();
        }

        if (adaptiveLayout) {
            fromOffset = indicatorOffset(previousTab);
            toOffset = indicatorOffset(newTab);
        } else {
            // In the fixed layout each tab is a third of the screen. With width 1080, a move from
            // tab 0 to tab 2 goes from 0 to 720.
            fromOffset = ((AppConfig.screenWidth - baseOffset) * previousTab) / 3;
            toOffset = ((AppConfig.screenWidth - baseOffset) * newTab) / 3;
        }

        TranslateAnimation animation = new TranslateAnimation(fromOffset,
                toOffset, 0, 0);
        animation.setDuration(250);// 动画持续时间
        // Fill-after holds the indicator at toOffset once the animation ends; the margin in the
        // layout never changes.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        indicatorView.startAnimation(animation);
    }

    /**
     * Adaptive offsets in pixels from the margin are 0 for tab 0, 150dp for tab 1 and 280dp for
     * tab 2; any other value gives 0.
     */
    private int indicatorOffset(int tab) {
        int offset = 0;
        switch (tab) {
            case 1:
                offset = CommonUtil.dpToPx(150.0f);
                break;
            case 2:
                offset = CommonUtil.dpToPx(150.0f) + CommonUtil.dpToPx(130.0f);
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Pads only the current tab's list by 60dp on each side, and on today also pads the hot-row
     * text and icon. Does nothing outside adaptive mode.
     */
    protected void applyListPadding() {
        if (adaptiveLayout) {
            if (currentTab == 0 && todayListView != null) {
                if (hotRightView != null) {
                    hotRightView.setPadding(0, 0, CommonUtil.dpToPx(30.0f), 0);
                    hotIconView.setPadding(CommonUtil.dpToPx(60.0f), 0, 0, 0);
                }
                todayListView.setPadding(CommonUtil.dpToPx(60.0f), 0, CommonUtil.dpToPx(60.0f), 0);
            } else if (currentTab == 1 && weekListView != null) {
                weekListView.setPadding(CommonUtil.dpToPx(60.0f), 0, CommonUtil.dpToPx(60.0f), 0);
            } else if (currentTab == 2 && monthListView != null) {
                monthListView.setPadding(CommonUtil.dpToPx(60.0f), 0, CommonUtil.dpToPx(60.0f), 0);
            }
        }
    }

    /**
     * Each select method sets currentTab before moveIndicator and previousTab after it, because
     * moveIndicator animates from previousTab. previousTab already equals the new page when
     * setCurrentItem runs, so onPageSelected does not re-enter this method.
     */
    protected void selectToday() {
        todayTab.setTextColor(selectedColor);
        weekTab.setTextColor(normalColor);
        monthTab.setTextColor(normalColor);

        currentTab = 0;
        moveIndicator(0);
        previousTab = currentTab;
        rankPager.setCurrentItem(0);
        // Only today shows loading when selected. Message 2 or 4, which setRankList sends when
        // today data arrives, hides it.
        handler.sendEmptyMessage(1);
        applyListPadding();
    }

    protected void selectWeek() {
        todayTab.setTextColor(normalColor);
        weekTab.setTextColor(selectedColor);
        monthTab.setTextColor(normalColor);

        currentTab = 1;
        moveIndicator(currentTab);
        previousTab = currentTab;
        rankPager.setCurrentItem(1);
        applyListPadding();
    }

    protected void selectMonth() {
        todayTab.setTextColor(normalColor);
        weekTab.setTextColor(normalColor);
        monthTab.setTextColor(selectedColor);

        currentTab = 2;
        moveIndicator(currentTab);
        previousTab = currentTab;
        rankPager.setCurrentItem(2);
        applyListPadding();
    }

    /**
     * Requests week or month data for currentTab. With no network it posts message 3 with the
     * no-network text and stops. A tab whose loaded flag is already set only posts message 4,
     * which clears loading and errors.
     */
    private void loadRank() {
        if (handler == null) {
            return;
        }

        if (CommonUtil.getNetworkType(context) == 0) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = R.string.kk_error_no_network;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            return;
        } else if (currentTab == 1 && weekLoaded) {
            handler.sendEmptyMessage(4);
            return;
        } else if (currentTab == 2 && monthLoaded) {
            handler.sendEmptyMessage(4);
            return;
        }

        final int requestTab = currentTab;
        // Sends the tab index along with the room id.
        RoomMemberRequest getMemberRequest = new RoomMemberRequest(context, roomId, currentTab, new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) throws Exception {
                // The tab is captured when the request is made, so the result is applied to
                // the tab it was requested for.
                ArrayList<RoomNode> ranks = result.getRoomList();
                if (ranks != null && ranks.size() > 0) {
                    handler.sendEmptyMessage(4);

                    // A result for tab 0 fills neither list; it only posts message 4.
                    if (requestTab == 1) {
                        // The adapter is set again and the flag is marked loaded, then the data
                        // passes through rankItems. setSelection(0) scrolls the refreshed list to
                        // its top.
                        weekListView.setAdapter(weekAdapter);
                        weekLoaded = true;
                        rankItems.clear();
                        rankItems.addAll(ranks);
                        weekAdapter.setRankList(rankItems);
                        weekListView.setSelection(0);
                        rankItems.clear();
                        // Row clicks are forwarded to rankListener as a user id.
                        weekAdapter.setListener(new RankAdapter.RankClickListener() {

                            @Override
                            public void onRankClick(long userId) {
                                rankListener.onUserSelected(userId);
                            }
                        });
                    }
                    if (requestTab == 2) {
                        monthListView.setAdapter(monthAdapter);
                        monthLoaded = true;
                        rankItems.clear();
                        rankItems.addAll(ranks);
                        monthAdapter.setRankList(rankItems);
                        monthListView.setSelection(0);
                        rankItems.clear();
                        monthAdapter.setListener(new RankAdapter.RankClickListener() {
                            @Override
                            public void onRankClick(long userId) {
                                rankListener.onUserSelected(userId);
                            }
                        });
                    }
                } else {
                    // A null or empty result posts message 2, which shows the no-data text.
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
        TaskRegistry.getInstance().submit(getMemberRequest);


    }

    private void loadHotRank() {
        // Skipped when hot rank is disabled or anchorId is not positive. On success the result
        // replaces hotInfo and is drawn; on failure the old row stays.
        if (!hotDisabled && anchorId > 0) {
            TaskRegistry.getInstance().submit(new RoomNameRequest(new ResultCallback<HotRoomInfoParser>() {
                @Override
                public void onResult(HotRoomInfoParser result) {
                    if (result.isSuccess()) {
                        hotInfo = result.roomInfo;
                        updateHotRank(hotInfo);
                    }
                }
            }, anchorId));
        }
    }

    public void updateRoomCache() {
        // Runs only on the today tab, which gets its data this way. A platform-config request
        // string from MessageJson goes to the room controller through onTitleChanged. Week and
        // month get their data from loadRank instead.
        if (currentTab == 0) {
            String request = MessageJson.requestPlatformConfig();
            roomContext.getRoomController().onTitleChanged(request);
        }
    }

    public void onTodayClick(View source) {
        // A click on the current tab is ignored. A null source, as when code calls this instead of
        // a view, still switches the tab but records no page statistic.
        if (currentTab != 0) {
            selectToday();
            updateRoomCache();
            if (source != null)
                StatRemark.insertPage(context, "15", "30701");
        }
    }

    public void onWeekClick(View source) {
        // The error text is hidden before the tab check, so it is cleared even when week is
        // already selected.
        errorText.setVisibility(View.GONE);
        if (currentTab != 1) {
            selectWeek();
            loadRank();
            StatRemark.insertPage(context, "15", "30702");
        }
    }

    public void onMonthClick(View source) {
        if (currentTab != 2) {
            selectMonth();
            loadRank();
            StatRemark.insertPage(context, "15", "30703");
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            DebugLog.debug("RoomRankLayout", state + "== s" + currentTab + " == c");
            // At idle, after a swipe or a setCurrentItem, today asks for room data and the other
            // tabs call loadRank, which returns early with message 4 for a tab already loaded.
            // While settling, loading is shown unless both week and month are cached.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (currentTab == 0) {
                        updateRoomCache();
                    } else {
                        loadRank();
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    if (weekLoaded && monthLoaded) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A page equal to previousTab was already handled by the select method that moved the
            // pager, so only swipes pass this check.
            if (position != previousTab) {
                switch (position) {
                    case 0:
                        selectToday();
                        break;
                    case 1:
                        selectWeek();
                        break;
                    case 2:
                        selectMonth();
                        break;
                }
            }
        }
    }

    public void setRankList(
            ArrayList<RoomNode> ranks) {
        // Entry point for today data. A null or empty list posts the no-data text plus an empty
        // list for the today adapter. Otherwise loading and errors are cleared and the list is
        // posted as message 5. Both go through the handler and run in the order they were posted.
        if (ranks == null || ranks.size() <= 0) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
                handler.sendMessage(handler.obtainMessage(5, new ArrayList<RoomNode>()));
            }
            return;
        }

        handler.sendEmptyMessage(4);
        handler.sendMessage(handler.obtainMessage(5, ranks));

        // The click listener is set only when the result has entries.
        todayAdapter.setListener(new RankAdapter.RankClickListener() {

            @Override
            public void onRankClick(long userId) {
                rankListener.onUserSelected(userId);
            }
        });
    }


    public void onRoomEvent(GuestInfo result) {
        // A null event is ignored; otherwise the room-cache refresh is posted as message 7 instead
        // of running inline.
        if (result == null)
            return;
        handler.sendEmptyMessage(7);
    }

    public void showLoading(int res) {
        // Any dialog already showing is dismissed first, and one dialog is created and then
        // reused. A res of 0 picks the default loading text; any other value is read as a string
        // resource. Back can cancel the dialog, but a touch outside cannot.
        hideLoading();
        if (loadingDialog == null)
            loadingDialog = new CustomProgressDialog(context);
        if (res == 0) {
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
        } else {
            loadingDialog.setMessage(context.getString(res));
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Holds the layout weakly, so queued messages don't keep a closed popup alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class RankHandler extends Handler {

        private WeakReference<RoomRankLayout> layoutRef;

        public RankHandler(RoomRankLayout layout) {
            layoutRef = new WeakReference<RoomRankLayout>(layout);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final RoomRankLayout layout = layoutRef.get();
            if (layout == null)
                return;

            switch (msg.what) {
                case 1:// show loading
                    layout.errorText.setVisibility(View.GONE);
                    layout.showLoading(0);
                    break;
                case 2:// empty result
                    layout.hideLoading();
                    layout.errorText.setVisibility(View.VISIBLE);
                    // When the anchor is the signed-in user, the empty text uses the own-room
                    // variant.
                    if (layout.anchorId == AppSettings.getInstance().getUserId()) {
                        layout.errorText.setText(R.string.kk_my_no_data);
                    } else {
                        layout.errorText.setText(R.string.kk_no_data);
                    }
                    break;
                case 3:// error text with a clickable retry
                    layout.hideLoading();

                    // The three lists are hidden so only the error shows; message 4 makes them
                    // visible again.
                    layout.todayListView.setVisibility(View.GONE);
                    layout.weekListView.setVisibility(View.GONE);
                    layout.monthListView.setVisibility(View.GONE);

                    layout.errorText.setVisibility(View.VISIBLE);
                    String retry = layout.context
                            .getString(R.string.kk_please_retry);
                    // The clickable part starts at the index that RoomCommonUtils.adjustByLanguage
                    // returns for the full length and runs to the end of the text.
                    SpannableString spannable = new SpannableString(
                            layout.context.getString(msg.arg1) + retry);
                    DebugLog.info("RoomRankLayout", "length="
                            + spannable.length());
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            DebugLog.info("RoomRankLayout", "txt onClick");
                            // Tapping shows the dialog and a loading text, then builds a follow
                            // request for the room and current tab, and queues it if HttpManager
                            // returns one.
                            layout.showLoading(0);
                            layout.errorText.setVisibility(View.VISIBLE);
                            layout.errorText
                                    .setText(R.string.kk_loading);

                            ServerTask geFollowkTask = HttpManager.getInstance().buildFollowRequest(layout.roomId, layout.currentTab);
                            if (geFollowkTask != null) {
                                layout.starRankHelper.addRequest(geFollowkTask);
                            }
                        }

                    }, RoomCommonUtils.adjustByLanguage(layout.context,
                            spannable.length()), spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    layout.errorText.setText(spannable);
                    layout.errorText
                            .setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case 4:// data shown, also the lists that message 3 hid
                    layout.errorText.setVisibility(View.GONE);
                    layout.rankPager.setVisibility(View.VISIBLE);
                    layout.todayListView.setVisibility(View.VISIBLE);
                    layout.weekListView.setVisibility(View.VISIBLE);
                    layout.monthListView.setVisibility(View.VISIBLE);
                    layout.hideLoading();
                    break;
                case 5:// today list
                    // Both senders, in setRankList, pass an ArrayList<RoomNode>, which is what
                    // this cast relies on.
                    layout.todayAdapter.setRankList((ArrayList<RoomNode>) msg.obj);
                    layout.todayListView.setSelection(0);
                    break;
                case 7:// room changed
                    layout.updateRoomCache();
                    break;
                default:
                    break;
            }
        }
    }
}
