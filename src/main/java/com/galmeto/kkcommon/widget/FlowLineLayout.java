package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.struct.VideoInfo2;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit, on at
 * most lineNum lines; children that do not fit on those lines are not shown. Child margins are
 * kept, and a subclass may keep more room after a child (reserveWidth). Effects such as a praise
 * icon are drawn in the animation base, a view group over the flow.
 */
public class FlowLineLayout extends ViewGroup {

    /** Hears a tap on a label of the flow. */
    public interface OnFlowClickListener {
        void onFlowClick(VideoInfo2 info);
    }

    protected Context context;
    protected LayoutInflater inflater;
    protected int lineNum = Integer.MAX_VALUE;
    protected OnFlowClickListener flowClickListener;
    /** Room a subclass keeps after some labels (see reserveWidth). */
    protected int lastViewRightMargin;
    protected ViewGroup animationBase;

    public FlowLineLayout(Context context) {
        this(context, null);
    }

    public FlowLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
        requestLayout();
    }

    public void setOnFlowClickListener(OnFlowClickListener listener) {
        this.flowClickListener = listener;
    }

    public void setAnimationBase(ViewGroup animationBase) {
        this.animationBase = animationBase;
    }

    /**
     * Room kept free to the right of v besides its margins; hasLeftView tells whether v follows
     * another view on its line. None by default.
     */
    protected int reserveWidth(View v, boolean hasLeftView) {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childWidth = childWidth(child, lineWidth > 0);
            int childHeight = childHeight(child);
            if (lines == 0 || lineWidth + childWidth > maxLineWidth) {
                childWidth = childWidth(child, false);
                if (lines >= lineNum) {
                    break;
                }
                height += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        int count = getChildCount();
        boolean full = false;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = childWidth(child, lineWidth > 0);
            if (!full && (lines == 0 || lineWidth + childWidth > maxLineWidth)) {
                if (lines >= lineNum) {
                    full = true;
                } else {
                    childWidth = childWidth(child, false);
                    y += lineHeight;
                    lines++;
                    lineWidth = 0;
                    lineHeight = 0;
                }
            }
            if (full) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lineWidth + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight(child));
        }
    }

    private int childWidth(View child, boolean hasLeftView) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + reserveWidth(child, hasLeftView);
    }

    private int childHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
