/*
 * Draws thin gradient lines on its edges: left, top, right and bottom borders plus a vertical
 * center line, each LINE_WIDTH thick. Each setter stores a color array of at least two entries
 * with optional stop positions and posts a redraw. clearColors removes every line. onDraw paints
 * each line whose colors are set, creating a new Paint and LinearGradient on every pass.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

public  class  PKCoverLayout extends RelativeLayout {
    private static final String TAG = PKCoverLayout.class.getSimpleName();
    /**
     * Computed once from 1.5dp when the class loads.
     */
    private static int LINE_WIDTH = CommonUtil.dpToPx(1.5f);
    /**
     * A null array means that line is not drawn.
     */
    private int[] leftColors;
    private int[] topColors;
    private int[] rightColors;
    private int[] bottomColors;
    private int[] horiCenterColors;

    /**
     * Stop positions passed to LinearGradient; null spreads the colors evenly.
     */
    private float[] leftPercents;
    private float[] topPercents;
    private float[] rightPercents;
    private float[] bottomPercents;
    private float[] horiCenterPercents;

    /**
     * Where the center line starts, as a percent of the height; 0 or less starts it at the top.
     */
    private int horiCenterOffset = 0;

    public PKCoverLayout(Context context) {
        super(context, null, 0);
        // A ViewGroup skips onDraw unless this is turned off.
        setWillNotDraw(false);
    }

    public PKCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWillNotDraw(false);
    }

    public PKCoverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setLeftColors(int[] color, float[] colorPer) {
        // Fewer than two colors is ignored and the line drawn before stays as it was, since
        // LinearGradient needs at least two colors.
        if (color == null || color.length <= 1) {
            return;
        }
        DebugLog.info(TAG, "setLeftColors 1 colors = " + color);
        leftColors = color;
        // A null colorPer keeps the earlier percents only while they match the length of color;
        // otherwise they are cleared, since LinearGradient throws on a mismatch.
        if (colorPer != null) {
            DebugLog.info(TAG, "setLeftColors 2 " + "colorPer = " + colorPer);
            leftPercents = colorPer;
        } else if (leftPercents != null && leftPercents.length != color.length) {
            leftPercents = null;
        }
        // postInvalidate lets these setters be called from threads other than the UI thread.
        postInvalidate();
    }

    /**
     * Top colors run left to right across the full width; percents follow the same length rule as
     * setLeftColors.
     */
    public void setTopColors(int[] color, float[] colorPer) {
        if (color == null || color.length <= 1) {
            return;
        }
        DebugLog.info(TAG, "setTopColors 1 colors = " + color);
        topColors = color;
        if (colorPer != null) {
            DebugLog.info(TAG, "setTopColors 2 " + "colorPer = " + colorPer);
            topPercents = colorPer;
        } else if (topPercents != null && topPercents.length != color.length) {
            topPercents = null;
        }
        postInvalidate();
    }

    /**
     * Right colors run top to bottom; percents follow the same length rule as setLeftColors.
     */
    public void setRightColors(int[] color, float[] colorPer) {
        if (color == null || color.length <= 1) {
            return;
        }
        DebugLog.info(TAG, "setRightColors 1 colors = " + color);
        rightColors = color;
        if (colorPer != null) {
            DebugLog.info(TAG, "setRightColors 2 " + "colorPer = " + colorPer.toString());
            rightPercents = colorPer;
        } else if (rightPercents != null && rightPercents.length != color.length) {
            rightPercents = null;
        }
        postInvalidate();
    }

    /**
     * Bottom colors run left to right; percents follow the same length rule as setLeftColors.
     */
    public void setBottomColors(int[] color, float[] colorPer) {
        if (color == null || color.length <= 1) {
            return;
        }
        DebugLog.info(TAG, "setBottomColors 1 colors = " + color);
        bottomColors = color;
        if (colorPer != null) {
            DebugLog.info(TAG, "setBottomColors 2 " + "colorPer = " + colorPer);
            bottomPercents = colorPer;
        } else if (bottomPercents != null && bottomPercents.length != color.length) {
            bottomPercents = null;
        }
        postInvalidate();
    }

    /**
     * The offset is stored only when the colors pass the check, so an invalid color array leaves
     * the old offset in place.
     */
    public void setHoriCenterColors(int[] color, float[] colorPer, int horiCenterOffset) {
        if (color == null || color.length <= 1) {
            return;
        }
        DebugLog.info(TAG, "setHoriCenterColors 1 colors = " + color);
        horiCenterColors = color;
        this.horiCenterOffset = horiCenterOffset;
        if (colorPer != null) {
            DebugLog.info(TAG, "setHoriCenterColors 2 " + "colorPer = " + colorPer);
            horiCenterPercents = colorPer;
        } else if (horiCenterPercents != null && horiCenterPercents.length != color.length) {
            horiCenterPercents = null;
        }
        postInvalidate();
    }

    /**
     * Turns off every line and moves the center line back to the top.
     */
    public void clearColors() {
        leftColors = null;
        topColors = null;
        rightColors = null;
        bottomColors = null;
        horiCenterColors = null;
        leftPercents = null;
        topPercents = null;
        rightPercents = null;
        bottomPercents = null;
        horiCenterPercents = null;
        horiCenterOffset = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the lines sit beneath any child views.
        super.onDraw(canvas);

        DebugLog.info(TAG, "onDraw");

        if (leftColors != null && leftColors.length > 1) {
            Paint paintLeft = new Paint();
            paintLeft.setAntiAlias(true);
            // Vertical gradient from the top to the measured height; CLAMP repeats the end colors
            // past either end.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(),
                    leftColors, leftPercents, Shader.TileMode.CLAMP);
            paintLeft.setShader(linearGradient);

            float leftRectLeft = 0;
            float ledtRectTop = 0;
            // The strip covers x from 0 to LINE_WIDTH along the whole height.
            float leftRectRight = LINE_WIDTH;
            float leftRectBottom = getMeasuredHeight();
            DebugLog.info(TAG, "onDraw Left left: " + leftRectLeft + " top: " + ledtRectTop
                    + " right: " + leftRectRight + " bottom: " + leftRectBottom);
            canvas.drawRect(leftRectLeft, ledtRectTop, leftRectRight, leftRectBottom, paintLeft);
        }

        if (topColors != null && topColors.length > 1) {
            Paint paintTop = new Paint();
            paintTop.setAntiAlias(true);
            // Horizontal gradient across the width for the top strip.
            LinearGradient linearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                    topColors, topPercents, Shader.TileMode.CLAMP);
            paintTop.setShader(linearGradient);

            float topRectLeft = 0;
            float topRectTop = 0;
            float topRectRight = getMeasuredWidth();
            float topRectBottom = LINE_WIDTH;
            DebugLog.info(TAG, "onDraw Top left: " + topRectLeft + " top: " + topRectTop
                    + " right: " + topRectRight + " bottom: " + topRectBottom);
            canvas.drawRect(topRectLeft, topRectTop, topRectRight, topRectBottom, paintTop);
        }

        if (rightColors != null && rightColors.length > 1) {
            Paint paintRight = new Paint();
            paintRight.setAntiAlias(true);
            // This gradient varies only with y, so starting it at x 0 still colors the strip at
            // the right edge correctly.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(),
                    rightColors, rightPercents, Shader.TileMode.CLAMP);
            paintRight.setShader(linearGradient);

            // With a width of 1080 and LINE_WIDTH 4 px, the strip spans x 1076 to 1080.
            float rightRectLeft = getMeasuredWidth() - LINE_WIDTH;
            float rightRectTop = 0 ;
            float rightRectRight = getMeasuredWidth();
            float rightRectBottom =  getMeasuredHeight();
            DebugLog.info(TAG, "onDraw Right left: " + rightRectLeft + " top: " + rightRectTop
                    + " right: " + rightRectRight + " bottom: " + rightRectBottom);
            canvas.drawRect(rightRectLeft, rightRectTop, rightRectRight, rightRectBottom,
                    paintRight);
        }

        if (bottomColors != null && bottomColors.length > 1) {
            Paint paintBottom = new Paint();
            paintBottom.setAntiAlias(true);
            // This gradient varies only with x, so starting it at y 0 still colors the strip at
            // the bottom correctly.
            LinearGradient linearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                    bottomColors, bottomPercents, Shader.TileMode.CLAMP);
            paintBottom.setShader(linearGradient);

            float bottomRectLeft = 0;
            // With a height of 1920 and LINE_WIDTH 4 px, the strip spans y 1916 to 1920.
            float bottomRectTop = getMeasuredHeight() - LINE_WIDTH;
            float bottomRectRight = getMeasuredWidth();
            float bottomRectBottom =  getMeasuredHeight();
            DebugLog.info(TAG, "onDraw Bottom left: " + bottomRectLeft + " top: " + bottomRectTop
                    + " right: " + bottomRectRight + " bottom: " + bottomRectBottom);
            canvas.drawRect(bottomRectLeft, bottomRectTop, bottomRectRight, bottomRectBottom, paintBottom);
        }

        if (horiCenterColors != null && horiCenterColors.length > 1) {
            Paint paintHoriCenter = new Paint();
            paintHoriCenter.setAntiAlias(true);
            // The gradient spans the full height even when the line starts lower, so a line
            // starting at 30% shows only the colors from 30% downward.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(),
                    horiCenterColors, horiCenterPercents, Shader.TileMode.CLAMP);
            paintHoriCenter.setShader(linearGradient);

            // Integer division centers the strip: width 1081 and LINE_WIDTH 4 give (1081 − 4) / 2
            // = 538, so it spans 538 to 542.
            float horiCenterRectLeft = (getMeasuredWidth() - LINE_WIDTH ) / 2;
            // The offset is read as a percent and truncated: 30 on a height of 1000 starts the
            // line at y 300.
            float horiCenterRectTop = horiCenterOffset > 0 ? (int) (horiCenterOffset * getMeasuredHeight() * 1.0f / 100) : 0;
            float horiCenterRectRight = horiCenterRectLeft + LINE_WIDTH;
            float horiCenterRectBottom =  getMeasuredHeight();
            DebugLog.info(TAG, "onDraw HoriCenter left: " + horiCenterRectLeft + " top: " + horiCenterRectTop
                    + " right: " + horiCenterRectRight + " bottom: " + horiCenterRectBottom);
            canvas.drawRect(horiCenterRectLeft, horiCenterRectTop, horiCenterRectRight, horiCenterRectBottom,
                    paintHoriCenter);
        }
    }
}
