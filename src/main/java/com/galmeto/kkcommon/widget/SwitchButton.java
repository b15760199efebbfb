package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.galmeto.kkcommon.R;

/**
 * An on/off switch: a frame with a round knob that sits right when checked and left when not.
 * A tap toggles it (CompoundButton), and the OnCheckedChangeListener hears every change.
 */
public class SwitchButton extends CompoundButton {

    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private Drawable mask;
    private Drawable knobOn;
    private Drawable knobOff;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mask = getResources().getDrawable(R.drawable.kk_switchbutton_mask);
        knobOn = getResources().getDrawable(R.drawable.kk_switchbutton_pressed);
        knobOff = getResources().getDrawable(R.drawable.kk_switchbutton_unpressed);
        setClickable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.kk_switchbutton_frame));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
        int h = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The frame is the background; the mask (the "on" fill) shows over it only when checked.
        if (isChecked()) {
            mask.setBounds(0, 0, w, h);
            mask.draw(canvas);
        }
        Drawable knob = isChecked() ? knobOn : knobOff;
        int left = isChecked() ? w - h : 0;
        knob.setBounds(left, 0, left + h, h);
        knob.draw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }
}
