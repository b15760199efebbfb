/*
 * Shows queued marquee items one at a time on a GLSurfaceView. The current item is drawn at a
 * translation that starts at the right edge (offsetX 1) and drops by 0.008 each frame. Items wait
 * in the shared MarqueeItemList; nextItem takes the head, resets the pass state and computes
 * endPosition, the translation at which the item has fully left on the left. The item's index
 * decides how it leaves: 0 and 1 play one pass, while 2 to 5 repeat up to that many passes, cut
 * short when a waiting item carries a later timestamp. lock guards queue access and pass state.
 */
package com.galmeto.kkcommon.room.flyway;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FlyWayRenderer implements GLSurfaceView.Renderer, MarqueeRenderer, RunwayListener {
    private final static String TAG = FlyWayRenderer.class.getSimpleName();

    /**
     * Public and static: MarqueeView.syncWidth and onSurfaceChanged overwrite it, and every
     * instance reads the same value.
     */
    public static int screenWidth = AppConfig.fallbackWidth;
    private static float gapRatio = 0.5f;
    private float offsetX = 1f;
    private float endPosition;
    private static float clearAlpha = 0;
    private int repeatCount;
    private MarqueeItem currentItem;
    private MarqueeView.MarqueeListener listener;
    /**
     * For 0x99000000 each channel shift below yields 0, so all three colours are 0f and the top
     * byte is not read.
     */
    private long bgColorArgb = 0x99000000;
    private float bgRed = ((bgColorArgb >> 16) & 0xff) / 255f;
    private float bgGreen = ((bgColorArgb >> 8) & 0xff) / 255f;
    private float bgBlue = (bgColorArgb & 0xff) / 255f;
    private Object lock = new Object();

    public FlyWayRenderer(Context context) {
        if (screenWidth == 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

    }

    @Override
    public void addItem(MarqueeItem item) {
        synchronized (lock) {
            DebugLog.debug(TAG, ">>appendItem:" + item.toString());
            item.setListener(this);
            DebugLog.verbose(TAG, "------------------before added------------------");
            logItems();
            DebugLog.verbose(TAG, "----------------------------------------------");
            MarqueeItemList.getInstance().add(item);
            // Sorting happens only when GlobalConfig.versionCode is 1; otherwise the list is left
            // as add produced it.
            if(GlobalConfig.versionCode == 1){
                MarqueeItemList.getInstance().sort();
            }
            DebugLog.verbose(TAG, "------------------after sort------------------");
            logItems();
            DebugLog.verbose(TAG, "----------------------------------------------");
        }
    }



    protected void logItems() {
        MarqueeItemList.getInstance().forEachItem(new MarqueeItemList.ItemVisitor() {
            @Override
            public void visit(MarqueeItem item) {
                DebugLog.info(TAG, "|" + item.toString());
            }
        });
    }

    @Override
    public ArrayList<MarqueeItem> getItems() {
        return MarqueeItemList.getInstance().getItems();
    }

    @Override
    public void addListener(MarqueeView.MarqueeListener marqueeListener) {
        this.listener = marqueeListener;
    }

    @Override
    public void start() {
        // Releases the current item, clears the shared queue and returns offsetX, repeatCount and
        // endPosition to their starting values.
        synchronized (lock) {
            DebugLog.verbose(TAG, "clear");
            if (currentItem != null) {
                currentItem.release();
            }
            currentItem = null;
            endPosition = -1;
            offsetX = 1f;
            repeatCount = 0;
            MarqueeItemList.getInstance().clear();
        }
    }

    boolean firstPass = true;
    long lastFpsTime = 0;
    int frameCount = 0;

    @SuppressLint("WrongCall")
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (lock) {
            try {
                logFrameRate();
                int size = MarqueeItemList.getInstance().getItems().size();
                // With nothing queued and nothing showing, the frame is cleared to transparent and
                // nothing is drawn.
                if (size <= 0 && currentItem == null) {
                    if (gl != null) {
                        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                        gl.glLoadIdentity();
                        gl.glClearColor(0f, 0f, 0f, 0);
                    }
                    return;
                }
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                gl.glLoadIdentity();
                // With the network disabled the clear colour comes from bgRed, bgGreen and bgBlue;
                // it applies from the next glClear.
                if (KKCommonApplication.getInstance().isNetworkDisabled()) {
                    gl.glClearColor(bgRed, bgGreen, bgBlue, clearAlpha);
                } else {
                    gl.glClearColor(0f, 0f, 0f, clearAlpha);
                }
                // size is re-read after nextItem because that call removes the head of the queue;
                // later branches use it to know whether another item is waiting.
                if (currentItem == null) {
                    currentItem = nextItem();
                    size = MarqueeItemList.getInstance().getItems().size();
                    DebugLog.verbose(TAG, ">>>>>>onMarqueeStart:" + currentItem);
                }
                // offsetX is exactly 1f only on the first frame of a pass, so with repeatCount 0
                // this fires once per item.
                if (offsetX == 1f && listener != null && repeatCount == 0) {
                    listener.onMarqueeStart(currentItem);
                }
                gl.glTranslatef(offsetX, 0f, 0f);
                offsetX -= 0.008f;
                currentItem.draw(gl);
                int valueType = currentItem.getIndex();

                // Example with a 1080 px surface (half 540) and an 810 px item: endPosition = -810
                // / 540 - 1 = -2.5, reached after about 438 frames. A type-0 item with another
                // item waiting leaves at endPosition + 2 = -0.5, before it has fully scrolled off;
                // type 1 waits for -2.5.
                float localEndPosition = valueType == 0 ? endPosition + 2 : endPosition;
                switch (valueType) {
                    case 0:
                    case 1:
                        if (size > 0) {
                            if (offsetX < localEndPosition) {
                                currentItem.release();
                                currentItem = nextItem();
                                size = MarqueeItemList.getInstance().getItems().size();
                            }
                        } else {
                            if (offsetX < endPosition) {
                                currentItem.release();
                                currentItem = null;
                                offsetX = 1f;
                                repeatCount = 0;
                                endPosition = -1f;
                                if (listener != null) {
                                    listener.onMarqueeEnd();
                                }
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // offsetX + 0.4 < 0.1 means offsetX is below -0.3; firstPass keeps
                        // onMarqueeNearEnd to one call per pass and is reset when a new pass
                        // starts.
                        if (((offsetX - -0.4) < 0.1) && firstPass) {
                            if (listener != null) {
                                listener.onMarqueeNearEnd(currentItem);
                            }
                            firstPass = false;
                        }
                        // The first pass is only examined once offsetX is below -1; repeats are
                        // examined every frame.
                        if (offsetX < -1 || repeatCount > 0) {
                            long currentTimestamp = currentItem.getTimestamp();
                            int remaining = MarqueeItemList.getInstance().getItems().size();
                            boolean hasNewTask = remaining > 0;
                            // isTimeout holds when an item is waiting and the current item's
                            // timestamp is earlier than the queue head's.
                            boolean isTimeout = hasNewTask && currentTimestamp < MarqueeItemList.getInstance().first().getTimestamp();
                            // 等待项比当前项更早时，当前项重复两次以上即被打断
                            boolean needToInterpret = isTimeout && (repeatCount > 2 || repeatCount == 2 && offsetX < (endPosition + 2));
                            // On an interrupt the next item starts at once, without another
                            // restart and without onMarqueeEnd.
                            if (needToInterpret) {
                                currentItem.release();
                                currentItem = nextItem();
                                size = MarqueeItemList.getInstance().getItems().size();
                            } else if ((offsetX < endPosition && repeatCount < 1) ||
                                    (offsetX < (endPosition + 2) && repeatCount == 1 || offsetX < 1 && repeatCount >= 2) && isTimeout || //2次以后且要超时的时候打断处理
                                    (!isTimeout && offsetX < endPosition)) {
                                // Reached through one of three conditions: the first pass passing
                                // endPosition; under timeout, the second pass passing endPosition
                                // + 2 or a third or later pass dropping below 1 on its first
                                // frame; or, without timeout, any pass passing endPosition.
                                // Example for a type-2 item under timeout: the first pass restarts
                                // at -2.5, the second at -0.5, and repeatCount then reaches 2, so
                                // the next item is taken.
                                offsetX = 1;
                                repeatCount++;
                                firstPass = true;
                                // After valueType passes the item leaves: the next waiting item
                                // starts, or, with none waiting, the marquee resets and
                                // onMarqueeEnd fires.
                                if (repeatCount >= valueType) {
                                    if (hasNewTask) {
                                        DebugLog.verbose(TAG, "valueType " + valueType + " move to end and get more item ,and show next");
                                        currentItem.release();
                                        currentItem = nextItem();
                                        size = MarqueeItemList.getInstance().getItems().size();
                                    } else {
                                        DebugLog.verbose(TAG, "valueType " + valueType + " move to end and no more item , >>>>>marquee complete");
                                        currentItem.release();
                                        currentItem = null;
                                        offsetX = 1f;
                                        repeatCount = 0;
                                        firstPass = true;
                                        endPosition = -1f;
                                        if (listener != null) {
                                            listener.onMarqueeEnd();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        DebugLog.error(TAG, "uncache maxMarqueeCount:" + valueType);
                        break;
                }
            } catch (Exception e) {
                // Any exception is logged and the frame ends, so it does not propagate out of
                // onDrawFrame.
                DebugLog.error("flyway", "Fly way onDrawFrame error e=" + e.toString());
            }
        }
    }

    private void logFrameRate() {
        // Counts frames and every 5 s logs frameCount / 5 as integer frames per second, e.g. 300
        // frames gives 60; the frame that closes the window is not counted.
        if (lastFpsTime == 0) {
            lastFpsTime = System.currentTimeMillis();
            frameCount = 0;
        }
        if (System.currentTimeMillis() - lastFpsTime > 5000) {
            DebugLog.debug("flyway", "fly way rate=" + frameCount / 5);
            lastFpsTime = System.currentTimeMillis();
            frameCount = 0;
        } else {
            frameCount++;
        }
    }

    private MarqueeItem nextItem() {
        offsetX = 1f;
        repeatCount = 0;
        firstPass = true;
        MarqueeItem item = null;
        if (MarqueeItemList.getInstance().size() > 0) {
            item = MarqueeItemList.getInstance().removeFirst();
            // An 810 px item on a 1080 px surface gives -2.5. An empty queue returns null and
            // leaves endPosition unchanged.
            endPosition = -item.getItemWidth() / (screenWidth / 2f) - 1;
            DebugLog.info(TAG, "oglEnd = " + endPosition);
        }
        DebugLog.verbose(TAG, "getNextItem : " + item);
        return item;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        DebugLog.error(TAG, "onSurfaceChanged " + width + " x " + height);
        screenWidth = width;
        gl.glOrthof(-width / 2, width / 2, -height / 2, height / 2, 1, -1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        synchronized (lock) {
            if (currentItem != null) {
                currentItem.invalidateTexture();
            }
        }
    }

    public MarqueeItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (currentItem != null) {
                currentItem.invalidateTexture();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DebugLog.error(TAG, "onSurfaceCreated");
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        if (KKCommonApplication.getInstance().isNetworkDisabled()) {
            gl.glClearColor(bgRed, bgGreen, bgBlue, clearAlpha);
        } else {
            gl.glClearColor(0f, 0f, 0f, clearAlpha);
        }
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 2);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    }

    @Override
    public void onUpdate(MarqueeItem item, float ratio) {
        synchronized (lock) {
            // The width is read from currentItem whatever item reported the update, so endPosition
            // follows the on-screen item's new width.
            if (currentItem != null) {
                DebugLog.verbose(TAG, "onUpdate " + item.toString());
                endPosition = -currentItem.getItemWidth() / (screenWidth / 2f) - 1;
            }
        }
    }
}
