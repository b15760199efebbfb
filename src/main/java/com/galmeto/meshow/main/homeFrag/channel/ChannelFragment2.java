/*
 * Drives one home-page channel tab: a pinned-section list fed by a presenter that loads room
 * pages, recommendations and channel data for the `channel` inherited from the base class. Setup
 * happens once, in `createPresenter`, which wires the pull-to-refresh, the adapter, click and
 * load-more listeners, then starts the first load. Presenter replies come back through the view
 * callbacks (`showData`, `onRoomListLoaded`, `appendData`), which each push their part into the
 * same `HomeColumnAdapter`. The first load asks for the CDN variants; pulls and later refreshes
 * ask for the plain ones.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.main.homeFrag.adapter.HomeColumnAdapter;
import com.galmeto.meshow.main.homeFrag.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.homeFrag.i.RecommendInterface;
import com.galmeto.meshow.main.homeFrag.m.RecommendModel;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.struct.TitleTopicBean;
import com.galmeto.meshow.util.widget.PinnedSectionListView;

import java.util.ArrayList;

public class ChannelFragment2 extends ChannelBaseFragment<RecommendModel> implements RecommendInterface.RecommendView {

    private PinnedSectionListView channelListView;
    private PullToRefresh refreshLayout2;
    private HomeColumnAdapter channelAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.kk_home_551_channel, null);
    }

    @Override
    public void onViewInitialized(View root, @Nullable Bundle savedInstanceState) {
        super.onViewInitialized(root, savedInstanceState);
        // The adapter only exists after `createPresenter`, so a re-created view reuses the
        // existing wiring instead of building a second adapter and firing another initial load.
        if (channelAdapter == null) {
            createPresenter();
        }
    }

    @Override
    public void onDataLoaded(boolean loadState) {
        // The adapter is reset before the base class handles the loaded state, so its load-more
        // state starts clean for the new data.
        if (channelAdapter != null) {
            channelAdapter.reset();
        }
        super.onDataLoaded(loadState);
    }

    @Override
    public void onRefreshStateChanged(boolean refreshing) {
        super.onRefreshStateChanged(refreshing);
        if (channelAdapter != null) {
            // Passes the refresh flag on so the adapter can end or keep its own load-more
            // indicator.
            channelAdapter.finishLoad(refreshing);
        }
    }

    @Override
    public void createPresenter() {
        refreshLayout2 = (PullToRefresh) findChildView(R.id.refresh_root);
        refreshLayout2.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads page 0 and the recommendations without the CDN variants, then
                // forwards the pull to any outer `refreshListener` and posts an event to the
                // "HomeFragment" target.
                loadRooms(false, 0, false);
                requestRecommend(false);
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
        channelListView = (PinnedSectionListView) findChildView(R.id.channel_list_view);

        channelAdapter = new HomeColumnAdapter(getContext());
        channelAdapter.setListType(channel);
        channelListView.setAdapter(channelAdapter);
        bindScrollListener(channelListView);

        channelAdapter.setClickListener(bannerClickListener);
        channelAdapter.setItemClickListener(itemClickListener);

        channelAdapter.setItemClickListener(new HomeColumnAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RoomNode room, int position) {
                openRoom(room, position);
            }
        });
        // Load-more requests the next page with `more` set and no CDN, unlike the first page
        // fetched in `loadData(false)`.
        channelAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                loadRooms(true, page, false);
            }
        });
        loadData(false);
    }

    /**
     * A null room is ignored. A room whose `playState` is 0 opens the host's user card instead of
     * entering the room.
     */
    private void openRoom(RoomNode room, int position) {
        if (room != null) {
            if (room.playState == 0) {
                CommonUtil.startUserCard(getContext(), room.userId, false, false, room.avatar, room.isActor());
            } else {
                AppConfig.loginCount = 14;
                // The tapped position is stored in `RoomDataSource.pageOffset` before entering the
                // room.
                RoomDataSource.pageOffset = position;
                CommonUtil.enterRoomInfo(getContext(), room);
                // The stat keys are built by string concatenation, e.g. channel 3 and position 5
                // give "71163" and "7116015", plus the room id, "3" and "5".
                StatRemark.insertRoom2Remark(getContext(), "7116" + this.channel, "711601" + position, room.roomId, "" + this.channel, String.valueOf(position));
            }
        }
    }

    @Override
    public ListView getListView() {
        return channelListView;
    }

    @Override
    protected void loadData(boolean updateOrMore) {
        // false is the first load: it shows the loading view and uses the CDN requests. true is a
        // later update and fetches the same three sources without CDN.
        if (!updateOrMore) {
            showLoading();
            loadRooms(false, 0, true);
            requestRecommend(true);
            requestChannels(true);
        } else {
            loadRooms(false, 0, false);
            requestRecommend(false);
            requestChannels(false);
        }

    }

    private void requestRecommend(boolean cdn) {
        getPresenter().loadMore(channel, cdn);
    }

    private void loadRooms(boolean more, int offset, boolean hasRecommend) {
        // `hasRecommend` only chooses the presenter call: `loadPageCdn` with its last flag true,
        // or plain `loadPage`.
        if (hasRecommend) {
            getPresenter().loadPageCdn(channel, more, offset, true);
        } else {
            getPresenter().loadPage(channel, more, offset);
        }
    }

    @Override
    public void showNoData() {
        //default: do nothing!
    }

    @Override
    public void showData(int total, ArrayList<RoomNode> roomNodes, ArrayList<RoomNode> crownRanks) {
        if (channelAdapter != null) {
            channelAdapter.setRoomData(total, roomNodes, crownRanks);
        }
        refreshComplete();
    }

    public void onRoomListLoaded(ArrayList<RoomNode> roomNodeArrayList) {
        // enter the first room automatically once
        if (roomNodeArrayList.size() > 0 && KKCommonApplication.getInstance().getIntAttribute(RoomConstants.ExtraKeys.AUTO_IN_ROOM) == 1) {
            KKCommonApplication.getInstance().putAttribute(RoomConstants.ExtraKeys.AUTO_IN_ROOM, 2);
            openRoom(roomNodeArrayList.get(0), 0);
        }

        if (channelAdapter != null) {
            // Fills the adapter's trumpet section and ends the refresh, whether or not a room was
            // entered.
            channelAdapter.setTrumpData(roomNodeArrayList);
        }
        refreshComplete();
    }

    @Override
    public void showTopicBanner(TitleTopicBean topicBean) {
        //default: do nothing!
    }

    @Override
    public void appendData(ArrayList<AdInfo> adInfo) {
        if (channelAdapter != null) {
            channelAdapter.setAdData(adInfo);
        }
    }


}
