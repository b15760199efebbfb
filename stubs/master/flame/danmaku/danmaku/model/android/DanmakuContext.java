// Stand-in for DanmakuFlameMaster's DanmakuContext: the display settings of a DanmakuView and the factory (mDanmakuFactory) for its items.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    int style;
    float[] styleValues;
    boolean duplicateMergingEnabled = true;
    /** Most items kept at once; 0 or less for no limit. */
    int maximumVisibleSize = -1;
    float scrollSpeedFactor = 1.0f;
    BaseCacheStuffer cacheStuffer;
    BaseCacheStuffer.Proxy cacheStufferProxy;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * Text style (e.g. 2 for a stroked outline) and its values (e.g. the stroke width).
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean duplicateMergingEnabled) {
        this.duplicateMergingEnabled = duplicateMergingEnabled;
        return this;
    }

    public DanmakuContext setMaximumVisibleSizeInScreen(int maximumVisibleSize) {
        this.maximumVisibleSize = maximumVisibleSize;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float scrollSpeedFactor) {
        this.scrollSpeedFactor = scrollSpeedFactor;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }

    public int getMaximumVisibleSize() {
        return maximumVisibleSize;
    }

    public BaseCacheStuffer.Proxy getCacheStufferProxy() {
        return cacheStufferProxy;
    }
}
