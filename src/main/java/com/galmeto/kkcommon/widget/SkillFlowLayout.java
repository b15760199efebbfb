package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.KeyedItem;

import java.util.List;

/**
 * Skill labels in flowing lines: one rounded label per KeyedItem (the item is the view's tag), a
 * selected item drawn highlighted. A tap on a label goes to the item click listener.
 */
public class SkillFlowLayout extends FlowLineLayout {

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xffff5a5a;

    private View.OnClickListener itemClickListener;

    public SkillFlowLayout(Context context) {
        super(context);
    }

    public SkillFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    /** Replaces all labels; a null list leaves the layout empty. */
    public void setContentLabels(List<KeyedItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (KeyedItem item : items) {
            if (item == null) {
                continue;
            }
            TextView label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            float density = getResources().getDisplayMetrics().density;
            int h = (int) (10 * density);
            int v = (int) (4 * density);
            label.setPadding(h, v, h, v);
            label.setTag(item);
            label.setOnClickListener(itemClickListener);
            bind(label, item);
            addView(label);
        }
    }

    /** Redraws the label of the item equal to this one (same id), taking its name and state. */
    public void updateLabel(KeyedItem item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (item.equals(child.getTag()) && child instanceof TextView) {
                child.setTag(item);
                bind((TextView) child, item);
            }
        }
    }

    private void bind(TextView label, KeyedItem item) {
        int color = item.selected ? COLOR_SELECTED : COLOR_NORMAL;
        label.setText(item.name);
        label.setTextColor(color);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.TRANSPARENT);
        bg.setCornerRadius(100);
        bg.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), color);
        label.setBackgroundDrawable(bg);
    }
}
