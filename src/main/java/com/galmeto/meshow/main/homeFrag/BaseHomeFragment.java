/*
 * Base for home-tab list fragments. Each subclass inflates its own content view, and the fragment
 * builds a presenter of the generic type by reflection. It then wires a shared loading spinner, a
 * pull-to-refresh header and a no-data or network-error panel. Retry taps, pull-to-refresh,
 * error-panel taps and refreshIfExpired all lead back to loadData, and the presenter answers
 * through showLoading, refreshComplete, onLoadEmpty and onDataLoaded. A list bound with
 * bindScrollListener feeds a scroll tracker that turns distance and direction into
 * TabStateListener callbacks, while shared click listeners route banner ads and room items.
 */
package com.galmeto.meshow.main.homeFrag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.VideoListRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.VideoInfoBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.main.episode.EpisodeListActivity;
import com.galmeto.meshow.main.homeFrag.adapter.RoomListAdapter;
import com.galmeto.meshow.main.homeFrag.i.BaseView;
import com.galmeto.meshow.main.homeFrag.m.BasePresenter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.ActivityInfo;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

/**
 * M must be a concrete class named in the direct subclass's extends clause, because
 * createPresenter reads it from getGenericSuperclass.
 */
public abstract class BaseHomeFragment<M extends BasePresenter> extends Fragment implements BaseView {
    /**
     * Channel id used in statistics page codes and in the banner title choice; -1 is logged as
     * "00". It is saved across state restore under "key_chanel".
     */
    public int channel;
    public StreamInfo.StreamSource cdnInfo;
    protected M presenter;
    /**
     * True when onCreateView hands back an already built rootView, telling onViewCreated to skip
     * its one-time wiring.
     */
    protected boolean viewRestored;
    protected PullToRefresh.PullToRefreshListener refreshListener;
    /**
     * Monitor held while onScroll reads and updates the scroll-tracking fields.
     */
    private Object lock = new Object();
    private View rootView;
    private PullToRefresh refreshLayout;
    private AnimProgressBar loadingProgress;

    private View noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataTips;

