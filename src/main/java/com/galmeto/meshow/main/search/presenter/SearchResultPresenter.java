/*
 * Runs keyword searches for the result page. searchByKeyword submits a paged request with the
 * stored context and a fixed page size. Its callback converts the returned rooms to
 * SearchInterestBeans and hands them, with the total record count, to the attached view, or hands
 * the view an error message on failure. detachView drops both the view and the context.
 */
package com.galmeto.meshow.main.search.presenter;

import android.content.Context;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.main.search.SearchResultCallback;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.sns.request.SnsStringIntRequest;

import java.util.ArrayList;

/**
 * 搜索结果页面的presenter
 */

public class SearchResultPresenter extends BasePresenter<SearchResultCallback> {

    private Context context12;

    /**
     * Sent with every request as the number of rooms per page.
     */
    private int pageSize = 20;

    public SearchResultPresenter(Context context) {
        this.context12 = context;
    }

    @Override
    public void setView(SearchResultCallback resultCallback) {
        super.setView(resultCallback);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (context12 != null) {
            context12 = null;
        }
    }

    /**
     * 搜索
     * @param keyword 关键词
     * @param pageNumber 页码
     */
    public void searchByKeyword(String keyword,int pageNumber) {
        // The callback runs after submission, so both the success and the failure branch check
        // that the view is still attached.
        SnsStringIntRequest request = new SnsStringIntRequest(context12,new ResultCallback<RoomListParser>() {

            @Override
            public void onResult(RoomListParser roomListParser) {
                if (roomListParser.isSuccess()) {
                    if(isViewAttached()){
                        getView().showResults(toSearchBeans(roomListParser.getRoomList()),roomListParser.getRecordCount());
                    }
                } else {
                    if (isViewAttached()) {
                        getView().showError(ErrorMessages.getErrorMessage(roomListParser.getCode()));
                    }
                }
            }
        }, keyword, pageNumber, pageSize);
        TaskRegistry.getInstance().submit(request);

        // The keyword is recorded for statistics right after submission, whatever the search later
        // returns.
        StatRemark.insertKeyRemark("45", "4503", keyword);
    }

    /**
     * Copies the same fields as RecommendPresenter.toInterestBeans, one bean per room in order.
     * The liveType, actorTag, gender and roomThumb_small set here decide the row state, level
     * icon, default avatar and thumbnail in the adapters.
     */
    private ArrayList<SearchInterestBean> toSearchBeans(ArrayList<RoomNode> rooms) {
        ArrayList<SearchInterestBean> beans = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            SearchInterestBean bean = new SearchInterestBean();
            RoomNode room = rooms.get(i);
            bean.nickname = room.roomName;
            bean.liveType = room.playState;
            bean.actorLevel = room.actorLevel;
            bean.richLevel = room.richLevel;
            bean.onlineCount = room.curMembers;
            bean.portrait_path_48 = room.avatar;
            bean.lastTime = room.liveEndTime;
            bean.roomSource = room.roomSource;
            bean.screenType = room.streamType;
            bean.setRoomId(room.roomId);
            bean.fansCount = room.fansMembers;
            bean.userId = room.userId;
            bean.gender = room.sex;
            bean.actorTag = room.actorTag;
            bean.roomThumb_small = room.roomThumbSmall;
            beans.add(bean);
        }
        return beans;
    }
}
