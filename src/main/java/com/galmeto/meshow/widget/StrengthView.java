/*
 * Draws one small rounded bar whose color shows a strength level set through setStrength. The bar
 * is gray by default, and levels 0, 1 and 2 choose the warning, style and high colors. The view
 * always measures to the bar's fixed size, and in the layout editor it skips setup and drawing.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;

public class StrengthView extends View {

    private int grayColor;
    private int warningColor;
    private int styleColor;
    private int highColor;

    private int barHeight;
    private int barWidth;
    private int currentColor;
    private int cornerRadius;

    private Paint paint;
    private RectF rect;

    public StrengthView(Context context) {
        this(context,null);
    }

    public StrengthView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public StrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In edit mode init is skipped, so paint and rect stay null, which is why onDraw and
        // setStrength return early in that mode.
        if(!isInEditMode()){
            init();
        }
    }

    private void init(){
        grayColor = getResources().getColor(R.color.kk_d8d8d8);
        warningColor = getResources().getColor(R.color.kk_ff6262);
        styleColor = getResources().getColor(R.color.kk_style_color);
        // highColor is set equal to styleColor here, so levels 1 and 2 draw the same color.
        highColor = styleColor;
        currentColor = grayColor;
        barWidth = CommonUtil.dpToPxCtx(getContext(), 22f);
        barHeight = CommonUtil.dpToPxCtx(getContext(),5f);
        cornerRadius = CommonUtil.dpToPxCtx(getContext(),1f);
        rect = new RectF(0.0f,0.0f,barWidth,barHeight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(currentColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure spec is overridden: the view is always exactly 22 dp by 5 dp, the
        // same size as rect.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight,MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isInEditMode())
            return;
        canvas.drawRoundRect(rect,cornerRadius, cornerRadius, paint);
    }

    public void setStrength(byte strength){
        if(isInEditMode())
            return;
        int color = grayColor;
        // Any value other than 0, 1 or 2, including negative bytes, falls back to gray.
        switch (strength){
            case 0:
                color = warningColor;
                break;
            case 1:
                color = styleColor;
                break;
            case 2:
                color = highColor;
                break;
        }
        paint.setColor(color);
        // invalidate schedules onDraw, so the new paint color is shown.
        invalidate();
    }
}