    public M getPresenter() {
        return presenter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // channel and cdnInfo are the only fields saved; onViewCreated reads them back with the
        // same keys.
        outState.putInt("key_chanel", channel);
        outState.putSerializable("key_cdn", cdnInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached rootView still attached to an old parent is detached and returned as is; this
        // branch leaves viewRestored and presenter untouched.
        if (rootView != null && rootView.getParent() != null) {
            (((ViewGroup) rootView.getParent())).removeView(rootView);
        } else {
            // A non-null rootView here means the view survived, so viewRestored makes
            // onViewCreated skip rebinding its children.
            viewRestored = rootView != null;
            if (rootView == null) {
                rootView = createContentView(inflater, container);
            }

            // The presenter is built on the first view creation and kept afterwards.
            if (presenter == null) {
                createPresenter();
            }
        }
        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);


    /**
     * Declared final so the wiring order stays fixed; subclasses hook in through
     * onViewInitialized, which runs after the spinner, refresh header and no-data panel are bound.
     */
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewRestored) {
            // channel is restored only when nothing set it earlier, so a value assigned before the
            // view was created wins over the saved one.
            if (savedInstanceState != null && channel == 0) {
                channel = savedInstanceState.getInt("key_chanel");
            }

            if (savedInstanceState != null) {
                cdnInfo = (StreamInfo.StreamSource) savedInstanceState.getSerializable("key_cdn");
            }
            loadingProgress = (AnimProgressBar) findChildView(R.id.loading_progress);
            loadingProgress.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(false);
                }
            });
            initPullToRefresh();

            noDataLayout = findChildView(R.id.no_network_or_data_layout);
            noDataIcon = (ImageView) findChildView(R.id.no_network_or_data_icon);
            noDataTips = (TextView) findChildView(R.id.no_network_or_data_tips);
            // The panel starts hidden; showNetworkError and showNoData reveal it.
            noDataLayout.setVisibility(View.GONE);

            onViewInitialized(view, savedInstanceState);
        }
    }

    protected void onViewInitialized(View view, Bundle savedInstanceState) {

    }

    /**
     * Posted to the main-looper handler so the smooth scroll runs on the UI thread; with the
     * default getListView returning null this does nothing.
     */
    public void scrollToTop() {
        if (null != getListView()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(0);
                }
            });
        }
    }

    protected abstract void loadData(boolean more);

    protected void initPullToRefresh() {
        refreshLayout = (PullToRefresh) findChildView(R.id.refresh_root);
        refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // The page code is "71" plus the channel, e.g. channel 12 gives "7112" and channel
                // -1 gives "7100".
                StatRemark.insertPage("71" + (channel == -1 ? "00" : channel), "93");
                // Pull-to-refresh passes true, while the spinner retry and the error-panel tap
                // pass false; after reloading, the external listener is told and an event tagged
                // "HomeFragment" is delivered.
                loadData(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                TaskManager.getInstance().deliverEvent("HomeFragment", new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65431;
                    }
                });
            }

            @Override
            public void onPulling() {
                if (refreshListener != null) {
                    refreshListener.onPulling();
                }
            }

            @Override
            public void onRelease() {
                if (refreshListener != null) {
                    refreshListener.onRelease();
                }
            }
        });
    }

    /**
     * Receives the page callbacks derived from scroll tracking; while it is null every callback is
     * skipped.
     */
    private HomeFragment.TabStateListener scrollEventListener;

    public void setScrollEventListener(HomeFragment.TabStateListener listener) {
        scrollEventListener = listener;
    }

    /**
     * Returns null until createContentView has produced rootView.
     */
    public View findChildView(int id) {
        if (rootView != null)
            return rootView.findViewById(id);
        return null;
    }

    /**
     * Reads M from the subclass's generic superclass; Class.toString yields "class a.b.Name", so
     * the "class " prefix is cut before Class.forName. The class needs a public no-argument
     * constructor; on any caught failure the stack trace is printed and presenter stays null.
     */
    private void createPresenter() {
        Type type = getClass().getGenericSuperclass();
        Type trueType = ((ParameterizedType) type).getActualTypeArguments()[0];
        try {
            presenter = (M) Class.forName(trueType.toString().substring("class ".length())).newInstance();
            presenter.setView(this);
            presenter.setContext(getContext());
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * scrollDistance is the estimated pixel offset of the list from its top, and the last* fields
     * keep the previous onScroll values for threshold-crossing and direction checks.
     */
    private long scrollDistance = 0;
    private long lastScrollDistance = 0;
    private int lastFirstVisible = 0;
    private int lastTop = 0;
    private int lastScrollDirection = 0;
    /**
     * Height and top of each position ever seen as first visible, keyed by adapter position;
     * positions never seen stay absent and add nothing to the distance.
     */
    private SparseArray itemSizes = new SparseArray(0);
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int scrollState = SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            synchronized (lock) {
                // Calls while the list is idle are ignored, so only touch scrolls and flings
                // change the tracked state.
                if (scrollState == SCROLL_STATE_IDLE)
                    return;

                View child = view.getChildAt(0);
                if (child == null)
                    return;

                ItemSize itemSize = (ItemSize) itemSizes.get(firstVisibleItem);
                if (itemSize == null)
                    itemSize = new ItemSize();

                itemSize.itemHeight = child.getHeight();
                itemSize.itemTop = child.getTop();
                itemSizes.append(firstVisibleItem, itemSize);

                // Sums the recorded heights above the first visible item, then subtracts its top:
                // with items 0 and 1 recorded at 200 px and item 2 first visible at top -50, the
                // distance is 400 + 50 = 450.
                int scrolledDistances = 0;
                for (int i = 0; i < firstVisibleItem; i++) {
                    ItemSize size = (ItemSize) itemSizes.get(i);
                    if (size != null)
                        scrolledDistances += size.itemHeight;
                }

                scrollDistance = scrolledDistances - itemSize.itemTop;

                // onPageResumed fires only when the distance goes from at or below
                // AppConfig.fallbackWidth to above it.
                if (scrollDistance > AppConfig.fallbackWidth && lastScrollDistance <= AppConfig.fallbackWidth && scrollEventListener != null)
                    scrollEventListener.onPageResumed();
                lastScrollDistance = scrollDistance;


                // 1: 列表向下滚动, 2: 列表向上滚动
                int top = child.getTop();
                // Compares the first visible position first, then on a tie the first child's top:
                // with the same item first and its top moving from -20 to -60, the direction is 1.
                int scrollDirection = 0;
                if (firstVisibleItem > lastFirstVisible)
                    scrollDirection = 1;
                else if (firstVisibleItem < lastFirstVisible)
                    scrollDirection = 2;
                // LAST == FIRST
                else if (top < lastTop)
                    scrollDirection = 1;
                else if (top > lastTop)
                    scrollDirection = 2;

                // onPageIdle needs direction 2 on two consecutive moving calls while the distance
                // is still past the threshold.
                if (scrollDirection == 2 && lastScrollDirection == scrollDirection && scrollDistance > AppConfig.fallbackWidth && scrollEventListener != null)
                    scrollEventListener.onPageIdle();

                lastFirstVisible = firstVisibleItem;
                lastTop = top;

                // At distance 0 nothing is emitted and lastScrollDirection keeps its value. Past
                // the threshold, a repeated direction 1 gives onPageEnter and a repeated direction
                // 2 gives onPageShown; below it any movement gives onPageShown.
                if (scrollDistance != 0) {
                    if (scrollDistance >= AppConfig.fallbackWidth) {
                        if (lastScrollDirection == scrollDirection) {
                            if (scrollDirection == 1) {
                                if (scrollEventListener != null)
                                    scrollEventListener.onPageEnter();
                            } else if (scrollDirection == 2) {
                                if (scrollEventListener != null)
                                    scrollEventListener.onPageShown();
                            }
                        }
                    } else {
                        if (scrollEventListener != null)
                            scrollEventListener.onPageShown();
                    }
                    lastScrollDirection = scrollDirection;
                }
            }
        }
    };

    /**
     * Per-position measurement cached in itemSizes, overwritten in place when that position
     * becomes first visible again.
     */
    class ItemSize {
        int itemHeight = 0;
        int itemTop = 0;
    }

    /**
     * After onDestroy scrollListener is null, so binding then does nothing.
     */
    public void bindScrollListener(ListView listView) {
        if (null != listView && null != scrollListener) {
            listView.setOnScrollListener(scrollListener);
        }
    }

    protected RoomListAdapter.OnItemClickListener<RoomNode> itemClickListener = new RoomListAdapter.OnItemClickListener<RoomNode>() {
        @Override
        public void onItemClick(final RoomNode room, int position) {
            boolean fromFavorite = false;
            // For favorite rooms isFollowed is set true at once; a one-item video list request for
            // the room resets it to false when the server answers code 0 with an empty list.
            if (room != null && room.isFavorite) {
                room.isFollowed = true;
                TaskRegistry.getInstance().submit(new VideoListRequest(room.roomId, 0, 1, new ResultCallback<GenericParser<VideoInfoBean>>() {
                    @Override
                    public void onResult(GenericParser<VideoInfoBean> parser) throws Exception {
                        if (parser.getCode() == 0 && parser.getData().getVideoInfoList().size() == 0) {
                            room.isFollowed = false;
                        }
                    }
                }));
            }

            if (null != room) {
                // A not-playing room outside favorites opens the user card; every other room is
                // entered, and fromFavorite marks the not-playing favorite case.
                if (room.playState == 0 && !room.isFavorite) {
                    CommonUtil.startUserCard(getContext(), room.userId, false, false, room.avatar, room.isActor());
                } else {
                    if (room.playState == 0 && room.isFavorite) {
                        fromFavorite = true;
                    }
                    // Global values are set before enterRoomNode runs, with
                    // RoomDataSource.pageOffset carrying the tapped position.
                    AppConfig.loginCount = 14;
                    RoomDataSource.pageOffset = position;
                    CommonUtil.enterRoomNode(getContext(), room, fromFavorite);
                    // Uses the same "71"-plus-channel page code as refresh, adding the room id,
                    // channel and position.
                    StatRemark.insertRoom2Remark(getContext(), "71" + (channel == -1 ? "00" : channel), "94", room.roomId, "" + channel, String.valueOf(position));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Clearing scrollListener stops later binding, and removing the main-handler callbacks
        // drops any pending scrollToTop post.
        scrollListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void showNetworkError() {
        noDataIcon.setImageResource(R.drawable.kk_kbao_fail);
        noDataTips.setText(getContext().getResources().getString(R.string.kk_meshow_channel_no_newwork_tip));
        // A tap on the error panel delivers a "HomeFragment" event, then retries with
        // loadData(false).
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskManager.getInstance().deliverEvent("HomeFragment", new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65488;
                    }
                });
                loadData(false);
            }
        });
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        noDataIcon.setImageResource(R.drawable.kk_meshow_channel_no_data_icon);
        noDataTips.setText(getContext().getResources().getString(R.string.kk_meshow_channel_no_data_tip));
        // Clears the retry listener that a previous showNetworkError may have set, so the
        // empty-data panel does not react to taps.
        noDataLayout.setOnClickListener(null);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    public void setRefreshListener(PullToRefresh.PullToRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void showLoading() {
        loadingProgress.showLoading();
    }

    public void stopLoading() {
        loadingProgress.hideAll();
    }

    /**
     * Ends the pull-to-refresh with a last-update label built from the current time as HH:mm, e.g.
     * "14:05".
     */
    public void refreshComplete() {
        noDataLayout.setVisibility(View.GONE);
        loadingProgress.hideAll();
        SimpleDateFormat mDate = new SimpleDateFormat("HH:mm");
        String date = mDate.format(System.currentTimeMillis());
        refreshLayout.finishRefresh(getContext().getString(R.string.last_update, date));
    }

    public void hideLoadingState() {
        noDataLayout.setVisibility(View.GONE);
        loadingProgress.hideAll();
    }

    /**
     * refreshComplete hides the no-data panel, so showNoData must come after it to leave the panel
     * visible.
     */
    public void onLoadEmpty() {
        refreshComplete();
        showNoData();
    }

    /**
     * When hasMore is false and the bound adapter is empty, the network-error panel is shown; with
     * no list view or adapter only the spinner is hidden.
     */
    public void onDataLoaded(boolean hasMore) {
        stopLoading();
        if (!hasMore && getListView() != null && getListView().getAdapter() != null) {
            if (getListView().getAdapter().getCount() == 0) {
                showNetworkError();
            }
        }
    }

    private long lastRefreshTime = 0L;

    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Reloads when more than 175 seconds have passed since markRefreshTime; lastRefreshTime starts
     * at 0, so the first call always reloads. E.g. marked at 100000 ms, a call at 280000 ms gives
     * 180000 > 175000.
     */
    public void refreshIfExpired() {
        if (System.currentTimeMillis() - lastRefreshTime > 175 * 1000) {
            loadData(true);
            markRefreshTime();
        }
    }

    /**
     * Bound to the main looper so posted work runs on the UI thread; its queue is cleared in
     * onDestroy.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The default has no list; subclasses return theirs to enable scrollToTop and the empty check
     * in onDataLoaded.
     */
    public ListView getListView() {
        return null;
    }

    public void onRefreshStateChanged(boolean refreshing) {
    }

    /**
     * 横幅广告的点击事件
     */
    protected View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with an AdInfo react; the URL is matched in order against the
            // topic prefix, the news prefix, the list prefix and the exact POSITIVE_ENERGY URL,
            // and anything else opens a web view.
            if (null != v.getTag() && v.getTag() instanceof AdInfo) {
                AdInfo adInfo = (AdInfo) v.getTag();
                // The number after the prefix is parsed as a long; with a non-numeric suffix the
                // click does nothing.
                if (adInfo.url.startsWith("http://www.liveshow.example/m/?topicId=")) {
                    // APP内部跳转
                    Intent intent = new Intent(getContext(), TopicActivity.class);
                    // The parsed number travels in ActivityInfo.startTime under the "key_data"
                    // extra; since startsWith matched, indexOf is 0 and the substring begins right
                    // after the prefix.
                    ActivityInfo activityInfo = new ActivityInfo();
                    try {
                        activityInfo.startTime = Long.valueOf(adInfo.url.substring(adInfo.url.indexOf("http://www.liveshow.example/m/?topicId=") + "http://www.liveshow.example/m/?topicId=".length(), adInfo.url.length()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    activityInfo.title = adInfo.title;
                    intent.putExtra("key_data", activityInfo);
                    getContext().startActivity(intent);
                } else if (adInfo.url.startsWith("http://www.liveshow.example/m/?newsId=")) {
                    // News links open the dynamic video detail dialog for a FeedInfo whose
                    // timestamp holds the number after the prefix and whose type is 3; a
                    // non-numeric suffix returns without showing anything.
                    FeedInfo feedInfo = new FeedInfo();
                    try {
                        feedInfo.timestamp = Long.valueOf(adInfo.url.substring(adInfo.url.indexOf("http://www.liveshow.example/m/?newsId=") + "http://www.liveshow.example/m/?newsId=".length(), adInfo.url.length()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    feedInfo.type = 3;
                    new DynamicVideoDetailDialog(getContext(), null).show3(null, feedInfo, 0L).showDialog();
                } else {
                    if (adInfo.url.startsWith("http://www.liveshow.example/list/")) {
                        // The text after the list prefix becomes the ranking list id, e.g. "12/"
                        // gives 12.
                        String typeId = adInfo.url.substring("http://www.liveshow.example/list/".length());
                        // Removes every slash, not just the last one; if the rest is not an
                        // integer the click does nothing.
                        if (typeId.endsWith("/")) {
                            typeId = typeId.replace("/", "");
                        }
                        final int listId; // 排行榜ID
                        try {
                            listId = Integer.parseInt(typeId);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // The list id reaches event listeners as the code of a new ParseResult
                        // built on each getResult call.
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public BaseParser getResult() {
                                return createResult();
                            }

                            @Override
                            public ParseResult createResult() {
                                ParseResult parseResult = new ParseResult();
                                parseResult.setCode(listId);
                                return parseResult;
                            }

                            @Override
                            public int getId() {
                                return -65454;
                            }
                        });
                    } else if (TextUtils.equals(ServerUrlEnv.POSITIVE_ENERGY.getUrl(), adInfo.url)) {
                        Intent intent = new Intent(getContext(), EpisodeListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), ActionWebview.class);
                        intent.putExtra("ActionWebview.url", adInfo.url);
                        // Channel 651 shows the ad title as the page title; other channels use the
                        // activity-notify string.
                        if (channel == 651) {
                            intent.putExtra("ActionWebview.title", adInfo.title);
                        } else {
                            intent.putExtra("ActionWebview.title", ResUtil.getStringById(R.string.activity_notify));
                        }
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", adInfo.title);
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", adInfo.content);
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", adInfo.imageUrl);
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", adInfo.shareUrl);
                        intent.putExtra("inActivityFrom", 0);

                        // enterFrom is built from the channel and "banner", and a pending tag is
                        // stored in CommonSettings before the web view starts.
                        String enterFrom = CommonUtil.buildChannelPath("" + channel, "banner");
                        intent.putExtra("enterFrom", enterFrom);
                        CommonSettings.getInstance().setPendingTag("221");
                        getContext().startActivity(intent);
                    }

                    // The room_acty_tag tag, when present and not a single space, is read as an
                    // Integer; otherwise -1 is logged. Only the list, episode and web-view
                    // branches reach this statistic, because the topic and news branches sit
                    // outside this else.
                    int tag = ((v.getTag(R.string.room_acty_tag) != null) && !v.getTag(R.string.room_acty_tag).equals(" ")) ?
                            ((Integer) v.getTag(R.string.room_acty_tag)).intValue() : -1;
                    StatRemark.insertActivityRemark(getContext(), "71" + (channel == -1 ? "00" : channel), "92", tag, adInfo.url);
                }
            }
        }
    };

}
