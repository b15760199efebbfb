/*
 * Three-tab bar indicator built on BaseBarIndicator. initViews inflates a layout holding an
 * indicator image and record, reward and rule tabs. It wires each tab to the inherited
 * tabClickListener and appends them to tabViews in that order. getItemNum reports 3 to match.
 * setColors stores both colors in the inherited fields.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

public class PKRankBattleSituationBarIndicator extends BaseBarIndicator {

    private TextView recordView;
    private TextView rewardView;
    private TextView ruleView;

    public PKRankBattleSituationBarIndicator(Context context) {
        super(context);
    }

    public PKRankBattleSituationBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PKRankBattleSituationBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        // scrollTracker is reset before the tab views are inflated and added to tabViews.
        scrollTracker.reset();

        LayoutInflater.from(getContext()).inflate(R.layout.kk_pk_rank_battle_situation_bar_indicator, this, true);
        indicatorImage = (ImageView) findViewById(R.id.indicator_view);
        recordView = (TextView) findViewById(R.id.txt_record);
        rewardView = (TextView) findViewById(R.id.txt_reward);
        ruleView = (TextView) findViewById(R.id.txt_rule);

        // All three tabs share the inherited click listener.
        recordView.setOnClickListener(tabClickListener);
        rewardView.setOnClickListener(tabClickListener);
        ruleView.setOnClickListener(tabClickListener);

        // Tabs are appended in the order record, reward, rule. Adding or removing a tab here also
        // needs the count in getItemNum changed.
        tabViews.add(recordView);
        tabViews.add(rewardView);
        tabViews.add(ruleView);
    }

    public void setColors(int normalColor, int checkedColor) {
        this.unselectedColor = normalColor;
        this.selectedColor = checkedColor;

        // All three tabs are painted with checkedColor. normalColor is only stored in
        // unselectedColor.
        recordView.setTextColor(checkedColor);
        rewardView.setTextColor(checkedColor);
        ruleView.setTextColor(checkedColor);

    }

    @Override
    public int getItemNum() {
        return 3;
    }

}
