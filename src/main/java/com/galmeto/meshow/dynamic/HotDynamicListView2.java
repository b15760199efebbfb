/*
 * Controls the hot-dynamics list screen: it finds its views, gives the list a DynamicTopAdapter,
 * and wires pull, retry, load-more, header, share and comment actions either to that adapter or
 * back to the owning HotDynamicPageView. Model results arrive through the HotDynamicListener
 * methods and replace or extend the adapter items. Network results delivered through the
 * TaskManager registration are sorted by status code in onResult and patched into the adapter.
 * Refresh, retry, load-more and label requests reach the model only after setPage. onInit closes
 * the comment popup, drops the registration and clears the held items.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.adapter.DynamicTopAdapter;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.galmeto.meshow.widget.CommentaryFlowNoAddLayout;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;

import java.util.List;

/**
 *
 * @see HotDynamicPageView
 */
public class HotDynamicListView2 extends BaseDynamicListView implements ResultCallback<BaseParser>, HotDynamicModel.HotDynamicListener {
    private PullToRefresh refreshLayout;
    private AnimProgressBar loadingProgress;
    private ListView hotListView;
    private DynamicTopAdapter adapter;
    private ImageView maskView;
    /**
     * Last list handed in by onDynamicsLoaded or onTopicsLoaded; after a page load it holds only
     * that page.
     */
    private List<IndexedValue> dynamics;
    private CommentPopupWindow commentPopup;
    private View anchorView;
    private RoomPopper popupWindow;
    private View rootView3;
    /**
     * Key from TaskManager.register, kept so that onInit can unregister once and then null it.
     */
    private String registrationKey;
    /**
     * The most recent labels layout handed over by the adapter header; onContentLabelsLoaded fills
     * only this one.
     */
    private CommentaryFlowNoAddLayout contentLabelsLayout;
    private HotDynamicPageView page;

    @Override
    public ListView getListView() {
        return hotListView;
    }


    public HotDynamicListView2(Context context, View container) {
        super(context, container);
        // rootView3 must be set before attachScrollListener, which builds the RoomPopper on it.
        rootView3 = container;
        registrationKey = TaskManager.getInstance().register(this);
        // Called here explicitly, so every view lookup and listener hookup below runs during
        // construction.
        attachScrollListener();
    }

    /**
     * Until this is set, refresh, retry, load-more and label requests are dropped without effect.
     */
    public void setPage(HotDynamicPageView page) { this.page = page; }

    @Override
    protected void attachScrollListener() {
        popupWindow = new RoomPopper(rootView3);
        anchorView = findViewById(R.id.anchor);
        refreshLayout = (PullToRefresh) findViewById(R.id.refresh_root);
        // Pull-to-refresh routes to page.dismiss, which starts a fresh hot-dynamics load.
        refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                if (page != null) {
                    page.dismiss();
                }
            }

