/*
 * Shows a channel's room list in a pinned-section list through a HomeListAdapter and forwards
 * paging and section requests to the presenter. After the view is initialized, createPresenter
 * builds the adapter and starts the first load. Results come back through showData, appendData and
 * showTopicBanner. Every one of these callbacks checks adapter for null first, so a result that
 * arrives before createPresenter has run is dropped.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.main.homeFrag.BaseHomeFragment;
import com.galmeto.meshow.main.homeFrag.adapter.HomeListAdapter;
import com.galmeto.meshow.main.homeFrag.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface;
import com.galmeto.meshow.struct.TitleTopicBean;
import com.galmeto.meshow.util.widget.PinnedSectionListView;

import java.util.ArrayList;

public class ChannelBaseFragment<T extends ChannelInterface.IModel> extends BaseHomeFragment<T> implements ChannelInterface.ChannelView {

    private PinnedSectionListView listView;
    private HomeListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.kk_home_551_channel, null);
    }

    @Override
    public void onViewInitialized(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewInitialized(contentView, savedInstanceState);
        createPresenter();
    }

    @Override
    public void onDataLoaded(boolean append) {
        // Clears the adapter's state before the base class handles the result; this is skipped
        // while no adapter exists yet.
        if (adapter != null) {
            adapter.reset();
        }
        super.onDataLoaded(append);
    }

    @Override
    public void onRefreshStateChanged(boolean refreshing) {
        super.onRefreshStateChanged(refreshing);
        if (adapter != null) {
            adapter.finishLoad(refreshing);
        }
    }

    public void createPresenter() {
        // This must run after the content view exists, because findChildView looks the list up
        // inside it, and the layout must declare the pinned-section list type for the cast to
        // work.
        listView = (PinnedSectionListView) findChildView(R.id.channel_list_view);
        adapter = new HomeListAdapter(getContext());
        adapter.setListType(channel);
        listView.setAdapter(adapter);
        bindScrollListener(listView);
        adapter.setClickListener(bannerClickListener);
        adapter.setListener(itemClickListener);
        // The adapter reports which page it wants next, and that page is requested in append mode
        // so its rows are added to the current list.
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                requestPage(true, nextPage);
            }
        });

        // The first, non-refresh load starts only after the adapter is attached, so the
        // presenter's answers have somewhere to go.
        loadData(false);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected void loadData(boolean refresh) {
        if (!refresh) {
            showLoading();
        }
        // The section call gets the inverse of refresh, so it receives true on the initial load
        // and false on a refresh; the room list always restarts at page 0 without appending.
        requestChannels(!refresh);
        requestPage(false, 0);
    }

    private void requestPage(boolean append, int index) {
        getPresenter().loadChannelList(channel, cdnInfo, append, index);
    }

    protected void requestChannels(boolean append) {
        getPresenter().loadSection(channel, append);
    }

    /**
     * The adapter gets the accumulated list, the newest page on its own and the total;
     * refreshComplete runs even when there is no adapter, so the refresh indicator still stops.
     */
    public void showData(int total, ArrayList<RoomNode> datas, ArrayList<RoomNode> pageData) {
        if (adapter != null) {
            adapter.appendRoomList(total, datas, pageData);
        }
        refreshComplete();
    }

    public void appendData(ArrayList<AdInfo> AdInfos) {
        if (adapter != null) {
            adapter.appendAdData(AdInfos);
        }
    }

    public void showNoData() {

    }

    public void showTopicBanner(TitleTopicBean topicBean) {
        // A topic banner is added only when it holds at least one news item.
        if (adapter != null && topicBean != null && topicBean.getNewsList().size() > 0) {
            adapter.appendTopic(topicBean);
        }
    }
}
