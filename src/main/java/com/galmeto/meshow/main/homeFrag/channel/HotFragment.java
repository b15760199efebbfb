/*
 * Shows the hot room list together with banners and weekly gift-rank entries, through
 * HomeListAdapter2 and HotModel. Once the view is initialized, initListView attaches the adapter
 * and calls loadData, which submits requests for the first room page, the banners and the topics.
 * Those answers arrive in showData, appendData and showTopics. onDataLoaded and
 * onRefreshStateChanged update the adapter's load state, and onDestroy drops any pending handler
 * work.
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
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.meshow.main.homeFrag.BaseHomeFragment;
import com.galmeto.meshow.main.homeFrag.adapter.HomeListAdapter2;
import com.galmeto.meshow.main.homeFrag.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.homeFrag.i.HotInterface;
import com.galmeto.meshow.main.homeFrag.m.HotModel;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends BaseHomeFragment<HotModel> implements HotInterface.HotView {

    private ListView listView;
    private HomeListAdapter2 adapter;

    public static BaseHomeFragment newInstance4(int chanel) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_chanel", chanel);
        HotFragment hotFragment = new HotFragment();
        hotFragment.channel = chanel;
        hotFragment.setArguments(bundle);
        return hotFragment;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.kk_home_551_hot, null);
    }

    @Override
    public void onViewInitialized(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewInitialized(contentView, savedInstanceState);
        initListView();
    }

    private void initListView() {
        listView = (ListView) findChildView(R.id.hot_list_view);
        adapter = new HomeListAdapter2(getContext(), listView);
        adapter.setClickListener(bannerClickListener);
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                // Next pages are requested through loadHot with append set, not through
                // loadHotPage, which loads the first page.
                getPresenter().loadHot(true, nextPage);
            }
        });
        adapter.setListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        bindScrollListener(listView);
        // This runs last so that every listener is in place before any answer arrives.
        loadData(false);
    }

    @Override
    public ListView getListView() {
        return listView;
    }


    public void createPresenter() {

    }

    @Override
    public void loadData(boolean refresh) {
        if (!refresh) {
            showLoading();
        }
        // In HotModel the third argument picks the stream source: the initial load asks with
        // CDN_HAVE and passes true to loadBanners, while a refresh asks with API and passes false.
        if (refresh) {
            getPresenter().loadHotPage(false, 0, false);
            getPresenter().loadBanners(false);
        } else {
            getPresenter().loadHotPage(false, 0, true);
            getPresenter().loadBanners(true);
        }
        // Topics are requested on both paths.
        getPresenter().loadTopics();
    }

    public void showData(int total, ArrayList<RoomNode> datas, ArrayList<RoomNode> pageDatas) {
        // adapter is used without a null check, so this may only be called after initListView. The
        // total, the full list, the fixed 4 and the newest page are handed over unchanged.
        adapter.setRoomListWithRows(total, datas, 4, pageDatas);
        refreshComplete();
    }

    public void showNoData() {

    }

    public void appendData(ArrayList<AdInfo> AdInfos) {
        adapter.appendAdData(AdInfos);
        // Banner and topic answers also end the loading state, as the room page answer does in
        // HotModel.
        hideLoadingState();
    }

    public void showTopics(int total, List<GiftRankInfo> weeklyStarList) {
        adapter.setWeekStars(total, weeklyStarList);
        hideLoadingState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message on the main handler so that none of them runs
        // after the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataLoaded(boolean append) {
        if (adapter != null) {
            adapter.reset();
        }
        super.onDataLoaded(append);
    }

    @Override
    public void onRefreshStateChanged(boolean refreshing) {
        // Here the adapter's load state is finished before the base class sees the change, the
        // reverse of the order in ChannelBaseFragment.
        if (adapter != null) {
            adapter.finishLoad(refreshing);
        }
        super.onRefreshStateChanged(refreshing);

    }
}
