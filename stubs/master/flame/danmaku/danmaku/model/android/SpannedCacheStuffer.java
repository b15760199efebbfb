// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer: draws an item's text, spans included.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
