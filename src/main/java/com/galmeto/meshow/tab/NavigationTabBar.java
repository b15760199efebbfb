package com.galmeto.meshow.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom navigation bar of the main screen: one item per tab, each with a title and a badge.
 * A tap on an item is reported to the OnTabSelectListener with the item's tag; the bar itself
 * only marks the item that setSelectedTab names.
 */
public class NavigationTabBar extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelected(String tag);
    }

    private static final int COLOR_NORMAL = 0xff999999;
    private static final int COLOR_SELECTED = 0xffff4e6a;
    private static final int COLOR_BADGE = 0xffff3b30;

    private final List<String> tags = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectListener listener;

    public NavigationTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Appends an item for tag, sharing the bar's width evenly with the others.
     */
    public void addTab(final String tag, CharSequence title) {
        FrameLayout item = new FrameLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(COLOR_NORMAL);
        titleView.setGravity(Gravity.CENTER);
        item.addView(titleView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView badgeView = new TextView(getContext());
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(COLOR_BADGE);
        bg.setCornerRadius(CommonUtil.dpToPx(8));
        badgeView.setBackgroundDrawable(bg);
        badgeView.setMinWidth(CommonUtil.dpToPx(16));
        badgeView.setVisibility(View.GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPx(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = CommonUtil.dpToPx(24);
        badgeParams.topMargin = CommonUtil.dpToPx(2);
        item.addView(badgeView, badgeParams);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabSelected(tag);
                }
            }
        });
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tags.add(tag);
        titles.add(titleView);
        badges.add(badgeView);
    }

    /**
     * Marks the item of tag as the current one; an unknown tag leaves every item unmarked.
     */
    public void setSelectedTab(String tag) {
        for (int i = 0; i < tags.size(); i++) {
            boolean selected = tags.get(i).equals(tag);
            getChildAt(i).setSelected(selected);
            titles.get(i).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public void setTitle(String tag, CharSequence title) {
        int i = tags.indexOf(tag);
        if (i >= 0) {
            titles.get(i).setText(title);
        }
    }

    /**
     * Shows count on the item's badge, "99+" above 99; a count of 0 or less hides the badge.
     */
    public void setBadgeCount(String tag, int count) {
        int i = tags.indexOf(tag);
        if (i < 0) {
            return;
        }
        TextView badge = badges.get(i);
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
