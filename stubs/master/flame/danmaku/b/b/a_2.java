// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (shortened name a_2): subclasses parse (b()) the initial items; a() parses once and keeps them.
package master.flame.danmaku.b.b;

import master.flame.danmaku.b.a.m;

public abstract class a_2 {
    private m danmakus;

    protected abstract m b();

    public m a() {
        if (danmakus == null) {
            danmakus = b();
        }
        return danmakus;
    }
}
