/*
 * Shows a pull-to-refresh list of hot topics whose pages are fetched by submitting
 * SnsNewsCountRequest to TaskRegistry. onCreate builds the views and then fetches the first page;
 * refresh and retry repeat that fetch, while the adapter's load-more callback fetches later pages
 * as appends. Each response passes through setTopics, which replaces or appends adapter items and,
 * for first-page loads, chooses between content, the retry view or a visible empty list.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.dynamic.adapter.TopicListAdapter;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.sns.httpparser.TopicListParser;
import com.galmeto.meshow.room.sns.request.SnsNewsCountRequest;
import com.galmeto.meshow.struct.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

public class HotTopicListActivity extends BaseActivity {

  protected TopicListAdapter adapter;
  protected ListView topicList;
  protected PullToRefresh refreshLayout;
  protected AnimProgressBar loadingProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.kk_hot_topic_list_activity);

    initViews();
    // Must follow initViews, since the page size is read from the adapter created there.
    loadTopics(0, adapter.getPageSize(), false);
  }

  private void initViews() {
    //标题
    initTitleBar(R.string.kk_hot_topic);
    //列表
    topicList = (ListView) findViewById(R.id.list_view);
    adapter = new TopicListAdapter(this);
    adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
      @Override
      public void onRequestMore(int fromIndex, int topicSize) {
        // Passes the adapter's offset and size straight into the request as an append.
        loadTopics(fromIndex, topicSize, true);
      }
    });
    topicList.setAdapter(adapter);

    refreshLayout = (PullToRefresh) findViewById(R.id.refresh_root);
    refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
      @Override
      public void onRefresh() {
        loadTopics(0, adapter.getPageSize(), false);

      }

      @Override
      public void onPulling() {

      }

      @Override
      public void onRelease() {

      }
    });

    loadingProgress = (AnimProgressBar) findViewById(R.id.loading_progress);
    loadingProgress.setRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry reloads the first page and hides the list behind the loading animation until the
        // response decides what to show.
        loadTopics(0, adapter.getPageSize(), false);
        topicList.setVisibility(View.GONE);
        loadingProgress.showLoading();
      }
    });
  }

  private void loadTopics(int index, int count, final boolean loadMore) {
    TaskRegistry.getInstance().submit(new SnsNewsCountRequest(new ResultCallback<TopicListParser>() {
      @Override
      public void onResult(TopicListParser parser) {
        // A zero code with null topics counts as empty rather than failed: showRetry is false, so
        // the list stays visible without a retry view. A non-zero code passes null with the check
        // on, which shows the retry view for a first-page load.
        if (parser.getCode() == 0) {
          ArrayList<ActivityInfo> topics = parser.getTopics();
          if (topics != null) {
            setTopicsAndCheck(topics, loadMore);
          } else {
            setTopics(null, loadMore, false);
          }
        } else {
          setTopicsAndCheck(null, loadMore);
        }
      }
    }, index, count));
  }

  /**
   * Load-more appends; other loads replace the items with LoadMoreAdapter.maxCount as the total.
   * View state changes only for non-append loads, where a null list takes the load-state path
   * instead of showing content.
   */
  protected void setTopics(final List<ActivityInfo> comments, final boolean append, boolean showRetry) {
    if (adapter != null) {
      if (append) {
        adapter.appendItems(comments);
      } else {
        adapter.setItems(comments, LoadMoreAdapter.maxCount, -1);
      }
    }
    if (!append) {
      if (comments == null) {
        showLoadState(showRetry);
      } else {
        showContent();
      }
    }
  }

  protected void setTopicsAndCheck(final List<ActivityInfo> comments, final boolean append) {
    setTopics(comments, append, true);
  }

  protected void showContent() {
    loadingProgress.hideAll();
    topicList.setVisibility(View.VISIBLE);
    refreshLayout.finishRefresh("");
  }

  protected void showLoadState(boolean showRetry) {
    if (showRetry) {
      loadingProgress.setRetryView(R.string.kk_load_failed);
      topicList.setVisibility(View.GONE);
    } else {
      topicList.setVisibility(View.VISIBLE);
      loadingProgress.hideAll();
    }
    refreshLayout.finishRefresh("");
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
