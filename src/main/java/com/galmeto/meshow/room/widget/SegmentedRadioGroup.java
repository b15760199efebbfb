/*
 * Styles a radio group as a segmented control. After inflation its children get left, middle and
 * right segment backgrounds, every text is set to one fixed color, and the checked child's text
 * switches to the style color. Each check change repaints the colors and then forwards the event
 * to an optional SegmentedCheckedListener.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

public class SegmentedRadioGroup extends RadioGroup {
    private int textColor = 0xf0c5c5c5;
    private SegmentedCheckedListener checkedListener;

    public interface SegmentedCheckedListener {
        public void onSegmentChecked(RadioGroup group, int checkedId);
    }

    private void init() {
    }

    private void styleSegments() {
        int children = super.getChildCount();
        // Two or more children get end and middle backgrounds; exactly one child hides the whole
        // group, and zero children leaves it untouched.
        if (children > 1) {
            View firstChild = super.getChildAt(0);
            View lastChild = super.getChildAt(children - 1);
            firstChild.setBackgroundResource(R.drawable.kk_segment_left);
            for (int i = 1; i < children - 1; i++) {
                View middleChild = super.getChildAt(i);
                middleChild.setBackgroundResource(R.drawable.kk_segment_mid);
            }
            lastChild.setBackgroundResource(R.drawable.kk_segment_right);
        } else if (children == 1) {
            this.setVisibility(GONE);
        }
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        styleSegments();
        applyTextColors();
        // Right after inflation the first child is highlighted as the initial selection.
        if(getChildAt(0) != null){
            ((TextView)getChildAt(0)).setTextColor(getResources().getColor(R.color.kk_style_color));
        }
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resetting every child first ensures that only the newly checked button keeps the
                // highlight.
                applyTextColors();
                int index = checkedId;
                ((TextView)group.findViewById(index)).setTextColor(getResources().getColor(R.color.kk_style_color));

                if (null != checkedListener) {
                    checkedListener.onSegmentChecked(group, checkedId);
                }
            }

        });
    }

    /**
     * Every child is cast to TextView, so the group must contain only TextView subclasses such as
     * RadioButton.
     */
    public void applyTextColors() {
        int children = super.getChildCount();
        for (int i = 0; i < children; i++) {
            TextView button = (TextView) super.getChildAt(i);
            button.setTextColor(textColor);

        }
    }

    public void setSegmentedCheckedChangeListener(SegmentedCheckedListener listener) {
        checkedListener = listener;
    }
}
