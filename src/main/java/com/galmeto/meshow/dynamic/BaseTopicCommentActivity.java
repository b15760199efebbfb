/*
 * Abstract base activity for a pull-to-refresh list of topic sections and their comments, where
 * subclasses supply the layout, adapter, item listener and the comment loading itself. onCreate
 * inflates the layout, registers the activity with TaskManager, then wires refresh, retry, share,
 * load-more and add-comment callbacks onto the adapter, and each of these leads back into
 * loadComments. Subclasses report fetched data through setComments or setCommentsAndCheck, which
 * choose between the list, a retry view and a hidden spinner. Results delivered to onResult patch
 * the adapter in place, and onDestroy releases the registration with the key saved in onCreate.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.dynamic.adapter.TopicSectionAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;

import java.util.List;

public abstract class BaseTopicCommentActivity extends BaseActivity implements ResultCallback {

  protected TopicSectionAdapter adapter;
  protected ListView commentList;
  protected PullToRefresh refreshLayout;
  /**
   * Passed as the first argument of loadComments on first-page, refresh and load-more requests;
   * nothing in this class changes it from 0.
   */
  protected int pageIndex = 0;
  /**
   * Created on the first add-comment tap and reused afterward; each tap replaces its feed item and
   * callback.
   */
  private CommentPopupWindow commentPopup;
  protected AnimProgressBar loadingProgress;
  /**
   * Anchored to the comment list and reused for every share dialog.
   */
  private RoomPopper popupHelper;
  /**
   * Key returned by TaskManager.register; onDestroy uses it to unregister once and then clears it.
   */
  private String callbackKey;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    // Registering before initViews means onResult is already active before any load can be started
    // from the views.
    callbackKey = TaskManager.getInstance().register(this);
    initViews();
  }

  protected abstract int getLayoutId();

  protected void setTitle(String title) {
    initTitleBar(title);
  }

  /**
   * Views are looked up by id in the subclass layout, so it must contain refresh_root, list_view
   * and loading_progress, plus title_bar for the comment popup; the adapter gets its listeners
   * before it is attached to the list.
   */
  protected void initViews() {
    refreshLayout = (PullToRefresh) findViewById(R.id.refresh_root);
    refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
      @Override
      public void onRefresh() {
        // A pull-down always reloads from offset 0 as a non-append request.
        loadFirstPage();
      }

      @Override
      public void onPulling() {

      }

      @Override
      public void onRelease() {

      }
    });

    commentList = (ListView) findViewById(R.id.list_view);
    popupHelper = new RoomPopper(commentList);
    adapter = createAdapter();
    adapter.setShareDynamicListener(new DynamicContentCommentMoreView.ShareDynamicListener() {
      @Override
      public void onShare(FeedInfo dynamic) {
        //分享弹出框
        popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            CommonUtil.setWindowAlpha(BaseTopicCommentActivity.this, 1.0f);
          }
        });
        CommonUtil.showItemDialog(BaseTopicCommentActivity.this, popupHelper,
            dynamic, 9);
        CommonUtil.setWindowAlpha(BaseTopicCommentActivity.this, 0.5f);
      }
    });
    if (adapter != null) {
      adapter.setCommentListener(createItemListener());
      adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onRequestMore(int fromIndex, int newsId) {
          // The adapter's two values are forwarded unchanged as from and count, with pageIndex as
          // the first argument and loadMore true.
          loadComments(pageIndex, fromIndex, newsId, true);
        }
      });
      adapter.setAddCommentListener(new DynamicContentCommentView.AddCommentListener() {
        public void onAddComment(final DynamicContentCommentView view, final FeedInfo usernews) {
          // The anchor view and first feed item are fixed at creation; later taps only swap the
          // feed item through setUserNews.
          if (commentPopup == null) {
            commentPopup = new CommentPopupWindow(BaseTopicCommentActivity.this, findViewById(R.id.title_bar), usernews);
          }
          commentPopup.setUserNews(usernews);
          // The callback is replaced on every tap so success and rejection act on the row view
          // that was just tapped, not an earlier one.
          commentPopup.setCommentCallBack(new AddCommentView.CommentListener() {
            public void onCommentSuccess(VideoInfo2 comment) {
              // On success the new comment goes into the tapped row, the popup closes and a
              // statistics event is recorded.
              view.updateComment(comment, false);
              commentPopup.dismiss();
              StatRemark.insertPage(BaseTopicCommentActivity.this, "198", "19811");
            }

            @Override
            public void onCommentRejected(VideoInfo2 localComment) {
              commentPopup.showCommentExistDialog(localComment, view);
            }
          });
          // Shown at the bottom of the window; the list view only provides the window token.
          commentPopup.showAtLocation(commentList, Gravity.BOTTOM, 0, 0);
        }
      });
    }
    commentList.setAdapter(adapter);

    loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
    loadingProgress.setRetryClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Retry starts a first-page load and hides the list behind the loading animation until the
        // result handlers choose content or retry again.
        loadFirstPage();
        commentList.setVisibility(View.GONE);
        loadingProgress.showLoading();
      }
    });
  }

  protected abstract TopicSectionAdapter createAdapter();

  protected abstract TopicSectionAdapter.SectionClickListener createItemListener();

  /**
   * from is the start offset and count the page size, as loadFirstPage passes 0 and 10; loadMore
   * marks an append.
   */
  protected abstract void loadComments(int topicId, int from, int count, boolean loadMore);

  /**
   * Requests the first ten entries from offset 0 as a non-append load; used by pull-to-refresh and
   * the retry button.
   */
  protected void loadFirstPage() {
    loadComments(pageIndex, 0, 10, false);
  }

  /**
   * Items always go through adapter.appendItems. View state changes only for a non-append load:
   * null comments show the retry view, or with showRetry false just reveal the list, while a
   * non-null list, even an empty one, shows content.
   */
  protected void setComments(final List<IndexedValue> comments, final boolean append, boolean showRetry) {
    if (adapter != null) {
      adapter.appendItems(comments);
    }
    if (!append) {
      if (comments == null) {
        showLoadState(showRetry);
      } else {
        showContent();
      }
    }
  }

  /**
   * Same as setComments with showRetry true, so a null first-page result shows the retry view.
   */
  protected void setCommentsAndCheck(final List<IndexedValue> comments, final boolean append) {
    setComments(comments, append, true);
  }

  protected void showContent() {
    loadingProgress.hideAll();
    commentList.setVisibility(View.VISIBLE);
    refreshLayout.finishRefresh("");
  }

  /**
   * Either branch finishes the refresh header so the pull gesture ends.
   */
  protected void showLoadState(boolean showRetry) {
    if (showRetry) {
      loadingProgress.setRetryView(R.string.kk_load_failed);
      commentList.setVisibility(View.GONE);
    } else {
      commentList.setVisibility(View.VISIBLE);
      loadingProgress.hideAll();
    }
    refreshLayout.finishRefresh("");
  }


  @Override
  protected BaseActivityCallback initCallback() {
    return new VideoPickHandler(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The null check and reset make a repeated onDestroy unregister only once.
    if (callbackKey != null) {
      TaskManager.getInstance().unregister(callbackKey);
      callbackKey = null;
    }
  }

  /**
   * Dispatches on result status; each branch acts only when the status, outcome and parser type
   * all match, otherwise the adapter is left untouched, and unlisted statuses are ignored.
   */
  @Override
  public void onResult(BaseParser result) {
    if (result.getStatus() == 20006003) {
      if (result.getCode() == 0) {
        // Only a zero code reaches this point; the id of the dynamic to remove comes from the
        // newsId extra as a boxed Long.
        long newsId = ((Long) result.getExtra("newsId")).longValue();
        if (adapter != null) {
          adapter.removeDynamic(newsId);
        }
      }
    } else if (result.getStatus() == -65518) {
      if (result instanceof ParseResult) {
        // The ParseResult payload is cast to KeyedItem2 and used to update that comment's like
        // state.
        KeyedItem2 addCommentResult = (KeyedItem2) ((ParseResult) result).getData();
        if (addCommentResult != null && adapter != null) {
          adapter.updateCommentLike(addCommentResult);
        }
      }
    } else if (result.getStatus() == -65519) {
      if (result instanceof ParseResult) {
        KeyedItem2 replyCommentResult = (KeyedItem2) ((ParseResult) result).getData();
        if (replyCommentResult != null && adapter != null) {
          adapter.addComment(replyCommentResult);
        }
      }
    } else if (result.getStatus() == 20006006) {
      //删除评论
      if (result.getCode() == 0 && result.getExtra("NewsComment")
          instanceof VideoInfo2) {
        VideoInfo2 com = (VideoInfo2) result
            .getExtra("NewsComment");
        if (com != null && adapter != null) {
          adapter.removeComment(com);
        }
      }
    } else if (result.getStatus() == 10003001) {
      // Follow and unfollow results carry the affected user id, which the adapter uses to update
      // attention state on matching comments.
      if (result.isSuccess() && result instanceof FollowFansParser && adapter != null) {
        FollowFansParser parser = (FollowFansParser) result;
        adapter.onCommentAttention(parser.getFollowId());
      }
    } else if (result.getStatus() == 10003002) {
      if (result.isSuccess() && result instanceof UnfollowParser && adapter != null) {
        UnfollowParser parser = (UnfollowParser) result;
        adapter.onCommentUnattention(parser.getFollowId());
      }
    } else if (result.getStatus() == 20006026) {
      // Like and unlike results carry the dynamic id in IdHolder.id.
      if (result.isSuccess() && result instanceof IdHolder && adapter != null) {
        IdHolder parser = (IdHolder) result;
        adapter.likeDynamic(parser.id);
      }
    } else if (result.getStatus() == 20006027) {
      if (result.isSuccess() && result instanceof IdHolder && adapter != null) {
        IdHolder parser = (IdHolder) result;
        adapter.unlikeDynamic(parser.id);
      }
    }
  }

}
