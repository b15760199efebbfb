/*
 * Builds the hall home page as one `IRecyclerView` whose adapter is filled piecewise by
 * independent network requests. `loadAllData` fires top banners, side banners, a sort-mode value,
 * hall topics and the plate list, each through `TaskRegistry`; every callback writes only its own
 * part of the adapter. The plate-list reply replaces `roomGroups` and may start per-plate
 * room-page loads, which write their rooms back into `roomGroups` using the index captured when
 * each load began. Initial display, pull-to-refresh and `loadData(false)` all rerun the whole
 * `loadAllData` sequence.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.IntValueParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.KKRefreshHeaderView;
import com.galmeto.meshow.http.GetHallTopicReq;
import com.galmeto.meshow.http.GetUrlContentReq;
import com.galmeto.meshow.main.homeFrag.BaseHomeFragment;
import com.galmeto.meshow.main.homeFrag.m.RecommendModel;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.httpparser.ChannelParser;
import com.galmeto.meshow.room.sns.request.MessageListRequest;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.sns.request.SnsIntRequest;
import com.galmeto.meshow.room.struct.RoomSetting;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.HallTopic;
import com.galmeto.meshow.viewed.RecommendItemAdapter;

import java.util.ArrayList;

public class HallFragment extends BaseHomeFragment<RecommendModel> {


    private ArrayList<RoomSetting> roomGroups = new ArrayList<>();

    /**
     * The channel is stored both in the argument bundle under "key_chanel" and directly on the
     * field.
     */
    public static BaseHomeFragment newInstance5(int channel) {
        Bundle args = new Bundle();
        args.putInt("key_chanel", channel);
        HallFragment fragment = new HallFragment();
        fragment.channel = channel;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_new_home_551_channel, null);
    }

    @Override
    protected void loadData(boolean updateOrMore) {
        // Only a fresh load triggers a reload; an update request (true) does nothing here.
        if (!updateOrMore) {
            loadAllData();
        }

    }

    @Override
    public void onViewInitialized(View root, @Nullable Bundle savedInstanceState) {
        super.onViewInitialized(root, savedInstanceState);
        createPresenter();
    }


    @Override
    public void onDataLoaded(boolean loadState) {
        super.onDataLoaded(loadState);
    }

    @Override
    public void onRefreshStateChanged(boolean refreshing) {
        super.onRefreshStateChanged(refreshing);
    }

    private IRecyclerView recyclerView;
    private RecommendItemAdapter adapter;
    private int userId;

    public void createPresenter() {
        recyclerView = (IRecyclerView) findChildView(R.id.rv_list);
        // The list stays hidden until the plate-list request succeeds and makes it visible.
        recyclerView.setVisibility(View.GONE);
        adapter = new RecommendItemAdapter(getContext());
        recyclerView.setIAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        KKRefreshHeaderView refreshHeaderView = new KKRefreshHeaderView(getContext());
        // The header fills the width and is 80dp tall.
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(80.0F)));
        recyclerView.setRefreshHeaderView(refreshHeaderView);
        // Only pull-to-refresh is on; load-more is off, so the list only changes through
        // `loadAllData`.
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAllData();
            }
        });

        showLoading();

        loadAllData();

    }

    private void loadAllData() {
        loadTopBanners();
        loadSideBanners();
        //加载排序规则
        loadSortRuler();
        loadHallTopics();

        // Without a location, `userId` keeps its previous value, which starts at 0. Any value of 0
        // or less enables the per-plate room loads below.
        if (KKCommonApplication.getInstance().location != null) {
            userId = KKCommonApplication.getInstance().location.getCityId();
        }
        TaskRegistry.getInstance().submit(new SnsIntRequest(getContext(), userId, new ResultCallback<ChannelParser>() {
            @Override
            public void onResult(ChannelParser channelParser) throws Exception {
                // Every callback stops the refresh header, so the first reply of any kind ends the
                // refreshing state.
                recyclerView.setRefreshing(false);
                if (channelParser.isSuccess() && adapter != null && channelParser.plateList.size() >= 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Success shows the list and replaces `roomGroups` with the server plates.
                    // Failure hides the list and shows the network-error view.
                    hideLoadingState();
                    roomGroups = channelParser.plateList;
                    adapter.setChannels(channelParser.plateList);
                    // When userId <= 0, every plate with cdn state 0 starts a room-page load.
                    // selectedIndex ends at the last such plate. Each reply writes into the plate
                    // at selectedIndex as it stood when its load started.
                    for (int i = 0; i < roomGroups.size(); i++) {
                        if (roomGroups.get(i).getCdnState() == 0 && userId <= 0) {
                            selectedIndex = i;
                            loadRoomPage(roomGroups.get(selectedIndex).getId(), 0, 4);
                        }
                    }
                } else {
                    stopLoading();
                    recyclerView.setVisibility(View.GONE);
                    showNetworkError();
                }

            }
        }));
    }

    private int selectedIndex;

    /**
     * The call site passes a plate id, 0 and 4 as `count`, `threshold` and `page`. These are
     * handed unchanged to `SeatTypeRequest`.
     */
    public void loadRoomPage(int count, int threshold, int page) {
        final int plateIndex = selectedIndex;
        TaskRegistry.getInstance().submit(new SeatTypeRequest(getContext(), new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser listParser) {
                if (listParser.isSuccess() && listParser.getRoomList().size() >= 0) {

                    // The plate's rank list is cleared and refilled in place. The whole
                    // `roomGroups` list is then handed back to the adapter.
                    roomGroups.get(plateIndex).getRankList().clear();
                    roomGroups.get(plateIndex).getRankList().addAll(listParser.getRoomList());
                    adapter.setChannels(roomGroups);

                }

            }
        }, count, StreamInfo.StreamSource.API, threshold, page));
    }

    public void loadHallTopics() {
        //加载话题
        TaskRegistry.getInstance().submit(new GetHallTopicReq(new ResultCallback<GenericParser<HallTopic>>() {
            @Override
            public void onResult(GenericParser<HallTopic> parser) throws Exception {
                if (parser.isSuccess()) {
                    // Topics are applied only on success; on failure the adapter keeps what it
                    // had.
                    adapter.setTopics(parser.getData().getTopicList());
                }
            }
        }));

    }

    private void loadTopBanners() {
        TaskRegistry.getInstance().submit(new MessageListRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser bannerListParser) {
                recyclerView.setRefreshing(false);
                if (bannerListParser.getCode() == 0) {
                    ArrayList<AdInfo> bannerList = bannerListParser.bannerList;
                    if (bannerList != null && bannerList.size() > 0) {
                        // A null or empty banner list leaves the existing top banners in place.
                        // The request with 4 below feeds the side banners the same way.
                        adapter.setItems(bannerList);
                    }
                }
            }
        }, 1, true));
    }

    private void loadSideBanners() {
        TaskRegistry.getInstance().submit(new MessageListRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser bannerListParser) {
                recyclerView.setRefreshing(false);
                if (bannerListParser.getCode() == 0) {
                    ArrayList<AdInfo> bannerList = bannerListParser.bannerList;
                    if (bannerList != null && bannerList.size() > 0) {
                        adapter.setBanners(bannerList);
                    }
                }
            }
        }, 4, true));
    }

    private void loadSortRuler() {
        // The sort mode is applied only when the reply is an `IntValueParser` with code 0; any
        // other parser type is ignored.
        TaskRegistry.getInstance().submit(new GetUrlContentReq("mala_hall_sort_ruler", new ResultCallback<BaseParser>() {
            @Override
            public void onResult(BaseParser base) {
                recyclerView.setRefreshing(false);
                if (base.getCode() == 0) {
                    if (base instanceof IntValueParser) {
                        IntValueParser parser = (IntValueParser) base;
                        adapter.setDisplayMode(parser.value);
                    }
                }
            }
        }));
    }

    /**
     * Left empty because pulls are handled by the recycler's own refresh header set up in
     * `createPresenter`.
     */
    @Override
    protected void initPullToRefresh() {
    }
}
