/*
 * Shows one act's episodes: a video player on top and a grid of episode numbers below, and plays
 * the first episode as soon as the list arrives. onCreate builds the views, reads the act id from
 * the intent and requests the episode list. The result fills EpisodeNumAdapter and goes to
 * playEpisode, which grid taps also use. The player's scale listener sizes the player to the video
 * and keeps portraitParams current, and exitFullscreen needs it to put the player back. The
 * fullscreen flag is shared by the scale button, onBackPressed and the scale listener, and tells
 * whether playContent sits in root or in vertParent.
 */
package com.galmeto.meshow.main.episode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.room.sns.request.ThreeIntSnsRequest;
import com.galmeto.meshow.room.sns.httpparser.EpisodeListParser;
import com.galmeto.meshow.struct.RankedItem;

import java.util.List;

public class EpisodeDetailActivity extends BaseActivity {
    /**
     * Act id from the "key_actId" extra, or -1 when it is absent. It is read before loadEpisodes
     * runs and is reused by the retry button.
     */
    private int actId;

    private TextView titleText;
    private ScrollView scrollView;
    private AnimProgressBar progressBar;

    private TextureVideoPlayer player;
    private EpisodePlayView controller;

    private GridView episodeGrid;
    private EpisodeNumAdapter adapter;

    /**
     * Episode now loaded in the player. playEpisode compares against it, so a second tap on the
     * same number does not restart playback.
     */
    private RankedItem currentEpisode;

