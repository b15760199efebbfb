// Stand-in for DanmakuFlameMaster's Danmakus (shortened name e): a list-backed collection of danmaku items, empty when made.
package master.flame.danmaku.b.a.a;

import java.util.ArrayList;
import java.util.Iterator;

import master.flame.danmaku.b.a.d;
import master.flame.danmaku.b.a.m;

public class e implements m {
    private final ArrayList<d> items = new ArrayList<d>();

    @Override
    public Iterator<d> iterator() {
        return items.iterator();
    }
}
