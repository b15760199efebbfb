// Stand-in for DanmakuFlameMaster's Danmakus: a list-backed collection of danmaku items, empty when made.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final ArrayList<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    @Override
    public Iterator<BaseDanmaku> iterator() {
        return items.iterator();
    }
}
