/*
 * Adapts EmoTabPanel to the answer preview with a single static-emoticon tab. resetTabs rebuilds
 * the strip so that tabScroll holds only emoLayout_, and emoLayout_ holds the normal tab, tagged 0
 * and wired to the shared tab click listener. The constructor calls resetToFirst right after the
 * superclass setup, and the indicator methods toggle emoLayout.
 */
package com.galmeto.meshow.room.answer.preview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.EmoTabPanel;

public class EmoticonPanel extends EmoTabPanel {

    public EmoticonPanel(Context context, LinearLayout emoTabPanel) {
        super(context, emoTabPanel);
        resetToFirst();
    }

    @Override
    public void showIndicator() {
        if (emoLayout != null) {
            emoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIndicator() {
        if (emoLayout != null) {
            // INVISIBLE hides the indicator but keeps its layout space.
            emoLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void resetTabs() {
        currentIndex = -1;
        emoLayout_.removeAllViews();
        tabScroll.removeAllViews();

        normalTabText = (TextView) normalTab.findViewById(R.id.emo_tv);
        normalTabText.setText(context.getString(R.string.kk_room_emo_static));
        normalTabText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
        normalTab.setBackgroundColor(context.getResources().getColor(R.color.kk_background_ap_white));
        // Removing every child of the tab's old LinearLayout parent detaches it, since addView
        // throws when a view already has a parent.
        if (normalTab.getParent() != null && normalTab.getParent() instanceof LinearLayout) {
            ((LinearLayout) normalTab.getParent()).removeAllViews();
        }

        // The tab is added only if no view tagged 0 is found, and a failure is logged instead of
        // thrown.
        if (emoLayout_.findViewWithTag(0) == null) {
            try {
                emoLayout_.addView(normalTab);
            } catch (Exception e) {
                DebugLog.error(TAG, e.toString());
            }
        }

        normalTab.setTag(0);
        normalTab.setOnClickListener(tabClickListener);

        // tabScroll holds only emoLayout_.
        if (tabScroll.getChildCount() != 0) {
            tabScroll.removeAllViews();
        }

        try {
            tabScroll.addView(emoLayout_);
        } catch (Exception e) {
            DebugLog.error(TAG, e.toString());
        }
    }
}
