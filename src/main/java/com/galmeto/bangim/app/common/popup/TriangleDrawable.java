/*
 * Draws a filled triangle whose tip points toward one edge of its bounds. The path is rebuilt on
 * every bounds change, or in draw if no bounds change has happened yet. The colour, alpha and
 * filter setters act on the paint, not on the ColorDrawable's own colour.
 */
package com.galmeto.bangim.app.common.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;

public class TriangleDrawable extends ColorDrawable
{
    /**
     * Only TOP, START, END and BOTTOM build a shape; any other value leaves the path empty, so
     * nothing is drawn.
     */
    private final int gravity;
    /**
     * Always transparent, so the drawColor call in draw leaves the canvas under the triangle
     * unchanged.
     */
    private final int backgroundColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;

    public TriangleDrawable(@ColorInt int color, final int gravity)
    {
        this.gravity = gravity;
        backgroundColor = Color.TRANSPARENT;
        paint.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    /**
     * Coordinates run from 0 to the bounds' width and height rather than from bounds.left and
     * bounds.top. For example, BOTTOM in 20x10 bounds gives corners (0,0), (10,10) and (20,0).
     */
    synchronized private void updatePath(Rect bounds)
    {
        path = new Path();
        switch (gravity)
        {
            case Gravity.TOP:
            {
                path.moveTo(0, bounds.height());
                path.lineTo(bounds.width() / 2, 0);
                path.lineTo(bounds.width(), bounds.height());
                path.lineTo(0, bounds.height());
                break;
            }

            // START is a relative gravity constant, so a plain LEFT value does not match this
            // case, nor does RIGHT match END.
            case Gravity.START:
            {
                path.moveTo(bounds.width(), bounds.height());
                path.lineTo(0, bounds.height() / 2);
                path.lineTo(bounds.width(), 0);
                path.lineTo(bounds.width(), bounds.height());
                break;
            }

            case Gravity.END:
            {
                path.moveTo(0, 0);
                path.lineTo(bounds.width(), bounds.height() / 2);
                path.lineTo(0, bounds.height());
                path.lineTo(0, 0);
                break;
            }

            case Gravity.BOTTOM:
            {
                path.moveTo(0, 0);
                path.lineTo(bounds.width() / 2, bounds.height());
                path.lineTo(bounds.width(), 0);
                path.lineTo(0, 0);
                break;
            }
        }

        path.close();
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        canvas.drawColor(backgroundColor);

        // This covers drawing before onBoundsChange has ever run.
        if (path == null)
        {
            updatePath(getBounds());
        }

        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColor(@ColorInt int color)
    {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        if (paint.getColorFilter() == null)
        {
            // The top byte of the colour is its alpha: 0 reports TRANSPARENT, while any other
            // alpha or any colour filter gives TRANSLUCENT, as the triangle never fills the bounds.
            switch (paint.getColor() >>> 24)
            {
                case 255:
                    return PixelFormat.TRANSLUCENT;
                case 0:
                    return PixelFormat.TRANSPARENT;
            }
        }

        return PixelFormat.TRANSLUCENT;
    }
}
