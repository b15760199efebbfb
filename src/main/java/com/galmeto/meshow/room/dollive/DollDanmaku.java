package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Danmaku line over the doll video: room chat, warnings and player changes scroll by as text.
 * It is on from the start; the danma switch of the control view turns it off and on.
 */
public class DollDanmaku {
    private Context context;
    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private boolean on = true;

    public DollDanmaku(Context context, DanmakuView danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, new float[]{3.0F}).setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(-1).setScrollSpeedFactor(1.2F);
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    if (on) {
                        DollDanmaku.this.danmakuView.start();
                    }
                }

                @Override
                public void drawingFinished() {
                    DollDanmaku.this.danmakuView.clearDanmakusOnScreen();
                }
            });
            danmakuView.prepare(new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            }, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Shows the line and lets it run again.
     */
    public void start() {
        on = true;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
            if (danmakuView.isPrepared()) {
                danmakuView.resume();
            }
        }
    }

    /**
     * Hides the line; texts added while it is off are dropped.
     */
    public void stop() {
        on = false;
        if (danmakuView != null) {
            danmakuView.pause();
            danmakuView.clearDanmakusOnScreen();
            danmakuView.setVisibility(View.GONE);
        }
    }

    public void addDanma(String text) {
        if (!on || danmakuView == null || TextUtils.isEmpty(text)) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        danmaku.text = text;
        danmaku.textColor = context.getResources().getColor(R.color.kk_background_white);
        danmaku.textShadowColor = context.getResources().getColor(R.color.kk_danma_my_text_alpha);
        danmaku.textSize = CommonUtil.spToPx(context, 15);
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = true;
        danmaku.setTime(danmakuView.getCurrentTime() + 200);
        danmakuView.addDanmaku(danmaku);
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }
}
