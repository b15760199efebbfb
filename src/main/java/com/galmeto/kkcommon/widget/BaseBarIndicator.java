/*
 * An abstract tab strip that draws a sliding indicator image under a row of text tabs and
 * recolours the tabs as a pager scrolls. Subclasses inflate their views in initViews and report
 * the tab count in getItemNum. After the first layout pass, a posted task sizes the indicator from
 * the measured width and restores any saved position. onPageScrolled moves and stretches the
 * indicator and hands off to updateTextColors, which uses ScrollTracker to tell scroll direction.
 * selectTab sets the final selected state and resets the tracker.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

/**
 * 类似RadioButton的ImageView代表当前indicator的位置
 * <p/>
 */
public abstract class BaseBarIndicator extends FrameLayout {
    private final static String TAG = BaseBarIndicator.class.getSimpleName();

    public interface TabClickCallback {
        public void onTabClick(int position);
    }

    /**
     * Receives the tab index parsed from the tapped view's tag; when it is null, taps do nothing.
     */
    public TabClickCallback tabClickCallback;
    public int indicatorWidth = CommonUtil.dpToPx(18);// 当前位置指示器
    public int selectedColor = Color.rgb(51, 51, 51);
    public int unselectedColor = Color.rgb(102, 102, 102);
    /**
     * Written by selectTab and restored from saved state; onFinishInflate reads it to place the
     * indicator after layout.
     */
    private int currentPosition;
    public ImageView indicatorImage;
    //每个Tab的宽度
    public int tabWidth;

    public ScrollTracker scrollTracker =new ScrollTracker();//判断左右滑动方向

    /**
     * The list index is the tab position used by onPageScrolled, updateTextColors and selectTab,
     * so the order in which tabs are added matters.
     */
    public ArrayList<TextView> tabViews = new ArrayList<TextView>();
    public LinearLayout.LayoutParams indicatorParams;

