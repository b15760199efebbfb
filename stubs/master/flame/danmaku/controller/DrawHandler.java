// Stand-in for DanmakuFlameMaster's DrawHandler: only its Callback is used.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        /** The play clock moved on. */
        void updateTimer(DanmakuTimer timer);

        /** An item was shown. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The view is prepared and may be started. */
        void prepared();

        /** Every item has been drawn. */
        void drawingFinished();
    }
}
