// Stand-in for DanmakuFlameMaster's BaseDanmaku: one danmaku item, with its text, style and the play time at which it shows.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** Kind of item, e.g. 1 for a line scrolling right to left. */
    public final int type;
    /** Text shown. */
    public CharSequence text;
    /** Text colour. */
    public int textColor;
    /** Text shadow colour. */
    public int textShadowColor;
    /** Text size in pixels. */
    public float textSize;
    /** Underline colour; 0 draws none. */
    public int underlineColor;
    /** Padding in pixels. */
    public int padding;
    /** Priority; higher items are kept first. */
    public int priority;
    /** True for an item added live rather than parsed. */
    public boolean isLive;

    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    /**
     * Sets the play time, in ms of the view's timeline, at which the item shows.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
