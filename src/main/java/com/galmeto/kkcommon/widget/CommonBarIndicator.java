/*
 * A two-tab indicator that inflates a title tab and a sign-in tab into the base class's tab list.
 * It sets text size to mark the selected tab and does no colour fading while scrolling. setColors
 * and setTexts let callers restyle and relabel the two tabs after construction.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

/**
 * 类似RadioButton的ImageView代表当前indicator的位置
 * <p/>
 */
public class CommonBarIndicator extends BaseBarIndicator {
    private final static String TAG = CommonBarIndicator.class.getSimpleName();

    /**
     * No initializers, because initViews assigns them during the base constructor, before subclass
     * initializers would run.
     */
    private TextView titleView, signInView;

    public CommonBarIndicator(Context context) {
        this(context, null);
    }

    public CommonBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both tabs get the unselected colour here; selectTab must be called again for the new
     * selected colour to show.
     */
    public void setColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        titleView.setTextColor(unselectedColor);
        signInView.setTextColor(unselectedColor);
    }

    /**
     * A null or empty argument keeps the text already in the layout.
     */
    public void setTexts(String title, String signIn) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(signIn)) {
            signInView.setText(signIn);
        }
    }

    @Override
    public void initViews() {
        scrollTracker.reset();
        // Attached to this view, so the base class's posted layout task can read the indicator
        // view's LinearLayout params.
        LayoutInflater.from(getContext()).inflate(R.layout.kk_task_bar_indicator, this, true);
        indicatorImage = (ImageView) findViewById(R.id.indicator_view);
        titleView = (TextView) findViewById(R.id.txt_task);
        signInView = (TextView) findViewById(R.id.txt_sign_in);

        titleView.setOnClickListener(tabClickListener);
        signInView.setOnClickListener(tabClickListener);

        tabViews.add(titleView);
        tabViews.add(signInView);
    }

    @Override
    public int getItemNum() {
        // Must match the two tabs added in initViews, since tab width and restore logic divide and
        // loop by this count.
        return 2;
    }

    @Override
    public void selectTab(int i) {
        super.selectTab(i);
        for (int j = 0; j < tabViews.size(); j++) {
            // All tabs are set to 14sp before the selected one is set to 16sp, so only one tab is
            // ever enlarged.
            tabViews.get(j).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        tabViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    // 不做文字颜色渐变
    @Override
    public void updateTextColors(int position, float positionOffset, int positionOffsetPixels) {
    }
}
