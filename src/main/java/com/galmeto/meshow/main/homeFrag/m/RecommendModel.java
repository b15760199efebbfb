/*
 * Loads the recommend tab's banners and room pages and pushes them to its view. loadSection
 * fetches only banners. loadPage and loadPageCdn each send a paging request whose answer goes
 * through onPageResult, which rebuilds or extends dataList, tags the rooms and stores the cursor
 * for the next page. loadMore uses a different request but adds to the same dataList. Both the
 * cursor and the list keep their values across calls, so any page after the first depends on the
 * previous successful answer.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.meshow.main.homeFrag.i.RecommendInterface;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment2;
import com.galmeto.meshow.room.sns.request.SnsFiveValueRequest;
import com.galmeto.meshow.room.sns.request.FollowFlagRequest;
import com.galmeto.meshow.room.sns.request.MessageListRequest;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;

public class RecommendModel extends RecommendInterface.IModel<ChannelFragment2> {

    private static final String TAG = RecommendModel.class.getSimpleName();

    private ArrayList<RoomNode> dataList;
    /**
     * Holds the cursor from the last page answer that reached showData. It is sent with every
     * request whose index is above 0; -1 is sent instead for the first page.
     */
    private int nextCursor;

    @Override
    public void loadSection(int tabId, boolean isRefresh) {
        loadBanners(isRefresh);
    }

    @Override
    public void loadChannelList(final int tabId, StreamInfo.StreamSource cdnType, boolean isRequestPageCdn, int index) {

    }

    public void loadPageCdn(final int tabId, final boolean append, final int index, boolean priorRequest) {
        ResultCallback<RoomListParser> rp = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser object) {
                onPageResult(object, tabId, append, index);
            }
        };
        // Differs from loadPage in the fifth argument, which is 1 here instead of 0, and in
        // passing priorRequest; both ask for 40 rooms starting at index.
        SnsFiveValueRequest request = new SnsFiveValueRequest(getContext(), rp, index, 40,
                1, index > 0 ? nextCursor : -1, priorRequest);
        TaskRegistry.getInstance().submit(request);
    }

    public void loadPage(final int tabId, final boolean append, final int index) {
        SnsFiveValueRequest request = new SnsFiveValueRequest(getContext(), new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser object) throws Exception {
                onPageResult(object, tabId, append, index);
            }
        }, index, 40, 0, index > 0 ? nextCursor : -1);
        TaskRegistry.getInstance().submit(request);

    }

    private void onPageResult(RoomListParser object, int tabId, boolean append, int index) {
        getView().hideLoadingState();
        // A failed answer goes to onDataLoaded and leaves both dataList and nextCursor unchanged.
        if (object.getCode() != 0L) {
            getView().onDataLoaded(append);
        } else {
            // An empty first page reports onLoadEmpty without clearing dataList, while an empty
            // append still reaches showData and updates the cursor.
            if (!append && (object.getRoomList() == null || object.getRoomList().size() == 0)) {
                getView().onLoadEmpty();
            } else {
                getView().onRefreshStateChanged(append);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                if (!append) {
                    dataList.clear();
                }
                if (object.getRoomList() != null) {
                    dataList.addAll(object.getRoomList());
                }
                // All stored rooms get a path built from tabId, so an append also re-tags the
                // earlier rooms.
                String channelPath = CommonUtil.buildChannelPath(tabId + "", null);
                for (int i = 0; i < dataList.size(); i++) {
                    RoomNode node = dataList.get(i);
                    node.channelPath = channelPath;
                }
                int total = object.getRoomTotal();
                // Only first-page results are published to RoomNodeManager, and they are published
                // with the full list.
                if (index == 0) {
                    RoomNodeManager.getInstance().notifyRoomsChanged(dataList);
                }
                getView().showData(total, dataList, object.getRoomList());
                // nextCursor is assigned only here, after showData has been called.
                nextCursor = object.getRoomListIndex();
            }
        }
    }

    private void loadBanners(boolean isRefresh) {
        TaskRegistry.getInstance()
                .submit(new MessageListRequest(new ResultCallback<BannerListParser>() {
                    @Override
                    public void onResult(BannerListParser object) {
                        // Handles banners as HotModel does but with MODE_FIRST, and a failed
                        // answer calls showNoData.
                        if (object.getCode() == 0L) {
                            ArrayList<AdInfo> bannerList = object.bannerList;
                            if (bannerList != null && bannerList.size() > 0) {
                                getView().appendData(bannerList);
                            } else {
                                getView().appendData(new ArrayList<AdInfo>());
                            }
                        } else {
                            getView().showNoData();
                        }
                    }
                }, MessageListRequest.MODE_FIRST, isRefresh));
    }

    /**
     * 加载更多
     */
    public void loadMore(final int id, boolean priorRequest) {
        TaskRegistry.getInstance().submit(new FollowFlagRequest(new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser object) throws Exception {
                // The loading state ends whether or not the answer succeeds.
                getView().hideLoadingState();
                // A successful parser with a null room list has nothing to add.
                if (object.isSuccess() && object.getRoomList() != null) {
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    }
                    // Adds to dataList without clearing it and leaves nextCursor alone; every room
                    // is re-tagged with a path built from id, and the view receives only the new
                    // rooms.
                    dataList.addAll(object.getRoomList());
                    String channelPath = CommonUtil.buildChannelPath(id + "", null);
                    for (int i = 0; i < dataList.size(); i++) {
                        RoomNode node = dataList.get(i);
                        node.channelPath = channelPath;
                    }
                    getView().onRoomListLoaded(object.getRoomList());
                }
            }
        }, priorRequest));
    }

}
