/*
 * Lists a user's dynamics with pull-to-refresh and paging, fetched through UserRankRequest for the
 * user_id extra or, when that is absent or 0, the id from CommonSettings. onCreate registers for
 * task results and app messages, builds the views, resolves the user id and then loads the first
 * ten items. The request callback wraps each FeedInfo in an IndexedValue and replaces or appends
 * adapter items; task results sent to onResult and follow messages sent to onMsg patch the adapter
 * in place. onDestroy releases both registrations with the keys saved in onCreate.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.adapter.DynamicListAdapter;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.sns.httpparser.UserNewsParser;
import com.galmeto.meshow.room.sns.request.UserRankRequest;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.galmeto.meshow.widget.DynamicContentCommentView;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity implements MessageCenter.MessageListener, ResultCallback {

  private ListView dynamicList;
  private PullToRefresh refreshLayout;
  private AnimProgressBar loadingProgress;
  private DynamicListAdapter adapter;
  private CommentPopupWindow commentPopup;
  /**
   * Anchor view given to the comment popup when it is first created.
   */
  private View anchorView;
  private long userId;
  /**
   * Converted list from the latest response; every callback resets it to null first, so it stays
   * null on a non-zero code or when no list came back.
   */
  private List<IndexedValue> dynamics;
  private String callbackKey;
  private String msgKey;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.kk_my_dynamic_layout);
    callbackKey = TaskManager.getInstance().register(this);
    msgKey = MessageCenter.getInstance().registerListener(this);
    initViews();

    // Resolved after initViews but before the first load, which reads userId when building the
    // request.
    userId = getIntent().getLongExtra("user_id", 0);
    if (userId == 0) {
      userId = CommonSettings.getInstance().getProfileC();
    }
    loadFirstPage();
  }

  private void initViews() {
    initTitleBar(this.getResources().getString(R.string.kk_dynamic_list), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes straight to BaseActivity's back handling, so the title-bar back records its own
        // event instead of the one in this class's onBackPressed.
        MyDynamicActivity.super.onBackPressed();
        StatRemark.insertPage(MyDynamicActivity.this, "121", "98");
      }

    }, null);

    anchorView = findViewById(R.id.anchor);

    refreshLayout = (PullToRefresh) findViewById(R.id.refresh_root);
    refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
      @Override
      public void onRefresh() {
        loadFirstPage();
      }

      @Override
      public void onPulling() {

      }

      @Override
      public void onRelease() {

      }
    });

    dynamicList = (ListView) findViewById(R.id.hot_dyna_listview);

    loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
    loadingProgress.setRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dynamicList.setVisibility(View.GONE);
        loadingProgress.showLoading();
        loadFirstPage();
      }
    });

    // Anonymous subclass that fixes the adapter's default view type at 3.
    adapter = new DynamicListAdapter(this, dynamicList) {

      @Override
      protected int getDefaultViewType() {
        return 3;
      }
    };
    dynamicList.setAdapter(adapter);
    adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
      @Override
      public void onRequestMore(int start, int count) {
        loadDynamics(start, count, true);
      }
    });
    adapter.setAddCommentListener(new DynamicContentCommentView.AddCommentListener() {
      @Override
      public void onAddComment(final DynamicContentCommentView view, final FeedInfo dynamic) {

        // Created on the first tap, anchored to anchorView; later taps only swap the dynamic and
        // the callback so results reach the tapped row.
        if (commentPopup == null) {
          commentPopup = new CommentPopupWindow(MyDynamicActivity.this, anchorView, dynamic);
        }
        commentPopup.setUserNews(dynamic);
        commentPopup.setCommentCallBack(new AddCommentView.CommentListener() {
          public void onCommentSuccess(VideoInfo2 comment) {
            view.updateComment(comment, false);
            commentPopup.dismiss();
          }

          @Override
          public void onCommentRejected(VideoInfo2 localComment) {
            commentPopup.showCommentExistDialog(localComment, view);
          }
        });
        commentPopup.showAtLocation(dynamicList, Gravity.BOTTOM, 0, 0);
      }
    });
  }

  private void showContent() {
    loadingProgress.hideAll();
    dynamicList.setVisibility(View.VISIBLE);
    refreshLayout.finishRefresh(getString(R.string.last_update, ""));
  }

  public void showError() {
    loadingProgress.setRetryView(R.string.kk_load_failed);
    dynamicList.setVisibility(View.GONE);
    refreshLayout.finishRefresh(getString(R.string.last_update, ""));
  }

  /**
   * index and count are the offset and page size; append separates load-more from a first-page or
   * refresh load.
   */
  public void loadDynamics(int index, int count, final boolean append) {
    TaskRegistry.getInstance().submit(new UserRankRequest(this, userId, index, count, new ResultCallback<UserNewsParser>() {
      @Override
      public void onResult(UserNewsParser parser) {
        long status = parser.getCode();
        MyDynamicActivity.this.dynamics = null;
        if (status == 0) {
          List<FeedInfo> myDynamics = parser.getNewsList();
          if (myDynamics != null) {
            MyDynamicActivity.this.dynamics = new ArrayList<IndexedValue>();
            IndexedValue item;
            for (FeedInfo dynamic : myDynamics) {
              // Each FeedInfo is wrapped with 0 as its second argument.
              item = new IndexedValue(dynamic, 0);
              MyDynamicActivity.this.dynamics.add(item);
            }
          }
        }
        // Load-more results go to appendItems without touching view state. For a non-append load,
        // code 0 reveals the list and replaces its items with the server total when a list came
        // back; any other code shows the retry view.
        if (append) { //符合分页加载的调用
          adapter.appendItems(dynamics);
        } else {
          if (status == 0) {
            showContent();
            int total = parser.getCountTotal();
            if (dynamics != null) {
              adapter.setItems(dynamics, total);
            }
          } else {
            showError();
          }
        }
      }
    }));
  }

  /**
   * First ten items from offset 0, not appended; also used by refresh and retry.
   */
  public void loadFirstPage() {
    loadDynamics(0, 10, false);
  }

  /**
   * Same status dispatch as the topic comment screen, limited to dynamic removal, comment like
   * update, comment add and comment removal; follow changes arrive through onMsg instead.
   */
  @Override
  public void onResult(BaseParser result) {
    if (result.getStatus() == 20006003) {
      if (result.getCode() == 0) {
        // Only a zero code reaches this point; the removed dynamic's id comes from the newsId
        // extra as a boxed Long.
        long newsId = ((Long) result.getExtra("newsId")).longValue();
        if (adapter != null) {
          adapter.removeDynamic(newsId);
        }
      }
    } else if (result.getStatus() == -65518) {
      if (result instanceof ParseResult) {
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
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (callbackKey != null) {
      TaskManager.getInstance().unregister(callbackKey);
      callbackKey = null;
    }

    if (msgKey != null) {
      MessageCenter.getInstance().unregisterListener(msgKey);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    StatRemark.insertPage(MyDynamicActivity.this, "121", "97");

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Records a page-view statistic each time the screen resumes.
    StatRemark.insertPage(this, "121", "99");
  }

  @Override
  public void onMsg(AppMessage msg) {
    // Only messages with rc 0 and a positive numeric HParam change the adapter; an unparsable
    // value leaves followId at 0 and is skipped. Example: type 10003001 with HParam "42" calls
    // onCommentAttention(42).
    switch (msg.getMessageType()) {
      case 10003001: {
        if (msg.getRc() == 0) {
          String hparam = msg.getHParam();
          if (!TextUtils.isEmpty(hparam)) {
            long followId = 0;
            try {
              followId = Long.valueOf(hparam);
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            if (followId > 0) {
              adapter.onCommentAttention(followId);
            }
          }
        }
        break;
      }
      // Mirrors the case above, clearing attention for the parsed id.
      case 10003002: {
        if (msg.getRc() == 0) {
          String hparam = msg.getHParam();
          if (!TextUtils.isEmpty(hparam)) {
            long followId = 0;
            try {
              followId = Long.valueOf(hparam);
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            if (followId > 0) {
              adapter.onCommentUnattention(followId);
            }
          }
        }
        break;
      }
      default:
        break;
    }
  }


}
