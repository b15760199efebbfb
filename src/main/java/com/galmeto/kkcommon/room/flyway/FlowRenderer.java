/*
 * Scrolls a strip of queued marquee items across a GLSurfaceView under one shared translation.
 * addItem places each item after the last one, keeping the running pixel offset in totalLength,
 * and extends scrollEnd, the translation the strip must pass. onDrawFrame moves the strip left by
 * speed each frame; once it is past scrollEnd it notifies the listener, releases the items and
 * resets. offsetX and scrollEnd count in half surface widths, hence the divisions by screenWidth /
 * 2f; lock guards the list and this scroll state.
 */
package com.galmeto.kkcommon.room.flyway;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FlowRenderer implements MarqueeRenderer, RunwayListener {
    private final String TAG = FlowRenderer.class.getSimpleName();
    /**
     * Pixel gap between neighbouring items; with density 2 it is 80 px.
     */
    private static final float itemGap = 40 * AppConfig.density;
    private static float screenWidth;
    private MarqueeView.MarqueeListener listener;
    private final float speed = 0.006f;
    private float clearAlpha;
    private float offsetX;
    private float totalLength;
    private float scrollEnd;
    private Object lock;
    private GLSurfaceView glView;
    private List<MarqueeItem> items;
    private int repeatCount;
    /**
     * loopCount stays 1, so repeatCount < loopCount - 1 never holds in onDrawFrame and the first
     * pass past scrollEnd goes straight to the end branch.
     */
    private int loopCount = 1;

    public FlowRenderer(GLSurfaceView glView, Context context) {
        offsetX = 1f;
        scrollEnd = 1f;
        clearAlpha = 0;
        lock = new Object();
        this.glView = glView;
        items = new ArrayList<>();
    }

    @Override
    public void addItem(MarqueeItem item) {
        synchronized (lock) {
            DebugLog.verbose(TAG, "appendItem:" + item.toString());
            item.setListener(this);
            float itemWidth = item.getItemWidth();
            DebugLog.info(TAG, "itemWidth = " + itemWidth);
            // Before the first onSurfaceChanged the width is still 0, and the divisions below
            // would then be by zero, so AppConfig.screenWidth is used instead.
            if (screenWidth == 0) {
                DebugLog.error(TAG, "appendItem but width = 0");
                screenWidth = AppConfig.screenWidth;
            }
            // Example with a 1080 px surface (half 540) and density 2: a first item 270 px wide
            // takes scrollEnd from 1 to 1.5 with no gap; a second 540 px item adds (540 + 80) /
            // 540, about 1.148, and gets x offset 350.
            if (totalLength == 0) {
                scrollEnd = scrollEnd + itemWidth / (screenWidth / 2f);
            } else {
                scrollEnd = scrollEnd + (itemWidth + itemGap) / (screenWidth / 2f);
            }
            DebugLog.info(TAG, "oglEnd = " + scrollEnd);
            item.setXOffset(totalLength);
            totalLength += itemWidth + itemGap;
            items.add(item);
            if (items.size() > 0 && glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    @Override
    public ArrayList<MarqueeItem> getItems() {
        // items is created as an ArrayList and never reassigned, so the cast holds; the live list
        // itself is returned, not a copy.
        return items == null ? new ArrayList<MarqueeItem>() : (ArrayList) items;
    }

    @Override
    public void addListener(MarqueeView.MarqueeListener marqueeListener) {
        this.listener = marqueeListener;
    }

    @Override
    public void start() {
        // Releases and drops every item and returns scrollEnd and offsetX to their starting value
        // 1, with rendering back on demand.
        synchronized (lock) {
            DebugLog.verbose(TAG, "clear");
            if (glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
            for (MarqueeItem it : items) {
                it.release();
            }
            items.clear();
            totalLength = 0;
            scrollEnd = 1f;
            offsetX = 1f;
        }
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDrawFrame(GL10 gl) {
        synchronized (lock) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glLoadIdentity();
            gl.glClearColor(0, 0, 0, clearAlpha);

            if (items.size() <= 0) {
                return;
            }
            // offsetX equals exactly 1f only on the first frame after a reset, before the
            // decrement, so the start callback fires once per pass, always with a null item.
            if (offsetX == 1f && repeatCount == 0 && listener != null) {
                listener.onMarqueeStart(null);
            }
            gl.glTranslatef(offsetX, 0f, 0f);
            offsetX -= speed;
            if (-offsetX > scrollEnd) {
                if (repeatCount < loopCount - 1) {
                    repeatCount++;
                    if (listener != null) {
                        listener.onMarqueeRepeat(repeatCount);
                    }
                    offsetX = 1;
                } else {
                    if (glView != null) {
                        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                    if (listener != null) {
                        listener.onMarqueeEnd();
                    }
                    for (MarqueeItem it : items) {
                        it.release();
                    }
                    items.clear();
                    totalLength = 0;
                    scrollEnd = 1f;
                    offsetX = 1;
                    repeatCount = 0;
                }
            }
            for (MarqueeItem item : items) {
                item.draw(gl);
            }
            // Keeps scrollEnd - 1 plus one gap at least as large as the distance already scrolled,
            // 1 - offsetX, and grows totalLength by the same amount in pixels, so an item added
            // later is offset past the travelled part. Example with half width 540, an 80 px gap
            // and one 270 px item: at offsetX 0.3, distance = 0.7 - (0.5 + 0.148) = 0.052, so
            // scrollEnd gains 0.052 and totalLength about 28 px.
            if (loopCount == 1) {
                float distance = 1 - offsetX - (scrollEnd - 1f + itemGap / (screenWidth / 2f));
                if (distance > 0) {
                    totalLength += distance * (screenWidth / 2f);
                    scrollEnd += distance;
                }
            }
        }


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
            // The lock keeps addItem and start from changing the list during this loop.
            for (MarqueeItem item : items) {
                item.invalidateTexture();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            for (MarqueeItem item : items) {
                item.invalidateTexture();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        DebugLog.error(TAG, "onSurfaceCreated");
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0, 0, 0, clearAlpha);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 2);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    }

    @Override
    public void onUpdate(MarqueeItem item, float ratio) {
        DebugLog.verbose(TAG, ratio + " onUpdate " + item.toString());
        synchronized (lock) {
            // Re-lays out the items after the updated one from its end (offset + width + gap), so
            // they follow its new width. Every item other than the first match also adds ratio to
            // totalLength in pixels and ratio / (screenWidth / 2f) to scrollEnd.
            boolean offset = false;
            float start = 0;
            for (MarqueeItem it : items) {
                if (!offset && it.equals(item)) {
                    start = it.getXOffset() + it.getItemWidth() + itemGap;
                    offset = true;
                } else {
                    if (offset) {
                        it.setXOffset(start);
                        start += it.getItemWidth() + itemGap;
                    }
                    totalLength += ratio;
                    scrollEnd += ratio / (screenWidth / 2f);
                }
            }

        }
    }

}
