// Stand-in for DanmakuFlameMaster's DanmakuTimer (shortened name f): the play clock handed to DrawHandler callbacks.
package master.flame.danmaku.b.a;

public class f {
    /** Current play time in ms. */
    public long currMillisecond;
}