    private RelativeLayout root;
    private LinearLayout vertParent;
    private View playContent;
    private View scale;
    /**
     * Rebuilt by the scale listener for every nonzero ratio, fullscreen or not, so leaving
     * fullscreen restores the height of the latest video.
     */
    private ViewGroup.LayoutParams portraitParams;
    private ViewGroup.LayoutParams landscapeParams;
    private boolean fullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_episode_detail);

        // Views are bound before loading because loadEpisodes hides scrollView and its callback
        // uses progressBar and adapter.
        initViews();

        Intent intent = getIntent();
        actId = intent.getIntExtra("key_actId", -1);

        loadEpisodes();
    }

    private void initViews() {
        disableBackPlaying();
        titleText = (TextView) findViewById(R.id.kk_title_text);
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        progressBar = (AnimProgressBar) findViewById(R.id.progress);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEpisodes();
            }
        });

        player = (TextureVideoPlayer) findViewById(R.id.player);
        // Starts as a 16:9 box until the video reports its ratio; for example, a 1080 px wide
        // screen gives (int)(1080 / 1.7777778) = 607 px.
        int playerHeight = (int) (AppConfig.screenWidth / 1.7777778F);
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.height = playerHeight;
        player.setLayoutParams(params);
        controller = new EpisodePlayView(this);
        player.setController(controller);
        player.setScaleListener(new TextureVideoPlayer.OnScaleListener() {
            @Override
            public void onScaleChanged(float oldRatio, float newRatio, float ratio) {

                // A zero ratio is ignored. A ratio above 1 shows the fullscreen button, and only
                // then can enterFullscreen be reached, so portraitParams is already set whenever
                // exitFullscreen runs from fullscreen.
                if (ratio != 0) {
                    if (ratio > 1) {
                        scale.setVisibility(View.VISIBLE);
                    } else {
                        scale.setVisibility(View.GONE);
                    }

                    // Height is the screen width divided by the video's ratio; for example, ratio
                    // 1.5 on a 1080 px screen gives 720 px. While fullscreen, the player keeps its
                    // full-screen size.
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

        episodeGrid = (GridView) findViewById(R.id.grid_view);
        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The episode comes from the tag that EpisodeNumAdapter.getView stores under
                // episode_num_tag, not from getItem.
                Object tag = view.getTag(R.id.episode_num_tag);
                if (tag instanceof RankedItem) {
                    RankedItem item = (RankedItem) tag;
                    playEpisode(item);
                }
            }
        });
        // Spreads six 46 dp cells across the width less 20 dp. If dpToPx gives 60 px and 138 px on
        // a 1080 px screen, the gap is (1080 - 60 - 828) / 6 = 32 px.
        episodeGrid.setHorizontalSpacing((AppConfig.screenWidth - CommonUtil.dpToPx(20.0F)
                - CommonUtil.dpToPx(46.0F) * 6) / 6);
        adapter = new EpisodeNumAdapter(this, episodeGrid);
        episodeGrid.setAdapter(adapter);

        root = (RelativeLayout) findViewById(R.id.root);
        vertParent = (LinearLayout) findViewById(R.id.vert_parent);
        playContent = findViewById(R.id.play_content);
        scale = findViewById(R.id.scale);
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

    /**
     * Switches to landscape, hides the system bars and moves playContent out of the scrolling
     * portrait layout into root so it fills the screen.
     */
    private void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (landscapeParams == null) {

        }
        // The player's own layout params object is set to match parent both ways and is also
        // passed as playContent's params in root.
        landscapeParams = player.getLayoutParams();
        landscapeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        landscapeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vertParent.removeView(playContent);
        root.addView(playContent, landscapeParams);
        fullscreen = true;
    }

    /**
     * Does nothing while portraitParams is null. Otherwise it returns to portrait and puts
     * playContent back at index 0, the top of vertParent, at the last computed video height.
     */
    private void exitFullscreen() {
        if (portraitParams != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            root.removeView(playContent);
            vertParent.addView(playContent, 0, portraitParams);
            fullscreen = false;
        }
    }

    /**
     * Delivers an event to the "BackPlayingMgr" target, carrying a request whose only content is a
     * fixed id. It is called first in initViews.
     */
    private void disableBackPlaying() {
        TaskManager.getInstance().deliverEvent("BackPlayingMgr", new BaseRequest(){
            @Override
            public int getId() {
                return -65463;
            }
        });
    }

    /**
     * Hides the content while the request runs. On success with a non-empty list, the content is
     * shown, the grid filled and the first episode played. A failure or a null or empty list shows
     * the retry state, whose button calls this again.
     */
    private void loadEpisodes() {
        scrollView.setVisibility(View.GONE);

        TaskRegistry.getInstance().submit(new ThreeIntSnsRequest(this, actId, 1, Integer.MAX_VALUE,
                new ResultCallback<EpisodeListParser>() {
                    @Override
                    public void onResult(EpisodeListParser parser) {
                        if (parser.isSuccess()) {
                            List<RankedItem> list = parser.getEpisodes();
                            if (list != null && list.size() > 0) {
                                progressBar.hideAll();
                                scrollView.setVisibility(View.VISIBLE);
                                adapter.setEpisodes(list);
                                if (list.size() > 0) {
                                    RankedItem defaultItem = list.get(0);
                                    // A null first entry fills the grid but plays nothing.
                                    if (defaultItem != null) {
                                        playEpisode(defaultItem);
                                    }
                                }
                            } else {
                                showError();
                            }
                        } else {
                            showError();
                        }
                    }
                }));
    }

    protected void showError() {
        scrollView.setVisibility(View.GONE);
        progressBar.showRetry();
    }

    /**
     * Ignores null and the episode already playing. Otherwise it switches the title (label cut to
     * 8 characters), grid selection, controller background (name) and player source (summary) to
     * the new item.
     */
    private void playEpisode(RankedItem item) {
        if (item != null && !item.equals(currentEpisode)) {
            currentEpisode = item;

            titleText.setText(CommonUtil.truncateText(item.label, 8));
            adapter.selectEpisode(item);

            controller.reset();
            controller.setBodyBg(item.name);

            // The player is reset before the new source is set, and the controller is attached
            // again after the reset.
            player.reset();
            player.setSource(item.summary, null);
            player.setController(controller);
            player.setVolumeOpen(true);

            // Off Wi-Fi the video is loaded but waits for the user to start it.
            if (CommonUtil.isWifiNetwork()) {
                player.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen and only closes the screen from portrait.
        if (fullscreen) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.reset();
        }

        DeviceUtils.clearInputMethodViews(this);
    }

}
