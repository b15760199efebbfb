/*
 * Draws a news item's spans once into an offscreen bitmap and scrolls that bitmap across the view.
 * setDataSource stores the item. setupClickListener posts to the main thread to build its spans;
 * when they arrive it shows the view, tells the listener, measures, sets an 8 px step and starts
 * scrolling. onDraw slides the bitmap left by scrollOffset, holds it for pauseLimit frames once
 * its left edge passes 0, and stops advancing when its right edge is inside the view. release
 * clears the item so late span results are dropped.
 */
package com.galmeto.meshow.room.breakingnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.MarqueeTextView;

import java.util.ArrayList;

public class BreakingNewsTextView extends MarqueeTextView implements BreakingNewsDisplay {

    /**
     * The pixel gap around bitmap spans. measureSpans and renderToBitmap apply the same gap rule,
     * so the measured width matches what is drawn.
     */
    public static int spacing = CommonUtil.dpToPx(3);
    private Canvas bufferCanvas;
    private int scrollStep;
    private int startPosition;
    BreakingNewsItem dataSource;
    private ArrayList<BreakingNewsSpan> spans;
    /**
     * Counts frames spent in the pause; measureSpans and hideAndNotify reset it to 0.
     */
    int pauseCounter = 0;
    int pauseLimit = 100;

    public interface NewsStateListener {
        void onNewsAttached(BreakingNewsItem source);

        void onHidden();
    }

    NewsStateListener stateListener;

    public void setBreakingNewsState(NewsStateListener listener) {
        stateListener = listener;
    }

    public BreakingNewsTextView(Context context) {
        super(context);
        this.context = context;
        textPaint = getPaint();
    }

