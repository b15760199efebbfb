// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (shortened name j): draws an item's text, spans included.
package master.flame.danmaku.b.a.a;

public class j extends b_2 {
}
