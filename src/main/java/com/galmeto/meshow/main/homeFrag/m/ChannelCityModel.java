/*
 * Presenter that loads pages of nearby live rooms for the city channel and collects them for the
 * city fragment. loadChannelList picks a request by the id from resolvePageSize. A positive id
 * queries by that id and the city code; any other id sends the generic nearby request. Both
 * results go to showCityResult, which merges the pages into cityList and updates the view.
 * loadSection does nothing here.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.parser.NearbyParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface;
import com.galmeto.meshow.room.sns.httpparser.NewRoomParser;
import com.galmeto.meshow.room.sns.request.IntPairRequest;
import com.galmeto.meshow.room.sns.request.SeatRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;

public class ChannelCityModel extends ChannelInterface.IModel<ChannelCityFragment> {


    /**
     * All rooms shown so far across pages; a refresh clears it and a load-more appends to it.
     */
    private ArrayList<RoomNode> cityList;
    /**
     * City code of the last known location, refreshed each time resolvePageSize runs.
     */
    private int cityCode;

    public void loadChannelList(final int channelType, StreamInfo.StreamSource source, final boolean loadMore, final int page) {
        int size = resolvePageSize();
        // Both branches ask for 40 rooms per page.
        if (size > 0) {
            TaskRegistry.getInstance().submit(new IntPairRequest(getContext(),
                    new ResultCallback<NewRoomParser>() {
                        @Override
                        public void onResult(NewRoomParser result) {
                            getView().hideLoadingState();
                            showCityResult(result.getCode(), result.rooms, result.roomTotal, loadMore, channelType);
                        }
                    }, size, cityCode, page, 40));
        } else {
            TaskRegistry.getInstance().submit(new SeatRequest(new ResultCallback<NearbyParser>() {
                @Override
                public void onResult(NearbyParser parser) throws Exception {
                    showCityResult(parser.getCode(),
                            parser.getRoomList(), parser.getRoomTotal(), loadMore, channelType);
                }
            }, "", StreamInfo.StreamSource.CDN_HAVE, page, 40));
        }
    }

    private void showCityResult(long code, ArrayList<RoomNode> list, int roomTotal, boolean loadMore, int channelType) {
        // A non-zero code only ends the loading state for this refresh or load-more.
        if (code != 0) {
            getView().onDataLoaded(loadMore);
        } else {
            // A null list is treated as an empty page.
            if (list == null) {
                list = new ArrayList<>();
            }
            // An empty first page shows the empty view. An empty load-more still calls showData,
            // with the unchanged list and an empty new page.
            if (!loadMore && (list == null || list.size() == 0)) {
                getView().onLoadEmpty();
            } else {
                getView().onRefreshStateChanged(loadMore);
                if (cityList == null) {
                    cityList = new ArrayList<>();
                }
                if (!loadMore) {
                    cityList.clear();
                }
                cityList.addAll(list);
                String path = CommonUtil.buildChannelPath("" + channelType, null);
                // Stamps the channel path on every accumulated room, not only on the new page.
                for (int idx = 0; idx < cityList.size(); idx++) {
                    cityList.get(idx).channelPath = path;
                }
                // Passes the server total, the full accumulated list and only this page's rooms.
                getView().showData(roomTotal, cityList, list);
            }
        }
    }

    /**
     * Returns the selected area id when the user picked an area, otherwise the location's city id,
     * or 0 when no location is known. It also copies the location's city code into cityCode, even
     * when an area id is returned.
     */
    private int resolvePageSize() {
        int id;
        int size = 0;
        if (KKCommonApplication.getInstance().location != null) {
            cityCode = KKCommonApplication.getInstance().location.getCityCode();
            size = KKCommonApplication.getInstance().location.getCityId();
        }
        if (AppSettings.getInstance().isAreaSelected()) {
            id = AppSettings.getInstance().getAreaId();
            return id;
        }
        return size;
    }

    public void loadSection(int sectionType, boolean refresh) {
    }

}
