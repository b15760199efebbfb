/*
 * Hosts the home screen: a ViewPager of per-channel pages with a PageSlideIndicator for tabs, plus
 * a top bar (search, category menu, start-live button) and several floating panels. On first
 * creation onActivityCreated builds the views, then asks HomeModel for the channel list. The model
 * answers through showChannels, which rebuilds the tab list, reuses existing pages by channel id,
 * and selects either the first tab or the previous position. Events registered with TaskManager
 * arrive in onResult and trigger refreshes, tab switches or scrolling by status code. Lifecycle
 * callbacks forward resume, pause and hide to the panels, and onDestroy releases them and
 * unregisters.
 */
package com.galmeto.meshow.main.homeFrag;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.area.AreaSelectActivity;
import com.galmeto.meshow.main.OnLiveRoomActivity;
import com.galmeto.meshow.main.bonus.BonusEntManager;
import com.galmeto.meshow.main.homeFrag.i.HomeInterface;
import com.galmeto.meshow.main.homeFrag.m.HomeModel;
import com.galmeto.meshow.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.meshow.main.liveroom.PageSlideIndicator;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.main.search.SearchActivity;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements ResultCallback, HomeInterface.HomeView {
    ViewPager viewPager;
    PageSlideIndicator tabIndicator;
    private HomeModel model;
    /**
     * Pages in tab order; index i matches tabTitles and the values in indexById, and showChannels
     * replaces the whole list at once.
     */
    List<BaseHomeFragment> tabFragments = new ArrayList<>();
    /**
     * True means the next showChannels selects the first tab; refreshHome sets it false so the
     * next channel list keeps the current position instead.
     */
    boolean refreshed = true;
    List<String> tabTitles = new ArrayList<>();
    HomePagerAdapter pagerAdapter;
    private View searchView;
    private View menuView;
    private View startView;
    private RelativeLayout topView;
    private ActorsBanner liveEntryPanel;
    /**
     * Set once a page has entered and the entry panel slid in; dispatchPendingShow clears it and
     * slides the panel back out.
     */
    private boolean pendingShow;
    private PopupHelper cateMenu;
    private RoomPopper liveRoomPopup;
    private AnswerForeshowController floatingView;
    private BonusEntManager bonusPanel;
    StartPlayGuideController startPlayGuide;
    private ApplyLiveHelper loginHelper;
    private FloatingRecommendView pageGuide;
    private boolean newUserFlag;
    private boolean needGuide;
    private boolean hasShownGuide = false;
    private boolean hasShownTip = false;
    private boolean hasVisited = false;
    private boolean fromTabClick;
    /**
     * Stays -1 until a page has been selected; onPageSelected compares the new position with it to
     * tell a one-step swipe left or right.
     */
    public int currentIndex = -1;
    /**
     * Position of the channel with id 42, or -1 when the list has none.
     */
    private int areaTabIndex = -1;
    /**
     * Maps a channel id to its position in tabFragments, so showChannels can reuse the existing
     * page for that id.
     */
    SparseArray<Integer> indexById = new SparseArray<>();
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private String registerKey;
    private boolean liveRoomOpen = false;
    /**
     * Set by selectTab so that the page change it causes is not logged as a user swipe;
     * onPageSelected clears it on the next selection.
     */
    private boolean suppressSelect = false;
    /**
     * True when onCreateView found rootView already inflated; onActivityCreated then skips all
     * initialization because the fields are still populated.
     */
    private boolean reused;
    /**
     * Stays true until selectTab runs with more than three tabs, so the first-load statistic is
     * logged only once.
     */
    private boolean firstLoad = true;
    private View rootView;
    /**
     * Given to every page in showChannels; pages report their enter, shown and resumed states
     * through it.
     */
    private TabStateListener pageListener = new TabStateListener() {
        @Override
        public void onPageEnter() {
            // The panel slides in only once until dispatchPendingShow resets pendingShow.
            if (!pendingShow) {
                if (liveEntryPanel != null) {
                    liveEntryPanel.slideIn();
                }
                pendingShow = true;
            }
        }

        @Override
        public void onPageShown() {
            dispatchPendingShow(true);
        }

        @Override
        public void onPageResumed() {
            if (!hasVisited) {
                hasVisited = true;
            }

            // The recommendation is not refreshed while the entry panel is visible, because
            // liveRoomOpen mirrors that panel's visibility.
            if (pageGuide != null && !liveRoomOpen) {
                pageGuide.refreshRecommend();
            }
        }

        @Override
        public void onPageIdle() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept root view is still attached to an old parent: it is detached and returned as
        // is, without running the pending-show step below.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        
        // Computed before inflating, so it is true only when an earlier call already created the
        // view.
        reused = rootView != null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_home_551_fragment, container, false);
        }

        // topView is assigned only in initViews, so this runs only after the views have been
        // initialized.
        if (topView != null) {
            dispatchPendingShow(false);
        }
        return rootView;
    }

    private void initGuidePopup() {
        if (startPlayGuide == null) {
            // The guide is created once and shown on every call; a click turns the setting off,
            // dismisses the shared popup and checks the setting again through initPopupIfNeeded.
            startPlayGuide = new StartPlayGuideController(getContext(), liveRoomPopup, new StartPlayGuideController.OnGuideClickListener() {
                @Override
                public void onGuideClick() {
                    AppSettings.getInstance().setShowStartPlayGuide(false);
                    liveRoomPopup.dismiss();
                    initPopupIfNeeded();
                }
            });
        }
        startPlayGuide.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (reused) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasVisited is set only by onPageResumed, so resuming refreshes the recommendation only
        // after some page has reported a resume.
        if (pageGuide != null && hasVisited && !liveRoomOpen) {
            pageGuide.refreshRecommend();
        }

        if (loginHelper != null) {
            loginHelper.refresh();
        }

        if (bonusPanel != null) {
            // Passes the fragment's current hidden state, because a resumed fragment can still be
            // hidden.
            bonusPanel.onVisibilityChanged(isHidden());
        }

        if (floatingView != null) {
            floatingView.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loginHelper != null) {
            loginHelper.stopRefresh();
        }

        if (bonusPanel != null) {
            bonusPanel.hide();
        }

        if (floatingView != null) {
            floatingView.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (bonusPanel != null) {
            bonusPanel.setHidden(hidden);
        }
    }

    /**
     * Runs once from onActivityCreated, before the model loads channels, since showChannels relies
     * on viewPager, tabIndicator and cateMenu created here.
     */
    protected void initViews() {
        loginHelper = ApplyLiveHelper.getInstance();
        newUserFlag = AppSettings.getInstance().isShowFirstTapGuide();
        String backPlay = AppSettings.getInstance().getBackPlayState();
        // The first-recommend guide is needed only when its setting is on and there is no
        // back-play state.
        needGuide = AppSettings.getInstance().isShowFirstRecommendGuide() && backPlay == null;

        // The returned key is kept for unregistering in onDestroy; events for this fragment arrive
        // in onResult.
        registerKey = TaskManager.getInstance().registerWithAlias(this, "HomeFragment");

        tabIndicator = (PageSlideIndicator) rootView.findViewById(R.id.tabs);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A programmatic selection only clears the flag: no statistic is logged, but
                // currentIndex is still updated below.
                if (suppressSelect) {
                    suppressSelect = false;
                } else {
                    if (currentIndex == position) {
                        return;
                    }
                    // Stat ids are the prefix plus the channel id; for example a tab click on
                    // channel 5 logs "42005", and channel -1 logs "420000" instead of "4200-1". A
                    // swipe to currentIndex+1 uses "9600", to currentIndex-1 uses "9500", and a
                    // jump of more than one without a click logs nothing.
                    if (fromTabClick) {
                        int channelId = tabFragments.get(position).channel;
                        String statId = "4200" + tabFragments.get(position).channel;
                        if (channelId == -1) {
                            statId = "420000";
                        }
                        // Only a tab click saves the chosen channel through the model; swipes do
                        // not.
                        model.saveTabIndex(channelId);

                        StatRemark.insertPage("42", statId);
                        fromTabClick = false;
                    } else if ((currentIndex + 1) == position) {
                        int channelId = tabFragments.get(position).channel;
                        String statId = "9600" + tabFragments.get(position).channel;
                        if (channelId == -1) {
                            statId = "960000";
                        }
                        StatRemark.insertPage("42", statId);
                    } else if ((currentIndex - 1) == position) {
                        int channelId = tabFragments.get(position).channel;
                        String statId = "9500" + tabFragments.get(position).channel;
                        if (channelId == -1) {
                            statId = "950000";
                        }
                        StatRemark.insertPage("42", statId);
                    }
                }
                currentIndex = position;
                dispatchPendingShow(false);
                DebugLog.debug("xyz", "after onTabClick " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabIndicator.setTabClickListener(new PageSlideIndicator.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                DebugLog.debug("xyz", "onTabClick " + position);
                fromTabClick = true;
                // A tap on the area tab while it is already selected opens area selection with
                // request code 11; onActivityResult checks that code to update the tab title.
                if (position == areaTabIndex && position == currentIndex) {
                    Intent intent = new Intent(HomeFragment.this.getContext(), AreaSelectActivity.class);
                    startActivityForResult(intent, 11);
                    StatRemark.insertPage(getContext(), "97", "9701");
                }
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        topView = (RelativeLayout) rootView.findViewById(R.id.top_view);
        searchView = rootView.findViewById(R.id.home_search);
        menuView = rootView.findViewById(R.id.home_menu);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                getContext().startActivity(intent);
                StatRemark.insertPage(getContext(), "42", "4208");
            }
        });
        startView = rootView.findViewById(R.id.actor_start);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
                StatRemark.insertPage( getContext(), "42", "4211");
            }
        });

        // The recommend view is created only when the guide is needed; closing it clears needGuide
        // and dismisses the setting so it is not shown again.
        if (pageGuide == null && needGuide) {
            pageGuide = new FloatingRecommendView(getContext(), rootView, new FloatingRecommendView.CloseListener() {
                @Override
                public void onClose() {
                    needGuide = false;
                    AppSettings.getInstance().dismissFirstRecommendGuide();
                }
            });
        }

        if (liveEntryPanel == null) {
            // The visibility listener copies the panel's visibility into liveRoomOpen and slides
            // the recommend view out when the panel appears.
            liveEntryPanel = new ActorsBanner(getContext(), rootView, new ActorsBanner.OnVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    liveRoomOpen = visible;
                    if (visible && pageGuide != null) {
                        pageGuide.slideOut();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), OnLiveRoomActivity.class);
                    intent.putExtra("goTab", 4);
                    startActivity(intent);

                    if (currentIndex >= 0 && currentIndex < tabFragments.size()) {
                        int channelId = tabFragments.get(currentIndex).channel;
                        // The page id is "71" plus the channel, with "00" for channel -1; for
                        // example channel 7 gives "717" and channel -1 gives "7100".
                        StatRemark.insertPage("71" + (channelId == -1 ? "00" : channelId), "91");
                    }
                }
            });
            liveEntryPanel.loadActors();
        }

        bonusPanel = new BonusEntManager(getContext(), rootView);
        bonusPanel.initView();

        // The same popup controller is shared by the category menu and the start-play guide, which
        // is why both dismiss it.
        liveRoomPopup = new PopupController(rootView);
        cateMenu = new PopupHelper(getContext(), liveRoomPopup, new PopupHelper.PopupListener() {
            @Override
            public void onPopupPositionChanged(int cateId, int position) {
                // Choosing a category switches to that tab position through selectTab, then closes
                // the popup.
                selectTab(position);
                if (liveRoomPopup != null && liveRoomPopup.isShowing()) {
                    liveRoomPopup.dismiss();
                }

                StatRemark.insertRemarkArgs("72", "5603", new String[]{"cateId", "" + cateId});
            }

            @Override
            public void onPopupDismissed() {
                if (liveRoomPopup != null && liveRoomPopup.isShowing()) {
                    liveRoomPopup.dismiss();
                }

                StatRemark.insertPage("72", "98");
            }
        });
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    // The channels are reloaded each time the menu opens; showChannels passes the
                    // new list to cateMenu.setItems.
                    model.loadChannels();
                }
                if (cateMenu != null) {
                    cateMenu.show();
                }
                StatRemark.insertPage("42", "4209");
            }
        });

        dispatchPendingShow(false);

        // Posted to the root view's queue so the start-play guide check runs after the current
        // setup has finished.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                initPopupIfNeeded();
            }
        });

        // Created last, after the other panels have been attached to the root view.
        floatingView = new AnswerForeshowController(getContext(), rootView);
    }

    private void initPopupIfNeeded() {
        if (AppSettings.getInstance().isShowStartPlayGuide()) {
            initGuidePopup();
        }
    }

    /**
     * The event to "BackPlayingMgr" is delivered before any check, so it is sent even when there
     * is no network.
     */
    private void startLive() {
        TaskManager.getInstance().deliverEvent("BackPlayingMgr", new BaseRequest() {
            @Override
            public int getId() {
                return -65463;
            }
        });

        // A network type of 0 counts as no connection and shows an error dialog instead of
        // starting.
        boolean connected = CommonUtil.getNetworkType(getActivity()) != 0;
        if (!connected) {
            CommonUtil.showMessageDialog(getActivity(), R.string.kk_error_no_network);
        } else {
            boolean isEnabled = GlobalConfig.isEnabled;
            if (!isEnabled) {

            } else {
                // A user who needs to log in goes to the login screen; the apply flow
                // runs only in the other branch.
                if (AppSettings.getInstance().needLogin()) {
                    CommonUtil.startLogin(getActivity());
                } else {
                    if (loginHelper != null) {
                        // The apply callbacks only log statistics; the pending case also shows the
                        // poster dialog.
                        loginHelper.checkAndApply(getActivity(), new ApplyLiveHelper.ApplyCallback() {
                            @Override
                            public void onPrepare() {
                                StatRemark.insertPage(HomeFragment.this.getContext(), "42", "4212");
                            }

                            @Override
                            public void onAccepted() {
                                StatRemark.insertPage(HomeFragment.this.getContext(), "42", "4213");
                            }

                            @Override
                            public void onPending() {
                                StatRemark.insertPage(HomeFragment.this.getContext(), "42", "4214");
                                RoomCommonUtils.showPosterDialog(getActivity());
                            }
                        }, false, false);
                    }
                }
            }
        }
    }

    /**
     * Scans every page; if several pages share the id, each is selected in turn and the last one
     * wins.
     */
    protected void selectTabById(int channelId) {
        if (tabFragments != null) {
            for (int i = 0; i < tabFragments.size(); i++) {
                if (tabFragments.get(i).channel == channelId) {
                    selectTab(i);
                }
            }
        }
    }

    /**
     * A position past the end is clamped to the last tab, for example 9 with 5 tabs becomes 4; an
     * empty list is not clamped.
     */
    protected void selectTab(int position) {
        suppressSelect = true;
        if (position >= tabFragments.size() && tabFragments.size() > 0) {
            position = tabFragments.size() - 1;
        }
        // The first-load statistic uses "71" plus the channel, with "00" for -1, and is logged
        // only once the list has more than three tabs.
        if (firstLoad) {
            String channelId = "" + tabFragments.get(position).channel;
            if ("-1".equals(channelId)) {
                channelId = "00";
            }
            if (tabFragments.size() > 3) {
                firstLoad = false;
                StatRemark.insertPage("71" + channelId, "99");
                // Selecting position 0 when nothing is selected yet may not change the page, so
                // the flag is cleared and currentIndex set here instead of being left set for a
                // later user swipe.
                if(position == 0 && currentIndex == -1){
                    suppressSelect = false;
                    currentIndex = 0;
                }
            }

        }
        if (viewPager != null) {
            tabIndicator.selectTab(position);
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * The model reports back through this fragment's HomeView callbacks, such as showChannels and
     * onCityResolved.
     */
    private void initModel() {
        model = new HomeModel();
        model.setView(this);
        model.setContext(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A reused view already has its views, model and listeners, so nothing is rebuilt or
        // reloaded.
        if (!reused) {
            initViews();
            if (model == null) {
                initModel();
            }
            model.loadChannels();
        }
    }

    /**
     * Undoes onPageEnter: if the panel was slid in, it is slid out and the pending flag cleared.
     */
    private void dispatchPendingShow(boolean shown) {
        if (pendingShow) {
            pendingShow = false;
            if (liveEntryPanel != null) {
                liveEntryPanel.slideOut();
            }
        }
    }

    @Override
    public void showChannels(List<SelectItem> channels) {
        // After refreshHome, a list with the same count as before is not rebuilt; for example 6
        // tabs loaded and 6 returned only resets the flag.
        if (!refreshed && channels.size() == tabFragments.size()) {
            refreshed = true;
        } else {
            tabTitles.clear();
            // Old page views are removed before a new adapter is set, which then builds pages from
            // the new list.
            viewPager.removeAllViews();
            List<BaseHomeFragment> newFragments = new ArrayList<>(channels.size());
            SparseArray<Integer> newIndexById = new SparseArray<>();
            areaTabIndex = -1;
            for (int i = 0; i < channels.size(); i++) {
                SelectItem item = channels.get(i);
                // city channel
                if (item.itemId == 42) {
                    areaTabIndex = i;
                }
                BaseHomeFragment fragment;
                // indexById still holds positions from the previous list here; the new positions
                // are collected separately and replace it after this loop.
                Integer index = indexById.get(item.itemId);
                // A channel already shown keeps its page object, so its loaded state survives the
                // rebuild.
                if (index != null) {
                    fragment = tabFragments.get(index);
                } else {
                    fragment = (BaseHomeFragment) HomeFragmentFactory.createFragment(item.itemId, item.extraInfo);
                }
                // Only channels in this list are recorded, so no stale position is kept.
                newIndexById.put(item.itemId, i);
                // Listeners are set on reused pages too, since every page in the new list must
                // report to this fragment.
                fragment.setScrollEventListener(pageListener);
                fragment.setRefreshListener(refreshListener);
                newFragments.add(fragment);

                tabTitles.add(item.itemName);
            }

            tabFragments = newFragments;
            indexById = newIndexById;
            tabIndicator.clearTabs();
            if (areaTabIndex >= 0) {
                // The decorator gives the area tab an arrow icon, picking the "n" drawable for the
                // area position and "p" otherwise.
                tabIndicator.setTabDecorator(areaTabIndex, new PageSlideIndicator.TabDecorator() {
                    @Override
                    public void drawTab(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
                    }

                    @Override
                    public void decorateTab(final View view, int position) {
                        final Drawable arrow;
                        if (areaTabIndex == position) {
                            arrow = ResUtil.getDrawableById(R.drawable.kk_home_551_city_arrow_n);
                        } else {
                            arrow = ResUtil.getDrawableById(R.drawable.kk_home_551_city_arrow_p);
                        }
                        // setCompoundDrawables uses the drawable's bounds as they are, so the
                        // bounds are set to its minimum size first.
                        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                        // The icon is applied later on the main thread through uiHandler.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) view).setCompoundDrawables(null, null, arrow, null);
                                ((TextView) view).setCompoundDrawablePadding(CommonUtil.dpToPxCtx(getActivity(), 4.0f));
                            }
                        });
                    }
                });
            }
            // A new adapter is built on every rebuild; it holds the same tabTitles list, so
            // updateTabTitle changes these titles directly.
            viewPager.setAdapter(pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), tabFragments, tabTitles));
            tabIndicator.setViewPager(viewPager);
            // refreshed selects the first tab; otherwise the old position is kept and clamped, for
            // example currentIndex 7 with 5 tabs becomes 4.
            if (refreshed) {
                selectTab(0);
            } else {
                refreshed = true;
                if (currentIndex >= tabFragments.size()) {
                    currentIndex = tabFragments.size() - 1;
                }
                viewPager.setCurrentItem(currentIndex);
            }

            if (cateMenu != null) {
                cateMenu.setItems(channels);
            }
        }
    }

    /**
     * Handles TaskManager events: codes 30001005 and 30001007 only affect the bonus panel, and all
     * other results are dispatched by status.
     */
    @Override
    public void onResult(BaseParser baseParser) throws Exception {
        if (baseParser instanceof ParseResult) {
            if (baseParser.getCode() == 30001005L || baseParser.getCode() == 30001007L) {
                if (baseParser.getStatus() == 10001025) {

                } else {
                    if (!isHidden() && bonusPanel != null) {
                        bonusPanel.setHidden(false);
                    }
                }
            } else {
                switch (baseParser.getStatus()) {
                    case -65454:
                        selectTabById(((ParseResult) baseParser).getCode2());
                        break;
                    case -65488:
                        refreshHome();
                        if (bonusPanel != null) {
                            bonusPanel.checkBonusState();
                        }
                        break;
                    case -65431:
                        if (floatingView != null) {
                            floatingView.refresh();
                        }
                        break;
                    case -65516:
                        if (liveEntryPanel != null) {
                            liveEntryPanel.hide();
                        }
                        if (bonusPanel != null) {
                            bonusPanel.resetText();
                        }
                        break;
                    case -65502: {
                        // (3 * 60 - 5) * 1000 is 175000 ms; lastActiveTime is set when the
                        // fragment object is created, so the home is refreshed only once the
                        // fragment is older than 175 seconds.
                        if (System.currentTimeMillis() - lastActiveTime > (3 * 60 - 5) * 1000) {
                            refreshHome();
                        }
                        // currentIndex is -1 until a page has been selected, so the page is looked
                        // up only for a valid position.
                        BaseHomeFragment current = currentIndex >= 0 && currentIndex < tabFragments.size() ? tabFragments.get(currentIndex) : null;
                        if (current != null) {
                            current.refreshIfExpired();
                        }
                        break;
                    }
                    case -65501:

                        refreshHome();
                        if (bonusPanel != null) {
                            bonusPanel.checkBonusState();
                            bonusPanel.openBonusIfPending();
                        }

                        if (floatingView != null) {
                            floatingView.resume();
                        }
                        break;
                    case -65440: {
                        if (bonusPanel != null) {
                            bonusPanel.openBonusIfPending();
                        }
                        break;
                    }
                    case -65487: {
                        // Like the case above, the current page is looked up only for a valid
                        // position before scrolling it to the top.
                        BaseHomeFragment current = currentIndex >= 0 && currentIndex < tabFragments.size() ? tabFragments.get(currentIndex) : null;
                        if (current != null) {
                            current.scrollToTop();
                        }
                        StatRemark.insertPage("42", "4210");
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clearing refreshed makes the next showChannels keep the current tab rather than jumping to
     * the first.
     */
    protected void refreshHome() {
        refreshed = false;
        if (liveEntryPanel != null) {
            liveEntryPanel.loadActors();
        }
        model.loadChannels();
    }

    /**
     * A pull-to-refresh on any page reloads the entry panel's actors; the page refreshes its own
     * content.
     */
    PullToRefresh.PullToRefreshListener refreshListener = new PullToRefresh.PullToRefreshListener() {
        @Override
        public void onRefresh() {
            if (liveEntryPanel != null) {
                liveEntryPanel.loadActors();
            }
        }

        @Override
        public void onPulling() {
        }

        @Override
        public void onRelease() {

        }
    };
    long lastActiveTime = System.currentTimeMillis();

    /**
     * Releases each panel and unregisters from TaskManager, so onResult gets no events after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (liveEntryPanel != null) {
            liveEntryPanel.release();
        }

        if (pageGuide != null) {
            pageGuide.release();
        }

        if (registerKey != null) {
            TaskManager.getInstance().unregister(registerKey);
            // Cleared so a second call does not unregister again.
            registerKey = null;
        }

        if (loginHelper != null) {
            ApplyLiveHelper.release();
        }

        if (bonusPanel != null) {
            bonusPanel.release();
        }

        if (floatingView != null) {
            floatingView.release();
        }
    }

    @Override
    public void onCityResolved() {
        // areaTabIndex is -1 when no channel has id 42; there is no city page to refresh then.
        ChannelCityFragment area = areaTabIndex >= 0 ? (ChannelCityFragment) tabFragments.get(areaTabIndex) : null;
        if (area != null) {
            updateTabTitle(areaTabIndex, AppSettings.getInstance().getAreaName());
            area.refreshData();
        }
    }

    /**
     * Changes the title in the adapter's shared list, then posts a redraw of the tab titles to the
     * main thread.
     */
    private void updateTabTitle(int position, String title) {
        pagerAdapter.setTitleAt(position, title);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tabIndicator.refreshTitles();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the current page first; the area title update below applies only to
        // request 11 with result 10.
        Fragment current = tabFragments.get(currentIndex);
        current.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == 10) {
            updateTabTitle(currentIndex, AppSettings.getInstance().getAreaName());
        }
    }

    /**
     * Pages come from the given list by position; it keeps the same list objects as HomeFragment
     * and does not copy them.
     */
    static class HomePagerAdapter extends FragmentStatePagerAdapter {
        List<BaseHomeFragment> fragments;
        List<String> titles;

        public HomePagerAdapter(FragmentManager fm, List<BaseHomeFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a missing or empty list; otherwise the page at that position.
            return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position without a title yields an empty string rather than an exception.
            return titles.size() > position ? titles.get(position) : "";
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * Removing and re-adding at the same index keeps the list size and the other titles'
         * positions.
         */
        public void setTitleAt(int position, String newTitle) {
            titles.remove(position);
            titles.add(position, newTitle);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page no longer in the list returns POSITION_NONE, so the pager removes it when the
            // data changes.
            int itemIndex = fragments.indexOf(object);
            DebugLog.debug("xyz", "pager position=" + itemIndex);
            return itemIndex == -1 ? POSITION_NONE : itemIndex;
        }
    }

    /**
     * Pages call these methods to report their state; HomeFragment's pageListener is the
     * implementation.
     */
    public interface TabStateListener {
        void onPageEnter();

        void onPageShown();

        void onPageResumed();

        void onPageIdle();
    }
}
