// Stand-in for DanmakuFlameMaster's DanmakuView: a View that keeps the added danmaku items on a play clock that can be started, paused and resumed; it draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import master.flame.danmaku.b.a.d;
import master.flame.danmaku.b.a.m;

public class DanmakuView extends View {
    private master.flame.danmaku.a.c.a_2 callback;
    private master.flame.danmaku.b.a.a.c config;
    private final ArrayList<d> items = new ArrayList<d>();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean drawingCacheEnabled;
    /** Uptime at play time 0. */
    private long startUptime;
    private long pausedUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(master.flame.danmaku.a.c.a_2 callback) {
        this.callback = callback;
    }

    /**
     * prepare: takes the settings, keeps the parser's items and tells the callback it is prepared.
     */
    public void a(master.flame.danmaku.b.b.a_2 parser, master.flame.danmaku.b.a.a.c config) {
        this.config = config;
        releaseAll();
        m parsed = parser.a();
        if (parsed != null) {
            for (d item : parsed) {
                keep(item);
            }
        }
        prepared = true;
        if (callback != null) {
            callback.a();
        }
    }

    /**
     * enableDanmakuDrawingCache.
     */
    public void a(boolean enabled) {
        drawingCacheEnabled = enabled;
    }

    /**
     * addDanmaku: keeps the item; when the settings cap the count, the oldest item goes first.
     */
    public void a(d item) {
        if (item != null) {
            keep(item);
        }
    }

    /**
     * isPrepared.
     */
    public boolean g() {
        return prepared;
    }

    /**
     * start: the play clock starts at 0. Does nothing before prepare.
     */
    public void h() {
        if (!prepared) {
            return;
        }
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
    }

    /**
     * resume: the play clock goes on from where pause stopped it.
     */
    public void i() {
        if (started && paused) {
            startUptime += SystemClock.uptimeMillis() - pausedUptime;
            paused = false;
        }
    }

    /**
     * isPaused.
     */
    public boolean j() {
        return paused;
    }

    /**
     * clearDanmakusOnScreen: drops the items whose time has come, keeping those still to show.
     */
    public void l() {
        long now = getCurrentTime();
        Iterator<d> it = items.iterator();
        while (it.hasNext()) {
            d item = it.next();
            if (item.getTime() <= now) {
                it.remove();
                released(item);
            }
        }
    }

    /**
     * pause: stops the play clock.
     */
    public void m() {
        if (started && !paused) {
            paused = true;
            pausedUptime = SystemClock.uptimeMillis();
        }
    }

    /**
     * resume, starting first when never started.
     */
    public void n() {
        if (!started) {
            h();
        } else {
            i();
        }
    }

    /**
     * release: drops every item and goes back to unprepared.
     */
    public void e() {
        releaseAll();
        prepared = false;
        started = false;
        paused = false;
    }

    /**
     * Play time in ms; 0 until started.
     */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedUptime : SystemClock.uptimeMillis()) - startUptime;
    }

    /**
     * getCurrentVisibleDanmakus: the items kept, in the order added.
     */
    public java.util.List<d> getCurrentVisibleDanmakus() {
        return new ArrayList<d>(items);
    }

    private void keep(d item) {
        int max = config != null ? config.getMaximumVisibleSize() : -1;
        if (max > 0) {
            while (items.size() >= max) {
                released(items.remove(0));
            }
        }
        items.add(item);
        master.flame.danmaku.b.a.a.b_2.a_2 proxy = config != null ? config.getCacheStufferProxy() : null;
        if (proxy != null) {
            proxy.a(item, false);
        }
    }

    private void releaseAll() {
        while (!items.isEmpty()) {
            released(items.remove(items.size() - 1));
        }
    }

    private void released(d item) {
        master.flame.danmaku.b.a.a.b_2.a_2 proxy = config != null ? config.getCacheStufferProxy() : null;
        if (proxy != null) {
            proxy.a(item);
        }
    }
}
