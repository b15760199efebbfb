package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;

/**
 * An ImageView with rounded corners. roundWidth and roundHeight give the corners' radii (5 dp
 * each unless set); roundLeftTop, roundRightTop, roundLeftBottom and roundRightBottom say which
 * corners are rounded (all unless set to false).
 */
public class RoundAngleImageView extends ImageView {

    private float roundWidth;
    private float roundHeight;
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        roundWidth = 5 * density;
        roundHeight = 5 * density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
            leftTop = a.getBoolean(R.styleable.RoundAngleImageView_roundLeftTop, true);
            rightTop = a.getBoolean(R.styleable.RoundAngleImageView_roundRightTop, true);
            leftBottom = a.getBoolean(R.styleable.RoundAngleImageView_roundLeftBottom, true);
            rightBottom = a.getBoolean(R.styleable.RoundAngleImageView_roundRightBottom, true);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        float[] radii = {
                leftTop ? roundWidth : 0, leftTop ? roundHeight : 0,
                rightTop ? roundWidth : 0, rightTop ? roundHeight : 0,
                rightBottom ? roundWidth : 0, rightBottom ? roundHeight : 0,
                leftBottom ? roundWidth : 0, leftBottom ? roundHeight : 0};
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
