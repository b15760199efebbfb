/*
 * Controller for the hot feed list: it finds the list, pull-to-refresh, progress and empty views,
 * wires adapter listeners for sharing, commenting and loading more, and shows each page that the
 * loader returns. Refreshes, retries and load-more requests go back through the owning
 * HotDynamicPage, whose loader answers by calling onDataLoaded here. It registers with TaskManager
 * when built and so also receives app-wide events in onResult, which patch the adapter for removed
 * posts, comments and likes. onInit unregisters it and drops the cached list.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.adapter.ListViewAdapter;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;

import java.util.List;

/**
 * 热门分页。控制器。控制ListView
 *
 */

public class HotDynamicListView extends BaseDynamicListView implements ResultCallback, DynamicDataLoader.LoadCallback {
    //动态列表适配器
    private ListViewAdapter adapter;
    /**
     * Token from TaskManager.register; nulled on unregister, so onInit unregisters at most once.
     */
    private String requestTag;

    //动态页下拉刷新
    private PullToRefresh pullToRefresh;
    //加载进度框
    private AnimProgressBar progressBar;
    //动态列表
    private List<IndexedValue> dynamicList;
    private ListView listView;
    private HotDynamicPage parentPage;
    //没有关注更多动态提示
    private View emptyView;
    private RoomPopper popupMenu;
    private View anchorView;
    private View rootView2;
    private CommentPopupWindow commentPopup;
    public HotDynamicListView(Context context, View rootView) {
        super(context, rootView);

        rootView2 = rootView;
        requestTag = TaskManager.getInstance().register(this);
        // Runs after rootView2 is assigned, since the popup menu is built on it.
        attachScrollListener();
    }

    public void setParentPage(HotDynamicPage page) {
        parentPage = page;
    }

    /**
     * Finds every view and sets up the listeners first, then calls the base version last, which
     * installs the scroll listener on the list found here.
     */
    protected void attachScrollListener() {
        popupMenu = new RoomPopper(rootView2);
        anchorView = findViewById(R.id.anchor);

        // Pulling hides the adapter's top margin and releasing restores it, each redrawing only
        // when the state actually changes; a completed pull reloads the first page through the
        // parent page.
        pullToRefresh = (PullToRefresh) findViewById(R.id.refresh_root);
        //下拉刷新
        pullToRefresh.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                if (parentPage != null) {
                    // HotDynamicPage.dismiss reloads the first page, and the reply arrives in
                    // onDataLoaded.
                    parentPage.dismiss();
                }
            }

