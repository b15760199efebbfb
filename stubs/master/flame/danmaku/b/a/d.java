// Stand-in for DanmakuFlameMaster's BaseDanmaku (shortened name d): one danmaku item, with its text, style and the play time at which it shows.
package master.flame.danmaku.b.a;

public class d {
    /** Kind of item, e.g. 1 for a line scrolling right to left. */
    public final int type;
    /** Text shown. */
    public CharSequence b;
    /** Text colour. */
    public int f;
    /** Text shadow colour. */
    public int i;
    /** Text size in pixels. */
    public float k;
    /** Underline colour; 0 draws none. */
    public int l;
    /** Padding in pixels. */
    public int m;
    /** Priority; higher items are kept first. */
    public int n;
    /** True for an item added live rather than parsed. */
    public boolean x;

    private long time;

    public d(int type) {
        this.type = type;
    }

    /**
     * Sets the play time, in ms of the view's timeline, at which the item shows.
     */
    public void d(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
