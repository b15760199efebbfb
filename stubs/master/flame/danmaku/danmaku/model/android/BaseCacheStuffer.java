// Stand-in for DanmakuFlameMaster's BaseCacheStuffer: how items are measured and drawn, with the Proxy told when an item is readied and released.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public static abstract class Proxy {
        /** Called before the item is first drawn. */
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        /** Called when the item leaves the view. */
        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
