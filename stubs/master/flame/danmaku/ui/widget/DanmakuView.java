// Stand-in for DanmakuFlameMaster's DanmakuView: a View that keeps the added danmaku items on a play clock that can be started, paused and resumed; it draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private final ArrayList<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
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

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes the settings, keeps the parser's items and tells the callback it is prepared.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        releaseAll();
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku item : parsed) {
                keep(item);
            }
        }
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    public void enableDanmakuDrawingCache(boolean enabled) {
        drawingCacheEnabled = enabled;
    }

    /**
     * Keeps the item; when the settings cap the count, the oldest item goes first.
     */
    public void addDanmaku(BaseDanmaku item) {
        if (item != null) {
            keep(item);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The play clock starts at 0. Does nothing before prepare.
     */
    public void start() {
        if (!prepared) {
            return;
        }
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
    }

    /**
     * The play clock goes on from where pause stopped it.
     */
    private void resumeClock() {
        if (started && paused) {
            startUptime += SystemClock.uptimeMillis() - pausedUptime;
            paused = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Drops the items whose time has come, keeping those still to show.
     */
    public void clearDanmakusOnScreen() {
        long now = getCurrentTime();
        Iterator<BaseDanmaku> it = items.iterator();
        while (it.hasNext()) {
            BaseDanmaku item = it.next();
            if (item.getTime() <= now) {
                it.remove();
                released(item);
            }
        }
    }

    /**
     * Stops the play clock.
     */
    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedUptime = SystemClock.uptimeMillis();
        }
    }

    /**
     * The play clock goes on from where pause stopped it, starting first when never started.
     */
    public void resume() {
        if (!started) {
            start();
        } else {
            resumeClock();
        }
    }

    /**
     * Drops every item and goes back to unprepared.
     */
    public void release() {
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
     * The items kept, in the order added.
     */
    public java.util.List<BaseDanmaku> getCurrentVisibleDanmakus() {
        return new ArrayList<BaseDanmaku>(items);
    }

    private void keep(BaseDanmaku item) {
        int max = config != null ? config.getMaximumVisibleSize() : -1;
        if (max > 0) {
            while (items.size() >= max) {
                released(items.remove(0));
            }
        }
        items.add(item);
        BaseCacheStuffer.Proxy proxy = config != null ? config.getCacheStufferProxy() : null;
        if (proxy != null) {
            proxy.prepareDrawing(item, false);
        }
    }

    private void releaseAll() {
        while (!items.isEmpty()) {
            released(items.remove(items.size() - 1));
        }
    }

    private void released(BaseDanmaku item) {
        BaseCacheStuffer.Proxy proxy = config != null ? config.getCacheStufferProxy() : null;
        if (proxy != null) {
            proxy.releaseResource(item);
        }
    }
}
