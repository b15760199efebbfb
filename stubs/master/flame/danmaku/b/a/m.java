// Stand-in for DanmakuFlameMaster's IDanmakus (shortened name m): a collection of danmaku items, as a parser returns them.
package master.flame.danmaku.b.a;

public interface m extends Iterable<d> {
}