    // 点击Tab时按其tag通知回调
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (tabClickCallback != null) {
                // Every tab using this listener must carry a String tag holding a decimal integer;
                // any other tag makes the cast or the parse throw.
                tabClickCallback.onTabClick(Integer.valueOf((String) view.getTag()));
            }
        }
    };


    public BaseBarIndicator(Context context) {
        this(context, null);
    }

    public BaseBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews runs inside the base constructor, before subclass field initializers and
        // constructor bodies. An implementation must not depend on subclass fields being
        // initialised, and subclass fields it assigns must have no initializer, or that
        // initializer would overwrite them. Base fields such as tabViews and scrollTracker already
        // exist at this point.
        initViews();
    }

    /***
     * @param w 指示器的宽度
     */
    public void setIndicatorWidth(int w) {
        this.indicatorWidth = w;
    }

    public void setIndicatorBg(int resid) {
        this.indicatorImage.setImageResource(resid);
    }

    public void setTabClickCallBack(TabClickCallback callback) {
        this.tabClickCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        // Posted so the measured width is known. For example, with a width of 720, two items and
        // indicatorWidth 54: tabWidth is 360 and the indicator is centred in the first tab at
        // leftMargin (360-54)/2 = 153.
        post(new Runnable() {
            @Override
            public void run() {
                tabWidth = getMeasuredWidth() / getItemNum();
                indicatorParams = (LinearLayout.LayoutParams) indicatorImage.getLayoutParams();
                indicatorParams.leftMargin = (tabWidth - indicatorWidth) / 2;
                indicatorParams.width = indicatorWidth;
                indicatorImage.setVisibility(View.VISIBLE);
                indicatorImage.setLayoutParams(indicatorParams);
                // A restored position i is applied as a complete scroll from tab i-1 with offset
                // 1, which centres the indicator in tab i. Positions at or beyond getItemNum are
                // ignored.
                if (currentPosition > 0) {
                    for (int i = 1; i < getItemNum(); i++) {
                        if (currentPosition == i) {
                            onPageScrolled(i - 1, 1, 1);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * 储存当前位置
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The view's own state is nested under "superState" so onRestoreInstanceState can unwrap
        // it before passing it on.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("position", currentPosition);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt("position");
            DebugLog.info(TAG, "onRestoreInstanceState pos = " + currentPosition);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * The width follows a parabola over the offset: indicatorWidth at offsets 0 and 1, and the
     * full tabWidth at 0.5. With tabWidth 360 and indicatorWidth 54, offset 0.25 gives 360 -
     * 306*4*0.0625 = 283. The centre moves linearly from the middle of tab position toward the
     * middle of the next tab. Nothing moves until the posted layout task has set indicatorParams.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollTracker.onOffsetChanged(positionOffset);
        if (indicatorParams != null) {
            // 根据position和offset设置indicator的位置
            int y = (int) (tabWidth - ((tabWidth - indicatorWidth) * 4 * (positionOffset - 0.5) * (positionOffset - 0.5)));
            indicatorParams.width = y;

            int start = (int) (tabWidth * (position + positionOffset) + tabWidth / 2);
            indicatorParams.leftMargin = start - y / 2;
            indicatorImage.setLayoutParams(indicatorParams);
            DebugLog.debug("hsw", "offset = " + positionOffset + ",y=" + y + ",start=" + start + ",position=" + position);
            updateTextColors(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * leftColor fades from selected to unselected as the offset goes from 0 to 1, and rightColor
     * fades the other way. Either nonzero direction recolours tab position+1; when direction is
     * zero, only the left tab changes. A position outside tabViews makes get throw.
     */
    public void updateTextColors(int position, float positionOffset, int positionOffsetPixels) {
        // 设置textView颜色渐变
        int leftColor = blendColor(positionOffset, selectedColor, unselectedColor);
        tabViews.get(position).setTextColor(leftColor);
        int rightColor = blendColor(positionOffset, unselectedColor, selectedColor);
        if (scrollTracker.isMovingRight()) {
            //向右滚动
            if (position + 1 < tabViews.size()) {
                tabViews.get(position + 1).setTextColor(rightColor);
            }
        } else if (scrollTracker.isMovingLeft()) {
            //向左滚动
            if (position + 1 < tabViews.size()) {
                tabViews.get(position + 1).setTextColor(rightColor);
            }
        }
    }

    /**
     * 初始化子View
     */
    public abstract void initViews();

    /**
     * 返回item的个数
     */
    public abstract int getItemNum();


    /**
     * Infers scroll direction from successive offsets, counting rises up and falls down. For
     * offsets 0.2, 0.3 and 0.4, the first is only stored and the next two each add one, so
     * direction is 2 and isMovingRight is true. An offset of exactly 0 or 1 marks a settled page
     * and clears the count.
     */
    public static class ScrollTracker {
        float lastOffset = -1;
        int direction = 0;

        public void onOffsetChanged(float offset) {
            if (offset == 0f || offset == 1f) {
                reset();
            } else if (lastOffset == -1f) {
                lastOffset = offset;
            } else {
                if (offset > lastOffset) {
                    direction++;
                } else if (offset < lastOffset) {
                    direction--;
                }
                lastOffset = offset;
            }
        }

        public boolean isMovingRight() {
            DebugLog.debug("hsw","66isRight="+direction);
            return direction > 0;
        }

        public boolean isMovingLeft() {
            return direction < 0;
        }

        public void reset() {
            lastOffset = -1f;
            direction = 0;
        }
    }


    /**
     * Every tab is first reset to plain, unselected text. Then tab i is made bold and selected.
     * Resetting the tracker makes the next scroll start a fresh direction count.
     */
    public void selectTab(int i) {
        for (int j = 0; j < tabViews.size(); j++) {
            TextView tv = tabViews.get(j);
            tv.setSelected(false);
            tv.getPaint().setFakeBoldText(false);
            tv.setTextColor(unselectedColor);
        }
        TextView v = tabViews.get(i);
        v.setSelected(true);
        v.getPaint().setFakeBoldText(true);
        v.setTextColor(selectedColor);
        currentPosition = i;
        scrollTracker.reset();
    }


    /**
     * Interpolates each RGB channel linearly and drops alpha, since Color.rgb always returns an
     * opaque colour. Ratio 0 gives color1 and ratio 1 gives color2. For example, channels 51 and
     * 102 at 0.5 give 51 + 25.5, truncated to 76.
     */
    private int blendColor(float ratio, int color1, int color2) {
        int r = color1 >> 16 & 0xff;
        int g = color1 >> 8 & 0xff;
        int b = color1 & 0xff;
        int r2 = color2 >> 16 & 0xff;
        int g2 = color2 >> 8 & 0xff;
        int b2 = color2 & 0xff;
        return Color.rgb((int) (r + (r2 - r) * ratio), (int) (g + (g2 - g) * ratio), (int) (b + (b2 - b) * ratio));
    }

}
