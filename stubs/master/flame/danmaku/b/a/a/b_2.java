// Stand-in for DanmakuFlameMaster's BaseCacheStuffer (shortened name b_2): how items are measured and drawn, with the Proxy (a_2) told when an item is readied and released.
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.d;

public abstract class b_2 {

    public static abstract class a_2 {
        /** Called before the item is first drawn. */
        public abstract void a(d danmaku, boolean fromWorkerThread);

        /** Called when the item leaves the view. */
        public abstract void a(d danmaku);
    }
}
