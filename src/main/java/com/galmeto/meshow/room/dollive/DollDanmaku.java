package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Danmaku line over the doll video: room chat, warnings and player changes scroll by as text.
 * It is on from the start; the danma switch of the control view turns it off and on.
 */
public class DollDanmaku {
    private Context context;
    private DanmakuView danmakuView;
    private master.flame.danmaku.b.a.a.c danmakuContext;
    private boolean on = true;

    public DollDanmaku(Context context, DanmakuView danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
        danmakuContext = master.flame.danmaku.b.a.a.c.a();
        danmakuContext.a(2, new float[]{3.0F}).a(false).a(-1).a(1.2F);
        if (danmakuView != null) {
            danmakuView.setCallback(new master.flame.danmaku.a.c.a_2() {
                @Override
                public void a(master.flame.danmaku.b.a.f timer) {
                }

                @Override
                public void a(master.flame.danmaku.b.a.d danmaku) {
                }

                @Override
                public void a() {
                    if (on) {
                        DollDanmaku.this.danmakuView.h();
                    }
                }

                @Override
                public void b() {
                    DollDanmaku.this.danmakuView.l();
                }
            });
            danmakuView.a(new master.flame.danmaku.b.b.a_2() {
                @Override
                protected master.flame.danmaku.b.a.m b() {
                    return new master.flame.danmaku.b.a.a.e();
                }
            }, danmakuContext);
            danmakuView.a(true);
        }
    }

    /**
     * Shows the line and lets it run again.
     */
    public void start() {
        on = true;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
            if (danmakuView.g()) {
                danmakuView.n();
            }
        }
    }

    /**
     * Hides the line; texts added while it is off are dropped.
     */
    public void stop() {
        on = false;
        if (danmakuView != null) {
            danmakuView.m();
            danmakuView.l();
            danmakuView.setVisibility(View.GONE);
        }
    }

    public void addDanma(String text) {
        if (!on || danmakuView == null || TextUtils.isEmpty(text)) {
            return;
        }
        master.flame.danmaku.b.a.d danmaku = danmakuContext.u.a(1);
        danmaku.b = text;
        danmaku.f = context.getResources().getColor(R.color.kk_background_white);
        danmaku.i = context.getResources().getColor(R.color.kk_danma_my_text_alpha);
        danmaku.k = CommonUtil.spToPx(context, 15);
        danmaku.m = 5;
        danmaku.n = 1;
        danmaku.x = true;
        danmaku.d(danmakuView.getCurrentTime() + 200);
        danmakuView.a(danmaku);
    }

    public void release() {
        if (danmakuView != null) {
            danmakuView.e();
            danmakuView = null;
        }
    }
}
