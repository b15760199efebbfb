/*
 * A row of page dots with one selected. Size, spacing, count and both icons come from XML
 * attributes, but only in the two-argument constructor. buildIndicators recreates one ImageView
 * per count with the normal icon, then setCurrentPosition marks one as selected. setCount rebuilds
 * the row at a new size and returns the selection to the first dot.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.R;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends LinearLayout {

    private Context context;

    private int margin;
    private int itemWidth;
    private int itemHeight;
    /**
     * The same Drawable instances are set as the background of every dot.
     */
    private Drawable normalIcon;
    private Drawable selectedIcon;

    /**
     * 导航条的数量
     */
    private int count = 0;
    /**
     * 当前的页数位置
     */
    private int currentPosition = 0;

    /**
     * 从0 开始记录的导航圆点
     */
    private List<ImageView> indicatorViews = new ArrayList<ImageView>();

    /**
     * This constructor and the three-argument one read no attributes, so count stays 0 and there
     * are no dots until setCount is called.
     */
    public CustomIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);
        margin = (int) ta.getDimension(R.styleable.CustomIndicator_margin, 0);
        itemWidth = (int) ta.getDimension(R.styleable.CustomIndicator_width, 0);
        itemHeight = (int) ta.getDimension(R.styleable.CustomIndicator_height, 0);
        // With count 0 the constructor builds no dots, and setCurrentPosition does nothing.
        count = ta.getInteger(R.styleable.CustomIndicator_count, 0);
        normalIcon = ta.getDrawable(R.styleable.CustomIndicator_normal_icon);
        selectedIcon = ta.getDrawable(R.styleable.CustomIndicator_selected_icon);
        ta.recycle();
        buildIndicators();
    }

    @SuppressLint("NewApi")
    public CustomIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * @param pos 设置当前的位置
     */
    public void setCurrentPosition(int pos) {
        // Out-of-range positions are clamped. With count 3, pos 5 selects dot 2 and pos -1 selects
        // dot 0.
        if (count == 0) {
            return;
        }

        currentPosition = pos;

        if (currentPosition < 0) {
            currentPosition = 0;
        }

        if (currentPosition > count - 1) {
            currentPosition = count - 1;
        }

        // Relies on indicatorViews holding exactly count views, which buildIndicators keeps true
        // for non-negative counts.
        for (int i = 0; i < count; i++) {
            indicatorViews.get(i).setBackgroundDrawable(normalIcon);
        }

        indicatorViews.get(currentPosition).setBackgroundDrawable(selectedIcon);
    }

    /**
     * @param pos 设置导航数量
     */
    public void setCount(int pos) {
        count = pos;
        currentPosition = 0;
        buildIndicators();
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the selected position, not the number of dots.
     */
    public int getCurrentCount() {
        return currentPosition;
    }

    private void buildIndicators() {
        // Clearing both the list and the child views keeps them in step, so a repeated build never
        // leaves stale dots.
        indicatorViews.clear();
        this.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            indicatorViews.add(imageView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    itemWidth == 0 ? LayoutParams.WRAP_CONTENT : itemWidth,
                    itemHeight == 0 ? LayoutParams.WRAP_CONTENT : itemHeight
            );
            //除了最后一个都要加上右边距
            if (i != count - 1) {
                layoutParams.rightMargin = margin;
            }
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundDrawable(normalIcon);
            addView(imageView);
        }

        setCurrentPosition(0);
    }

}