            @Override
            public void onPulling() {
                // Hides the adapter's top margin while pulling and restores it on release; the
                // state check keeps repeated pull events from rebuilding the list each time.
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
        hotListView = (ListView) findViewById(R.id.hot_dyna_listview);
        loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the list and shows the spinner before asking the page for a reload,
                // so the spinner stays until a result calls showContent or showError.
                hotListView.setVisibility(View.GONE);
                loadingProgress.showLoading();
                if (page != null) {
                    page.dismiss();
                }
            }
        });

        adapter = new DynamicTopAdapter(context, hotListView);
        hotListView.setAdapter(adapter);
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onRequestMore(int page, int pageSize) {
                // The qualified field is needed because the parameter named page shadows it.
                if (HotDynamicListView2.this.page != null)
                    HotDynamicListView2.this.page.loadPage(page, pageSize);
            }
        });
        adapter.setOnHeaderClickListener(new DynamicTopAdapter.OnHeaderClickListener() {
            @Override
            public void onTopicClick(ActivityInfo topic, int position) {
                Intent intent = new Intent(context, TopicActivity.class);
                intent.putExtra("key_data", topic);
                context.startActivity(intent);
                StatRemark.insertPage(context, "195", "19501");
            }

            @Override
            public void onRefreshComments(CommentaryFlowNoAddLayout flow) {
                // The layout is stored before the request so that the asynchronous answer knows
                // where to put its labels.
                contentLabelsLayout = flow;
                if (page != null) {
                    page.loadContentLabels();
                }
            }

            @Override
            public void onTopicMoreClick() {
                Intent intent = new Intent(context, HotTopicListActivity.class);
                context.startActivity(intent);
                StatRemark.insertPage(context, "195", "19502");
            }
        });
        adapter.setShareDynamicListener(new DynamicContentCommentMoreView.ShareDynamicListener() {
            @Override
            public void onShare(final FeedInfo newsInfo) {
                // The dismiss listener is set before dimming, so closing the popup puts the window
                // alpha back to 1.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CommonUtil.setWindowAlpha(context,1f);
                    }
                });
                CommonUtil.showItemDialog(context,popupWindow,newsInfo,9);
                CommonUtil.setWindowAlpha(context,0.5f);
            }
        });
        adapter.setAddCommentListener(new DynamicContentCommentView.AddCommentListener() {
            @Override
            public void onAddComment(final DynamicContentCommentView commentsView, final FeedInfo info) {
                // Special device models get a detail dialog instead of the bottom comment popup.
                if(DeviceUtils.isSpecialModel()){
                    final DynamicDetailDialog detailDialog = new DynamicDetailDialog(context);
                    detailDialog.createDialog(info).show2();
                }else{
                    // One popup is built on first use with the first item; setUserNews then points
                    // it at the current item each time.
                    if(commentPopup==null){
                        commentPopup = new CommentPopupWindow(context, anchorView, info);
                    }
                    commentPopup.setUserNews(info);
                    // The callback is replaced on every open so that success and rejection act on
                    // the comments view that was tapped.
                    commentPopup.setCommentCallBack(new AddCommentView.CommentListener() {
                        @Override
                        public void onCommentSuccess(VideoInfo2 videoInfo) {
                            // On success the new comment goes into the tapped view, the popup
                            // closes and a stat event is recorded.
                            commentsView.updateComment(videoInfo,false);
                            commentPopup.dismiss();
                            StatRemark.insertPage(context, "195", "19512");
                        }

                        @Override
                        public void onCommentRejected(VideoInfo2 repeatedComment) {
                            commentPopup.showCommentExistDialog(repeatedComment, commentsView);
                        }
                    });
                    commentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        maskView = new ImageView(context);
        maskView.setBackgroundColor(context.getResources().getColor(R.color.kk_black_50));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(lp);
        super.attachScrollListener();
    }

    /**
     * Hides both the loading and the retry state, shows the list and ends any running
     * pull-to-refresh.
     */
    private void showContent() {
        loadingProgress.hideAll();
        hotListView.setVisibility(View.VISIBLE);
        refreshLayout.finishRefresh(context.getString(R.string.last_update,""));
    }

    /**
     * The retry view replaces the list; ending the refresh here keeps the pull header from staying
     * open after a failure.
     */
    public void showError() {
        loadingProgress.setRetryView(R.string.kk_load_failed);
        hotListView.setVisibility(View.GONE);
        refreshLayout.finishRefresh(context.getString(R.string.last_update,""));
    }

    @Override
    public void onDynamicsLoaded(int refreshedFrom, List<IndexedValue> dynamics) {
        // A null list goes through showContent and then showError, ending with the list hidden and
        // the retry view shown.
        showContent();
        if (dynamics != null) {
            this.dynamics = dynamics;
            // refreshedFrom is LoadMoreAdapter.maxCount after a successful hot load and is passed
            // on with the adapter's own initial offset.
            adapter.setItems(this.dynamics, refreshedFrom, adapter.getInitialOffset());
        } else {
            showError();
        }
    }

    @Override
    public void onContentLabelsLoaded(List<VideoInfo2> labels) {
        if (contentLabelsLayout != null) {
            contentLabelsLayout.setContentLabels(labels);
        }
    }

    @Override
    public void onTopicsLoaded(List<IndexedValue> dynamics) {
        showContent();
        // A page result replaces the held list with just that page. A null result from a failed
        // page request hides the whole list behind the retry view.
        this.dynamics = dynamics;
        if (this.dynamics == null) {
            showError();
        } else {
            // Successful pages are appended to what the adapter already shows.
            adapter.appendItems(this.dynamics);
        }
    }

    @Override
    public void onFollowed(long feedId) {
        adapter.onCommentAttention(feedId);
    }

    @Override
    public void onUnfollowed(long feedId) {
        adapter.onCommentUnattention(feedId);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // A comment popup that is still showing is closed before the held state is cleared.
        if(commentPopup!=null && commentPopup.isShowing()){
            commentPopup.dismiss();
        }
        // The null check makes a second onInit skip unregistering.
        if (registrationKey != null) {
            TaskManager.getInstance().unregister(registrationKey);
            registrationKey = null;
        }
        dynamics = null;
    }

    @Override
    public void onResult(BaseParser parser) {
        // Each branch checks its own success signal (getCode, isSuccess or non-null data) and a
        // non-null adapter before changing one item in place; other statuses are ignored.
        if (parser.getStatus() == 20006003) {
            if (parser.getCode() == 0) {
                // The extra must hold a Long; the cast and unboxing fail otherwise.
                long newsId = (Long) parser.getExtra("newsId");
                if (adapter != null) {
                    adapter.removeDynamic(newsId);
                }
            }
        } else if (parser.getStatus() == -65518) {
            // Statuses -65518 and -65481 both update a comment's like state from the KeyedItem2
            // carried by a ParseResult; the instanceof check guards the cast.
            if (parser instanceof ParseResult) {
                KeyedItem2 commentItem = (KeyedItem2) ((ParseResult) parser).getData();
                if (commentItem != null && adapter != null) {
                    adapter.updateCommentLike(commentItem);

                }
            }
        } else if (parser.getStatus() == -65519) {
            // Status -65519 adds the carried KeyedItem2 as a new comment.
            if (parser instanceof ParseResult) {
                KeyedItem2 commentItem = (KeyedItem2) ((ParseResult) parser).getData();
                if (commentItem != null && adapter != null) {
                    adapter.addComment(commentItem);
                }
            }
        } else if (parser.getStatus() == 20006006) { //删除单条评论
            if (parser.getCode() == 0) {
                // instanceof also rejects a null extra, so the null check that follows always
                // passes.
                if (parser.getExtra("NewsComment") instanceof VideoInfo2) {
                    VideoInfo2 commentItem = (VideoInfo2) parser.getExtra("NewsComment");
                    if (commentItem != null && adapter != null) {
                        adapter.removeComment(commentItem);
                    }
                }
            }

        }else if (parser.getStatus() == 10003001) { //关注
            if (parser.isSuccess() && parser instanceof FollowFansParser) {
                // A successful follow shows a toast and reuses onFollowed; an unfollow updates the
                // adapter without a toast.
                CommonUtil.showShortToastById(context, R.string.kk_follow_success);
                onFollowed(((FollowFansParser) parser).getFollowId());
            }
        }else if (parser.getStatus() == 10003002) { //取消关注
            if (parser.isSuccess() && parser instanceof UnfollowParser) {
                onUnfollowed(((UnfollowParser) parser).getFollowId());
            }
        }else if (parser.getStatus() == -65481) {
            if (parser instanceof ParseResult) {
                KeyedItem2 commentItem = (KeyedItem2) ((ParseResult) parser).getData();
                if (commentItem != null && adapter != null) {
                    adapter.updateCommentLike(commentItem);
                }
            }

        } else if (parser.getStatus() == 20006026) {
            // The dynamic id comes from the IdHolder; 20006026 marks that dynamic liked in the
            // adapter and 20006027 unliked.
            if (parser.isSuccess() && parser instanceof IdHolder) {
                long dynamicId = ((IdHolder) parser).id;
                if (adapter != null) {
                    adapter.likeDynamic(dynamicId);
                }
            }
        } else  if (parser.getStatus() == 20006027) {
            if (parser.isSuccess() && parser instanceof IdHolder) {
                long dynamicId = ((IdHolder) parser).id;
                if (adapter != null) {
                    adapter.unlikeDynamic(dynamicId);
                }
            }
        }
    }

    /**
     * Nothing happens here; HotDynamicPageView's own listener stamps the refresh time and does not
     * forward it.
     */
    @Override
    public void onRefreshTimeUpdated() {

    }
}
