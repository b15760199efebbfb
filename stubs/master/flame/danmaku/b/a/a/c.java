// Stand-in for DanmakuFlameMaster's DanmakuContext (shortened name c): the display settings of a DanmakuView and the factory (u) for its items.
package master.flame.danmaku.b.a.a;

public class c {
    public final DanmakuFactory u = new DanmakuFactory();

    int style;
    float[] styleValues;
    boolean duplicateMergingEnabled = true;
    /** Most items kept at once; 0 or less for no limit. */
    int maximumVisibleSize = -1;
    float scrollSpeedFactor = 1.0f;
    b_2 cacheStuffer;
    b_2.a_2 cacheStufferProxy;

    public static c a() {
        return new c();
    }

    /**
     * Text style (e.g. 2 for a stroked outline) and its values (e.g. the stroke width).
     */
    public c a(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public c a(boolean duplicateMergingEnabled) {
        this.duplicateMergingEnabled = duplicateMergingEnabled;
        return this;
    }

    public c a(int maximumVisibleSize) {
        this.maximumVisibleSize = maximumVisibleSize;
        return this;
    }

    public c a(float scrollSpeedFactor) {
        this.scrollSpeedFactor = scrollSpeedFactor;
        return this;
    }

    public c a(b_2 cacheStuffer, b_2.a_2 proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    public int getMaximumVisibleSize() {
        return maximumVisibleSize;
    }

    public b_2.a_2 getCacheStufferProxy() {
        return cacheStufferProxy;
    }
}
