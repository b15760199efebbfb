/*
 * Drives the search landing page. loadRecommend submits a room list request through TaskRegistry.
 * On a successful, non-empty reply it converts the rooms with RecommendPresenter.toInterestBeans
 * and passes them, with the path prefix, to the view. The history methods read and change the
 * search history kept in AppSettings. Results reach the view only while it is attached.
 */
package com.galmeto.meshow.main.search.presenter;

import android.content.Context;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.search.SearchContentView;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面的presenter
 */

public class SearchPresenter extends BasePresenter<SearchContentView> {

    private static int requestCode = 421;

    private Context context11;

    public SearchPresenter(Context context) {
        this.context11 = context;
    }

    @Override
    public void setView(SearchContentView searchContentView) {
        super.setView(searchContentView);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (context11 != null) {
            context11 = null;
        }
    }

    /**
     * Nothing is shown on failure or on an empty list, so the view keeps what it had.
     */
    public void loadRecommend() {
        //先请求列表
        SeatTypeRequest request = new SeatTypeRequest(new ResultCallback<RoomListParser>() {

            @Override
            public void onResult(RoomListParser roomListParser) throws Exception {
                if (roomListParser.isSuccess()) {
                    ArrayList<RoomNode> rooms = roomListParser.getRoomList();
                    String prefix = roomListParser.getPathPrefix();
                    //列表不为空
                    if(rooms.size() > 0) {
                        // The reply is handled after submission, so the view is checked again here
                        // before use.
                        if(isViewAttached()){
                            //显示请求的列表给用户选择
                            getView().showRecommend(RecommendPresenter.toInterestBeans(roomListParser.getRoomList()),prefix);
                        }
                    }
                }
            }
        }, requestCode, StreamInfo.StreamSource.CDN_HAVE, 0, 20);
        TaskRegistry.getInstance().submit(request);
    }

    public void loadHistory(){
        List<String> items = AppSettings.getInstance().getSearchHistory();
        if(isViewAttached())
            getView().showHistory(items);
    }

    public void clearHistory(){
        AppSettings.getInstance().clearSearchHistory();
    }

    public void saveHistory(String name) {
        List<String> list = AppSettings.getInstance().getSearchHistory();
        // Before each add, the stored list is cut back by calling removeSearchHistory for index 9
        // when it holds exactly 10 entries, or for every index from the last down to 9 when it
        // holds more. For example, with 12 entries indices 11, 10 and 9 are removed, leaving 9
        // before the new name is added.
        if (list.size() == 10) {
            AppSettings.getInstance().removeSearchHistory(9);
        } else if (list.size() > 10) {
            // Removing from the last index down to 9 keeps the lower indices valid while the
            // list shrinks.
            for (int i = list.size() - 1; i >= 9; i--) {
                AppSettings.getInstance().removeSearchHistory(i);
            }
        }
        AppSettings.getInstance().addSearchHistory(name);
    }

    public void removeHistory(int position){
        AppSettings.getInstance().removeSearchHistory(position);
    }
}