    public BreakingNewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textPaint = getPaint();
    }

    public BreakingNewsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textPaint = getPaint();
    }

    private Context context;


    @Override
    public void onClick(View view) {
    }

    /**
     * @param scrollPixels 滚动像素
     * @param startPos     暂停位置
     */
    public void setScrollSteps(int scrollPixels, int startPos) {
        scrollStep = scrollPixels;
        startPosition = startPos;
    }

    Bitmap cachedBitmap;

    @Override
    public void onDraw(Canvas canvas) {
        int scrollPixels;
        scrollPixels = scrollStep;
        // The left edge has passed 0. For up to pauseLimit frames the bitmap is drawn shifted by
        // startPosition and the method returns before scrollOffset advances, so the same position
        // repeats. Right after measureSpans the x position equals viewWidth, so the bitmap starts
        // just off the right edge.
        if (textX - scrollOffset < 0) {
            scrollPixels = startPosition;
            if (pauseCounter < pauseLimit) {
                pauseCounter++;
                if (cachedBitmap == null) {
                    renderToBitmap();
                }
                textPaint.setColor(Color.WHITE);
                canvas.drawBitmap(cachedBitmap, scrollPixels + (textX - scrollOffset), 0, textPaint);
                invalidate();
                return;
            }
        }
        // Stops once the bitmap's right end is inside the view. With viewWidth 1080 and
        // initialOffset 600, scrolling stops when x drops below 480, before x reaches 0, so
        // shorter news never pauses.
        if (textX - scrollOffset < -initialOffset + viewWidth) {
            running = false;
        }

        // Skips drawing until measureSpans has set a positive width, since Bitmap.createBitmap
        // rejects a width of 0.
        if (initialOffset > 0) {
            if (cachedBitmap == null) {
                renderToBitmap();
            }
            textPaint.setColor(Color.WHITE);
            canvas.drawBitmap(cachedBitmap, textX - scrollOffset, 0, textPaint);
        }


        if (running) {
            scrollOffset += scrollPixels;
            // maxScroll minus initialOffset is viewWidth plus initialOffset, the full distance
            // from off the right edge to off the left. Past that point scrollOffset wraps back to
            // the start.
            if (scrollOffset > maxScroll) {
                scrollOffset = initialOffset;
            }
            invalidate();
        }
    }

    /**
     * The bitmap is initialOffset wide and 16dp tall. The pen starts at x = 5 px. Text is drawn on
     * baselineY, and icons sit 2dp from the top with spacing on both sides, except no left gap
     * when the previous span is also a bitmap.
     */
    private void renderToBitmap() {
        int viewHeight = CommonUtil.dpToPxCtx(context, 16);
        int viewWidth = (int) initialOffset;
        cachedBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(cachedBitmap);
        int index = 5;
        BreakingNewsSpan span = null;
        for (BreakingNewsSpan entity : spans) {
            if (entity.kind.equals(BreakingNewsSpan.SpanKind.Text)) {
                String result = (String) entity.content;
                textPaint.setColor(entity.color);
                bufferCanvas.drawText(result, 0, result.length(), index, baselineY, textPaint);
            } else if (entity.kind.equals(BreakingNewsSpan.SpanKind.Bitmap)) {
                textPaint.setColor(Color.WHITE);
                Bitmap bitmap = (Bitmap) entity.content;
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                int tempLeft = spacing;
                int tempRight = spacing;
                if (span != null) {//上一个是bitmap时不留左间距
                    if (span.kind.equals(BreakingNewsSpan.SpanKind.Bitmap)) {
                        tempLeft = 0;
                    }
                }
                float left = index + tempLeft;
                float top = CommonUtil.dpToPxCtx(context, 2);
                float right = left + entity.width;
                float bottom = top + entity.height;
                Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
                bufferCanvas.drawBitmap(bitmap, src, dst, textPaint);
                // Advances by the gaps actually used: two adjacent 30 px icons with a spacing of 9
                // take 9 + 30 + 9 and then 0 + 30 + 9.
                index += tempLeft + tempRight;
            }
            index += entity.width;
            span = entity;
        }
    }

    /**
     * Sums span widths plus bitmap gaps into initialOffset, the bitmap width, then adds 5dp. It
     * places the bitmap just off the right edge and drops the cached bitmap so the next onDraw
     * renders the new spans.
     */
    private void measureSpans() {
        pauseCounter = 0;
        initialOffset = 0;
        BreakingNewsSpan last = null;
        for (int i = 0; i < spans.size(); i++) {
            BreakingNewsSpan span = spans.get(i);
            // The gap rule matches renderToBitmap: a bitmap after another bitmap adds one spacing,
            // and any other bitmap adds two.
            initialOffset += spans.get(i).width;
            if (span.kind == BreakingNewsSpan.SpanKind.Bitmap) {
                if (last != null) {
                    if (last.kind == BreakingNewsSpan.SpanKind.Bitmap) {
                        initialOffset += spacing;
                    } else {
                        initialOffset += spacing * 2;
                    }
                } else {
                    initialOffset += spacing * 2;
                }
            }
            last = span;
        }
        initialOffset += CommonUtil.dpToPx(5);
        viewWidth = getWidth();
        // getWidth is 0 before layout, so the screen width stands in.
        if (viewWidth == 0) {
            viewWidth = AppConfig.screenWidth;
        }
        scrollOffset = initialOffset;
        textX = viewWidth + initialOffset;
        maxScroll = viewWidth + initialOffset * 2;
        baselineY = getTextSize() + getPaddingTop();
        cachedBitmap = null;
    }

    @Override
    public void setupClickListener() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null) {
                    dataSource.buildSpans(textPaint, new BreakingNewsItem.NewsListCallback() {
                        @Override
                        public void onLoaded(ArrayList<BreakingNewsSpan> list) {
                            // dataSource is checked again because release may have cleared it
                            // while the spans were loading; in that case the list is ignored.
                            if (dataSource != null) {
                                spans = list;
                                setVisibility(View.VISIBLE);
                                if (stateListener != null) {
                                    stateListener.onNewsAttached(dataSource);
                                }
                                measureSpans();
                                setScrollSteps(8, 3);
                                startScroll();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @param source 数据源
     * @return 头条控件
     */
    public BreakingNewsDisplay setDataSource(BreakingNewsItem source) {
        dataSource = source;
        return this;
    }

    public void hideAndNotify() {
        pauseCounter = 0;
        // Posting runs the visibility change and onHidden on the view's UI thread after the
        // current work.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                if (stateListener != null) {
                    stateListener.onHidden();
                }
            }
        });
    }

    private void releaseSource() {
        dataSource = null;
    }

    public void release() {
        releaseSource();
    }
}
