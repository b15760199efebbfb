/*
 * Presenter for the recommend view. Its main use here is the static toInterestBeans, which turns
 * room list entries into the beans the search adapters bind. SearchPresenter calls it when
 * recommended rooms arrive. detachView releases the view through the base class and drops the
 * stored context.
 */
package com.galmeto.meshow.main.search.presenter;

import android.content.Context;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.main.search.SearchBaseView;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

/**
 * 推荐页面的presenter
 */

public class RecommendPresenter extends BasePresenter<SearchBaseView> {

    private Context context13;

    @Override
    public void setView(SearchBaseView searchBaseView) {
        super.setView(searchBaseView);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (context13 != null) {
            context13 = null;
        }
    }

    /**
     * RoomNode转 SearchInterestBean
     */
    public static ArrayList<SearchInterestBean> toInterestBeans(ArrayList<RoomNode> rooms) {
        // Builds one new bean per room, in list order; rooms must not be null, and an empty list
        // gives an empty result. playState becomes liveType, which the adapters use to choose the
        // live, last-played or hidden state. sex becomes gender, which picks the default avatar.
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
