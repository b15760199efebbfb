/*
 * Plays videos from a list that is either passed in through the intent or fetched ten at a time by
 * offset. The player, its controller and the fullscreen button live in a header view added to the
 * recycler view, so they scroll with the list; fullscreen moves playContent out of that header
 * into root and back. A tap on a row or the first load leads to playVideo, and onResume plays the
 * adapter's selected row once. totalCount comes from the intent and then from each response, and
 * updateLoadMore uses it to decide whether more can be requested.
 */
package com.galmeto.meshow.main.episode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.callback.VideoListRequest;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.struct.VideoInfoBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;

import java.util.List;

public class VideoListActivity extends BaseActivity {
    private long videoId;
    /**
     * Total number of videos available; load-more stays on while it exceeds the adapter's item
     * count. It is read with getIntExtra, so the extra is an int widened to long.
     */
    private long totalCount;

    private View noDataView;
    private AnimProgressBar progressBar;

    private TextureVideoPlayer player;
    private EpisodePlayView controller;

    private IRecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    private VideoListAdapter adapter;

    private TextView titleText;

    private VideoInfoBean.VideoInfoListBean currentVideo;

    private RelativeLayout root;
    private LinearLayout vertParent;
    private View playContent;
    private View scale;
    private ViewGroup.LayoutParams portraitParams;
    private ViewGroup.LayoutParams landscapeParams;
    private boolean fullscreen;
    /**
     * Makes autoPlayIfNeeded play only once, whether onResume or the end of the first load
     * triggers it.
     */
    private boolean autoPlayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_video_list_activity);

        Intent intent = getIntent();
        videoId = intent.getLongExtra("id", 0L);
        totalCount = intent.getIntExtra("count", 0);
        List<VideoInfoBean.VideoInfoListBean> videoList = intent.getParcelableArrayListExtra("list");

        // initViews must run before the list is used, because it creates adapter and progressBar.
        initViews();

        // Without a passed-in list, the first batch is fetched from offset 0. With one, no request
        // is made and paging starts from the count extra.
        if (videoList == null || videoList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadVideos(0);
        } else {
            if (adapter != null) {
                adapter.setData(videoList, false);
            }
            updateLoadMore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        autoPlayIfNeeded();
    }

    /**
     * Needs a non-empty adapter with a selected position. When onResume comes before the first
     * load finishes, the load's callback makes this call instead.
     */
    private void autoPlayIfNeeded() {
        if (!autoPlayed && adapter != null && adapter.getItemCount() > 0
                && adapter.getSelectedPosition() >= 0) {
            playVideo(adapter.getItem(adapter.getSelectedPosition()));
            autoPlayed = true;
        }
    }

    private void initViews() {
        disableBackPlaying();
        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_prop_video);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataView = findViewById(R.id.no_data_view);
        progressBar = (AnimProgressBar) findViewById(R.id.progress);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos(0);
            }
        });

        // Inflated without a parent and added as the recycler view's header. vertParent is the
        // container playContent returns to after fullscreen.
        vertParent = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.kk_video_list_header, null);

        player = (TextureVideoPlayer) vertParent.findViewById(R.id.player);
        // Starts at 16:9, for example 607 px tall on a 1080 px wide screen, until the video
        // reports its ratio.
        int playerHeight = (int) (AppConfig.screenWidth / 1.7777778F);
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.height = playerHeight;
        player.setLayoutParams(params);
        controller = new EpisodePlayView(this);
        player.setController(controller);
        player.setScaleListener(new TextureVideoPlayer.OnScaleListener() {
            @Override
            public void onScaleChanged(float oldRatio, float newRatio, float ratio) {

                // A ratio above 1 shows the fullscreen button. The height is the screen width
                // divided by the ratio, for example 1080 / 1.5 = 720 px, and is applied only
                // outside fullscreen. portraitParams is always refreshed for exitFullscreen.
                if (ratio != 0) {
                    if (ratio > 1) {
                        scale.setVisibility(View.VISIBLE);
                    } else {
                        scale.setVisibility(View.GONE);
                    }

                    int height = (int) (AppConfig.screenWidth / ratio);
                    if (!fullscreen) {
                        ViewGroup.LayoutParams params = player.getLayoutParams();
                        params.height = height;
                        player.setLayoutParams(params);
                    }

                    portraitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                }
            }
        });

        recyclerView = (IRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(vertParent);
        recyclerView.setLoadMoreEnabled(false);
        loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next request's offset is the number of items already shown; for example, 20
                // loaded means the next request starts at 20.
                loadVideos(adapter.getItemCount());
            }
        };

        adapter = new VideoListAdapter(this);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold a video for anything to play; other tags are
                // ignored.
                Object tag = v.getTag();
                if (tag instanceof VideoInfoBean.VideoInfoListBean) {
                    VideoInfoBean.VideoInfoListBean video = (VideoInfoBean.VideoInfoListBean) tag;
                    playVideo(video);
                }
            }
        });
        recyclerView.setIAdapter(adapter);

        root = (RelativeLayout) findViewById(R.id.root);
        playContent = vertParent.findViewById(R.id.play_content);
        scale = vertParent.findViewById(R.id.scale);
        scale.setVisibility(View.GONE);
        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    exitFullscreen();
                } else {
                    enterFullscreen();
                }
            }
        });

    }

    private void updateLoadMore() {
        if (adapter != null) {
            // For example, totalCount 25 with 20 items keeps load-more on. With 25 items it is
            // switched off and the listener detached. The no-more footer is shown then, but not
            // when the list is empty.
            if (totalCount > adapter.getItemCount()) {
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setLoadMoreFooterView(R.layout.kk_room_mem_item_loadmore);
                recyclerView.setOnLoadMoreListener(loadMoreListener);
            } else {
                recyclerView.setLoadMoreEnabled(false);
                recyclerView.setOnLoadMoreListener(null);
                if (adapter.getItemCount() > 0) {
                    recyclerView.setLoadMoreFooterView(R.layout.kk_dynamic_video_no_more);
                }
            }
        }
    }

    /**
     * Landscape with hidden system bars. The player's own params are set to match parent and
     * reused for playContent in root.
     */
    private void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (landscapeParams == null) {

        }
        landscapeParams = player.getLayoutParams();
        landscapeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        landscapeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vertParent.removeView(playContent);
        root.addView(playContent, landscapeParams);
        fullscreen = true;
    }

    private void exitFullscreen() {
        // Skipped while portraitParams is null. That cannot be so once fullscreen is on, because
        // the fullscreen button only appears after the scale listener has set it.
        if (portraitParams != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            root.removeView(playContent);
            vertParent.addView(playContent, 0, portraitParams);
            fullscreen = false;
        }
    }

    /**
     * Sends a request with a fixed id to the "BackPlayingMgr" target, as EpisodeDetailActivity
     * does.
     */
    private void disableBackPlaying() {
        TaskManager.getInstance().deliverEvent("BackPlayingMgr", new BaseRequest(){
            @Override
            public int getId() {
                return -65463;
            }
        });
    }

    private void loadVideos(final int start) {
        TaskRegistry.getInstance().submit(new VideoListRequest(videoId, start, 10,
                new ResultCallback<GenericParser<VideoInfoBean>>() {
                    @Override
                    public void onResult(GenericParser<VideoInfoBean> parser) throws Exception {
                        if (parser.isSuccess()) {
                            progressBar.setVisibility(View.GONE);
                            progressBar.hideAll();
                            List<VideoInfoBean.VideoInfoListBean> list = parser.getData() == null
                                    ? null : parser.getData().getVideoInfoList();
                            if (list != null && list.size() > 0) {
                                // start > 0 is passed to setData so the adapter can tell a later
                                // batch from the first one.
                                adapter.setData(list, start > 0);

                                if (start == 0) {
                                    autoPlayIfNeeded();
                                }
                            } else {
                                // An empty first batch shows the no-data view. An empty later
                                // batch changes nothing on screen before the counters update.
                                if (start == 0) {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                            // totalCount is refreshed from every successful response. It falls to
                            // 0 when the body is missing, which turns load-more off.
                            totalCount = parser.getData() != null ? parser.getData().getCount() : 0;
                            updateLoadMore();
                        } else {
                            // Only a failed first load shows the retry state; a failed later batch
                            // leaves load-more as it was.
                            if (start == 0) {
                                showError();
                            }
                        }
                    }
                }) {
            @Override
            public boolean isRepeatable() {
                return true;
            }
        });
    }

    protected void showError() {
        progressBar.showRetry();
    }

    private void playVideo(VideoInfoBean.VideoInfoListBean danma) {
        // Null videos, videos without a URL and the video already playing are ignored.
        if (danma != null && !TextUtils.isEmpty(danma.getVideoUrl()) && !danma.equals(currentVideo)) {
            currentVideo = danma;

            // An empty title falls back to the default title; otherwise it is cut to 10
            // characters. The poster is set only when present.
            if (TextUtils.isEmpty(danma.getTitle())) {
                titleText.setText(R.string.kk_prop_video);
            } else {
                titleText.setText(CommonUtil.truncateText(danma.getTitle(), 10));
            }

            controller.reset();
            if (!TextUtils.isEmpty(danma.getPoster())) {
                controller.setBodyBg(danma.getPoster());
            }

            // The player is reset before the new source is set, then the controller is attached
            // again. Playback starts on its own only on Wi-Fi.
            player.reset();
            player.setSource(danma.getVideoUrl(), null);
            player.setController(controller);
            player.setVolumeOpen(true);

            if (CommonUtil.isWifiNetwork()) {
                player.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first and only closes the screen from portrait.
        if (fullscreen) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the player when the screen is destroyed.
        if (player != null) {
            player.reset();
        }

        DeviceUtils.clearInputMethodViews(this);
    }

}
