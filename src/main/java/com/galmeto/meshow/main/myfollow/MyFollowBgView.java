/*
 * Draws a rounded rectangle filling the whole view in backgroundColor, with a corner radius of
 * half the height, so the ends are round. Both constructors build the paints once in initPaints,
 * and onDraw makes a new RectF each time from the current size.
 */
package com.galmeto.meshow.main.myfollow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.bangim.frame.util.ImLogger;

public class MyFollowBgView extends View{

    /**
     * Applied to fillPaint on every onDraw, so a change to this field shows on the next redraw.
     */
    int backgroundColor = Color.parseColor("#f1ff6c37");

    private Paint fillPaint;
    private Paint grayPaint;

    public MyFollowBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyFollowBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    protected void initPaints() {
        fillPaint = new Paint();
        grayPaint = new Paint();

        fillPaint.setAntiAlias(true);
        grayPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ImLogger.debug("xyz","==follow bg width = " + getWidth() + ",height=" + getHeight());
        RectF myRect = new RectF(0, 0, getWidth(),getHeight());

        fillPaint.setColor(backgroundColor);
        // The radius uses integer division, so height 41 gives radius 20; when width is at least
        // height, the ends are semicircles.
        canvas.drawRoundRect(myRect,getHeight()/2,getHeight()/2,fillPaint);

    }
}
