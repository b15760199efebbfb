// Stand-in for DanmakuFlameMaster's DanmakuTimer: the play clock handed to DrawHandler callbacks.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** Current play time in ms. */
    public long currMillisecond;
}
