/*
 * Loads the hot tab's data and pushes it to a HotFragment: room pages through loadHotPage, weekly
 * gift-rank entries through loadTopics and banners through loadBanners. Each call submits one
 * request to TaskRegistry and answers through getView in its callback. dataList holds every room
 * received since the last non-append load, and emptyRetries counts consecutive empty append pages;
 * both fields keep their values across calls.
 */
package com.galmeto.meshow.main.homeFrag.m;

import android.app.Activity;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.meshow.main.homeFrag.i.HotInterface;
import com.galmeto.meshow.main.homeFrag.channel.HotFragment;
import com.galmeto.meshow.room.sns.request.SnsPlaceRequest;
import com.galmeto.meshow.room.sns.request.CategoryRequest;
import com.galmeto.meshow.room.sns.request.MessageListRequest;
import com.galmeto.meshow.room.sns.httpparser.WeeklyGiftParser;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;
import java.util.List;

public class HotModel extends HotInterface.IModel<HotFragment> {

    private ArrayList<RoomNode> dataList;

    /**
     * index is the page offset, and isRequestPageCdn only chooses CDN_HAVE over API as the stream
     * source; every request asks for 40 rooms.
     */
    @Override
    public void loadHotPage(final boolean append, final int index, boolean isRequestPageCdn) {
        ResultCallback<RoomListParser> rp = new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser object) {
                getView().hideLoadingState();
                // A non-zero code goes to onDataLoaded, which in HotFragment resets the adapter;
                // dataList is left untouched.
                if (object.getCode() != 0L) {
                    getView().onDataLoaded(append);
                } else {
                    // An empty first page reports onLoadEmpty and leaves dataList as it was.
                    if (!append && (object.getRoomList() == null || object.getRoomList().size() == 0)) {
                        getView().onLoadEmpty();
                    } else {
                        getView().onRefreshStateChanged(append);
                        // empty pages are tolerated at most twice in a row
                        if (object.getRoomList() == null || object.getRoomList().size() == 0) {
                            // Example: on three empty append pages in a row, emptyRetries goes
                            // from 0 to 1 and then to 2 while data is still shown each time, and
                            // the third page returns before showData. Any page that has rooms
                            // resets the counter to 0. onRefreshStateChanged has already run even
                            // on the early return.
                            if (emptyRetries >= 2) {
                                return;
                            }
                            emptyRetries++;
                        } else {
                            emptyRetries = 0;
                        }
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }
                        // A first-page load drops the earlier rooms so the list is rebuilt, while
                        // an append keeps them.
                        if (!append) {
                            dataList.clear();
                        }
                        if (object.getRoomList() != null) {
                            dataList.addAll(object.getRoomList());
                        }
                        String channelPath = CommonUtil.buildChannelPath("Hot", null);
                        // Every stored room is tagged with the Hot channel path, not only the
                        // rooms on the new page.
                        for (int i = 0; i < dataList.size(); i++) {
                            RoomNode node = dataList.get(i);
                            node.channelPath = channelPath;
                        }
                        int total = object.getRoomTotal();
                        // Only first-page results are published to RoomNodeManager, and they are
                        // published with the full list.
                        if (index == 0) {
                            RoomNodeManager.getInstance().notifyRoomsChanged(dataList);
                        }
                        getView().showData(total, dataList, object.getRoomList());
                    }
                }
            }
        };
        SnsPlaceRequest request = new SnsPlaceRequest(getContext(), rp, 1,
                isRequestPageCdn ? StreamInfo.StreamSource.CDN_HAVE : StreamInfo.StreamSource.API, index, 40);
        TaskRegistry.getInstance().submit(request);
    }

    private int emptyRetries;

    public void loadTopics() {
        TaskRegistry.getInstance().submit(new CategoryRequest(new ResultCallback<WeeklyGiftParser>() {
            @Override
            public void onResult(WeeklyGiftParser object) {
                long code = object.getCode();
                // A success without a list sends nothing to the view.
                if (code == 0L) {
                    if (object.giftRankList != null) {
                        List<GiftRankInfo> list = object.giftRankList;
                        getView().showTopics(list.size(), list);
                    }
                } else {
                    getView().showNoData();
                    // For these two codes a relogin dialog is also shown, and the cast requires
                    // the context to be an Activity.
                    if (code == 30001005L
                            || code == 30001007L) {
                        CommonUtil.showReloginDialog((Activity) getContext(),  getContext().getString(R.string.app_name),  getContext().getString(R.string.kk_error_http_invalid_token), false);
                    }
                }
            }
        }));
    }

    public void loadBanners(boolean isRefresh){
        TaskRegistry.getInstance()
                .submit(new MessageListRequest(new ResultCallback<BannerListParser>() {
                    @Override
                    public void onResult(BannerListParser object) {
                        // A successful answer always reaches appendData, with an empty list when
                        // there are no banners; in HotFragment that call also ends the loading
                        // state.
                        if (object.getCode() == 0L) {
                            ArrayList<AdInfo> bannerList = object.bannerList;
                            if (bannerList != null && bannerList.size() > 0) {
                                getView().appendData(bannerList);
                            } else {
                                getView().appendData(new ArrayList<AdInfo>());
                            }
                        } else {
                            getView().createPresenter();
                        }
                    }
                }, MessageListRequest.MODE_SECOND, isRefresh));
    }
}
