// Stand-in for DanmakuFlameMaster's IDanmakus: a collection of danmaku items, as a parser returns them.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
}