            @Override
            public void onPulling() {
                if (adapter != null && !adapter.isTopMarginHidden()) {
                    adapter.setTopMarginHidden(true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRelease() {
                if (adapter != null && adapter.isTopMarginHidden()) {
                    adapter.setTopMarginHidden(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView = (ListView) findViewById(R.id.hot_dyna_listview);

        progressBar = (AnimProgressBar) findViewById(R.id.loading_progress);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are sent to login instead of retrying.
                if (AppSettings.getInstance().isVisitor()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                } else {
                    //隐藏ListView显示ProgressBar
                    listView.setVisibility(View.GONE);
                    progressBar.showLoading();
                    //重新请求网络请求
                    if (parentPage != null) {
                        parentPage.dismiss();
                    }
                }
            }
        });

        adapter = new ListViewAdapter(context, listView);
        listView.setAdapter(adapter);
        // from and count come from LoadMoreAdapter; the request is flagged as load-more so
        // onDataLoaded appends instead of replacing.
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onRequestMore(int from, int count) {
                if (parentPage != null) {
                    parentPage.loadPage(from, count, true);
                }
            }
        });

        //分享按钮
        adapter.setShareDynamicListener(new DynamicContentCommentMoreView.ShareDynamicListener() {
            @Override
            public void onShare(FeedInfo newsInfo) {
                // Each share installs a new dismiss listener, replacing the earlier one, which
                // restores full window alpha when the menu closes; the window is dimmed to 0.5
                // after the dialog is shown.
                popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CommonUtil.setWindowAlpha(context, 1.0f);
                    }
                });

                CommonUtil.showItemDialog(context, popupMenu, newsInfo, 9);
                CommonUtil.setWindowAlpha(context, 0.5f);
            }
        });

        //回复对话框
        adapter.setAddCommentListener(new DynamicContentCommentView.AddCommentListener() {
            @Override
            public void onAddComment(final DynamicContentCommentView commentView, FeedInfo newsInfo) {
                // The popup is created once with the first item and then reused, so every tap
                // resets its item and callback before it is shown.
                if (commentPopup == null) {
                    commentPopup = new CommentPopupWindow(context, anchorView, newsInfo);
                }
                commentPopup.setUserNews(newsInfo);
                commentPopup.setCommentCallBack(new AddCommentView.CommentListener() {
                    @Override
                    public void onCommentSuccess(VideoInfo2 commentInfo) {
                        // The returned comment is passed to the row that opened the popup; a
                        // rejected comment opens the popup's existing-comment dialog for that same
                        // row.
                        commentView.updateComment(commentInfo, false);
                        commentPopup.dismiss();

                        //统计回复
                        StatRemark.insertPage(context, "196", "19609");
                    }

                    @Override
                    public void onCommentRejected(VideoInfo2 commentDto) {
                        commentPopup.showCommentExistDialog(commentDto, commentView);
                    }
                });
                commentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        //没有数据显示emptyview
        emptyView = findViewById(R.id.no_attention_data);
        // Must stay last, because the base method reads getListView, which returns listView only
        // after it is found above.
        super.attachScrollListener();
    }

    //控制器显示相关
    private void showContent() {
        // Runs for every result, so the progress bar and empty view are cleared before the result
        // code is checked.
        progressBar.hideAll();
        listView.setVisibility(View.VISIBLE);
        pullToRefresh.finishRefresh(context.getString(R.string.last_update, ""));
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows a retry view in place of the list; the retry click handler above re-requests through
     * the parent page.
     */
    public void showLoadFailed() {
        progressBar.setRetryView(R.string.kk_load_failed);
        listView.setVisibility(View.GONE);
        pullToRefresh.finishRefresh(context.getString(R.string.last_update, ""));
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public android.widget.ListView getListView() {
        return listView;
    }

    @Override
    protected void onInit() {
        super.onInit();

        // Dismissing the popup and unregistering stop UI work and event delivery; the nulled token
        // keeps a second onInit from unregistering again.
        if (commentPopup != null && commentPopup.isShowing()) {
            commentPopup.dismiss();
        }
        if (requestTag != null) {
            TaskManager.getInstance().unregister(requestTag);
            requestTag = null;
        }

        dynamicList = null;
    }

    /**
     * Events are told apart by getStatus, and most branches check the payload type and a non-null
     * adapter before changing the adapter.
     */
    @Override
    public void onResult(BaseParser event) {
        //更新列表
        if (event.getStatus() == 20006003) {
            // A removal is applied only when a list is cached and non-empty and the code is 0; the
            // id is read from the "newsId" extra as a Long.
            if (!(dynamicList == null || dynamicList.size() == 0 || event.getCode() != 0)) {
                long newsId = ((Long) event.getExtra("newsId")).longValue();
                if (adapter != null)
                    adapter.removeDynamic(newsId);
            }
            //所有需要更新回复内容的地方，保存回复成功后，都会发出该消息
        } else if (event.getStatus() == -65518) {
                if (event instanceof ParseResult) {
                    KeyedItem2 keyedItem2 = (KeyedItem2) ((ParseResult) event).getData();
                    if (keyedItem2 != null && adapter != null) {
                        adapter.updateCommentLike(keyedItem2);
                    }
                }
        } else if (event.getStatus() == -65519) {
                if (event instanceof ParseResult) {
                    KeyedItem2 keyedItem2 = (KeyedItem2) ((ParseResult) event).getData();
                    if (keyedItem2 != null && adapter != null) {
                        adapter.addComment(keyedItem2);
                    }
                }
        } else if (event.getStatus() == -65516) {
            // Calls collectCommentItems on the adapter and resets scrollPosition to 0, so the next
            // onHide doesn't scroll back to an earlier row.
            adapter.collectCommentItems();
            scrollPosition = 0;
        } else if (event.getStatus() == 20006006) {
            // Only a result with code 0 and a VideoInfo2 under "NewsComment" removes that comment.
            if (event.getCode() == 0 && event.getExtra("NewsComment") instanceof VideoInfo2) {
                VideoInfo2 commentInfo = (VideoInfo2) event.getExtra("NewsComment");
                if (commentInfo != null && adapter != null) {
                    adapter.removeComment(commentInfo);
                }
            }
        } else if (event.getStatus() == -65481) {
                if (event instanceof ParseResult) {
                    KeyedItem2 keyedItem2 = (KeyedItem2) ((ParseResult) event).getData();
                    if (keyedItem2 != null && adapter != null) {
                        adapter.updateCommentLike(keyedItem2);
                    }
                }
        } else if (event.getStatus() == 20006026) {
                // Like and unlike both need a successful IdHolder event and use its id.
                if (event.isSuccess() && event instanceof IdHolder) {
                    if (adapter != null) {
                        adapter.likeDynamic(((IdHolder) event).id);
                    }
                }
        } else if (event.getStatus() == 20006027) {
            if (event.isSuccess() && event instanceof IdHolder) {
                if (adapter != null) {
                    adapter.unlikeDynamic(((IdHolder) event).id);
                }
            }
        }
    }

    @Override
    public void onDataLoaded(long rc, int total, List<IndexedValue> list, boolean isLoadMore, boolean isLastPage) {
        DebugLog.info("YYY", "rc = " + rc + ",total = " + total + ", dynamicLists = " + list + ",isLoadMore = " + isLoadMore + ", isLastPage = " + isLastPage);

        showContent();
        // The cached list is replaced on every refresh, even with null, but on load-more only when
        // the page has items; for example, a refresh with 10 items caches them, and a later empty
        // load-more leaves those 10 in place.
        if (!isLoadMore || (list != null && list.size() > 0)) {
            dynamicList = list;
        }
        // On load-more the last page goes through appendData and any other page through
        // appendItems, each given the page list as received.
        if (isLoadMore) {
            //加载更多
            if (isLastPage) {
                //最后一页
                adapter.appendData(list);
            } else {
                adapter.appendItems(list);
            }
        } else {//刷新
            // An empty refresh is split by code: 0 shows the empty view, 30001005 and 30001007
            // open the relogin dialog with the invalid-token message, and any other code shows the
            // retry view.
            if (list == null || list.size() == 0) {
                if (rc == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else if (rc == 30001005 || rc == 30001007) {
                    CommonUtil.showReloginDialog(context, context.getString(R.string.app_name), context.getString(R.string.kk_error_http_invalid_token), false);
                } else {
                    showLoadFailed();
                }
            } else {
                // A non-empty refresh with a nonzero code leaves the adapter unchanged.
                if (rc == 0) {
                    // On the last page the adapter's comment items are collected and the list
                    // appended; otherwise setItems replaces the contents, with
                    // LoadMoreAdapter.maxCount and 10 as its extra arguments.
                    if (isLastPage) {
                        adapter.collectCommentItems();
                        adapter.appendData(dynamicList);
                    } else {
                        adapter.setItems(dynamicList, LoadMoreAdapter.maxCount, 10);
                    }
                }
            }
        }
    }
}
