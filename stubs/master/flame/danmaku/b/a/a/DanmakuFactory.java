// Stand-in for DanmakuFlameMaster's DanmakuFactory: makes new danmaku items of a given type.
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.d;

public class DanmakuFactory {

    public d a(int type) {
        return new d(type);
    }
}
