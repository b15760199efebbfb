/*
 * Presenter for a channel fragment that loads paged room lists and section content.
 * loadChannelList sends a seat type request for 40 rooms. Its callback merges the page into
 * roomList, stamps the channel path and hands the list to the view. On the first page it also
 * requests topics by the returned title name and publishes the list to RoomNodeManager.
 * loadSection fetches either banners or another section's ad list and appends the result to the
 * view.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.meshow.http.GetTitleTopicReq;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.sns.request.FollowListRequest;
import com.galmeto.meshow.room.sns.request.MessageListRequest;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.TitleTopicBean;

import java.util.ArrayList;

public class ChannelModel extends ChannelInterface.IModel<ChannelFragment> {


    /**
     * Rooms accumulated across pages for the current channel; a refresh clears it and a load-more
     * appends to it.
     */
    private ArrayList<RoomNode> roomList;

    public void loadChannelList(final int channelType, StreamInfo.StreamSource source, final boolean loadMore, final int reqPage) {
        loadChannelPage(channelType, source, loadMore, reqPage);
    }

    public void loadSection(int sectionType, boolean refresh) {

        // section 651 loads banners
        if (sectionType == 651) {
            loadBanners();
        } else {
            loadHotList(sectionType, refresh);
        }
    }

    private void loadChannelPage(final int channelType, StreamInfo.StreamSource source, final boolean loadMore, final int reqPage) {
        ResultCallback<RoomListParser> callback = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser result) {
                // Page 0 starts the topic request before the result code is checked, so the
                // request runs even when the list request failed.
                if (reqPage == 0) {
                    loadTopics(result.getTitleName());
                }
                getView().hideLoadingState();
                if (result.getCode() != 0) {
                    // A non-zero code only ends the refresh or load-more state.
                    getView().onDataLoaded(loadMore);
                } else {
                    // An empty refresh shows the empty view. An empty load-more falls through and
                    // skips addAll when getRoomList returns null.
                    if (!loadMore && (result.getRoomList() == null || result.getRoomList().size() == 0)) {
                        getView().onLoadEmpty();
                    } else {
                        getView().onRefreshStateChanged(loadMore);
                        if (roomList == null) {
                            roomList = new ArrayList<>();
                        }
                        if (!loadMore) {
                            roomList.clear();
                        }
                        if (result.getRoomList() != null) {
                            roomList.addAll(result.getRoomList());
                        }
                        String path = CommonUtil.buildChannelPath("" + channelType, null);
                        // Every accumulated room gets the path, not only this page's rooms.
                        for (int idx = 0; idx < roomList.size(); idx++) {
                            roomList.get(idx).channelPath = path;
                        }
                        int avaSize = result.getRoomTotal();
                        // Only a first page publishes the rooms to the shared manager; load-more
                        // pages do not.
                        if (reqPage == 0) {
                            RoomNodeManager.getInstance().notifyRoomsChanged(roomList);
                        }
                        // Passes the server total, the full accumulated list and this page's
                        // rooms, which can be null on load-more.
                        getView().showData(avaSize, roomList, result.getRoomList());
                    }
                }
            }
        };
        TaskRegistry.getInstance().submit(new SeatTypeRequest(getContext(), callback, channelType, source, reqPage, 40));
    }

    /**
     * Requests topics for the channel title returned with the first page.
     */
    private void loadTopics(String titleName) {
        TaskRegistry.getInstance().submit(new GetTitleTopicReq(getContext(), titleName, new ResultCallback<GenericParser<TitleTopicBean>>() {

            @Override
            public void onResult(GenericParser<TitleTopicBean> result) throws Exception {
                // The topic data is shown without checking the result code.
                getView().showTopicBanner(result.getData());
            }

        }));
    }

    private void loadBanners() {
        TaskRegistry.getInstance().submit(new FollowListRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser result) {
                // Success with no banners still appends an empty list, so the view always gets a
                // call; only a failure code shows the no-data state.
                if (result.getCode() == 0) {
                    ArrayList<AdInfo> list = result.bannerList;
                    if (list != null && list.size() > 0) {
                        getView().appendData(list);
                    } else {
                        getView().appendData(new ArrayList<AdInfo>());
                    }
                } else {
                    getView().showNoData();
                }
            }
        }, FollowListRequest.defaultPageSize, FollowListRequest.defaultPageNo));
    }

    private void loadHotList(int sectionType, boolean refresh) {
        // Same result handling as loadBanners, but this request carries the section type and the
        // refresh flag.
        TaskRegistry.getInstance().submit(new MessageListRequest(new ResultCallback<BannerListParser>() {
            @Override
            public void onResult(BannerListParser result) {
                if (result.getCode() == 0) {
                    ArrayList<AdInfo> list = result.bannerList;
                    if (list != null && list.size() > 0) {
                        getView().appendData(list);
                    } else {

                        getView().appendData(new ArrayList<AdInfo>());
                    }
                } else {
                    getView().showNoData();
                }
            }
        }, sectionType, refresh));
    }
}
