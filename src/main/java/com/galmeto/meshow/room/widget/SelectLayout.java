/*
 * Builds a vertical list of tappable answer options from RewardItem data, each labelled with a
 * letter and tagged with its rewardId. A click reports that id to the OptionSelectListener once,
 * unless the layout is answered, disabled or locked. setOptions clears answered and locked for a
 * new question, while reset drops the option views and clears answered and disabled.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项选择布局
 */
public class SelectLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Tracks the option rows so disable and enable can restyle them; reset sets it to null and
     * setOptions recreates it.
     */
    private List<TextView> optionViews = new ArrayList<>();

    //监听器
    private OptionSelectListener listener;

    /**
     * answered is set by the first accepted click, disabled by disable() and locked by lock(); any
     * one of them makes onClick ignore taps.
     */
    private boolean answered;
    private boolean disabled;
    private boolean locked;

    private Context context;

    /**
     * 设置监听
     */
    public void setListner(OptionSelectListener listener) {
        this.listener = listener;
    }

    public SelectLayout(Context context) {
        this(context, null);
    }

    public SelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        answered = false;
        disabled = false;
        locked = false;
        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
    }

    /**
     * 设置选项
     *
     * @param list 选项数据列表
     */
    public void setOptions(List<RewardItem> list) {
        answered = false;
        locked = false;

        // A null or empty list leaves the old rows on screen, although answered and locked have
        // already been cleared.
        if (null == list || list.isEmpty()) {
            return;
        }
        if (null == optionViews) {
            optionViews = new ArrayList<>();
        }
        removeAllViews();
        optionViews.clear();
        for (int i = 0; i < list.size(); i++) {
            RewardItem item = list.get(i);
            TextView optionText = new TextView(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    CommonUtil.dpToPx(60));
            params.topMargin = CommonUtil.dpToPx(10);
            optionText.setPadding(CommonUtil.dpToPx(20), 0, CommonUtil.dpToPx(10), 0);
            optionText.setBackgroundResource(R.drawable.kk_bg_select_normal);
            optionText.setGravity(Gravity.CENTER_VERTICAL);
            optionText.setOnClickListener(this);
            optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            optionText.setTextColor(context.getResources().getColor(R.color.kk_333333));
            // The tag carries the rewardId back to onClick, which unboxes it as an int.
            optionText.setTag(item.rewardId);
            optionText.setMaxLines(2);
            optionText.setEllipsize(TextUtils.TruncateAt.END);
            optionText.getPaint().setFakeBoldText(true);
            bindOptionText(i, optionText, item.rewardName);
            optionViews.add(optionText);
            addView(optionText, params);
        }
    }

    private void bindOptionText(int index, TextView optionText,
                                String rewardName) {
        // Only the first four options get the letters A to D; every later one is prefixed with N.
        switch (index) {
            case 0:
                optionText.setText("A." + rewardName);
                break;
            case 1:
                optionText.setText("B." + rewardName);
                break;
            case 2:
                optionText.setText("C." + rewardName);
                break;
            case 3:
                optionText.setText("D." + rewardName);
                break;
            default:
                optionText.setText("N." + rewardName);
                break;
        }
    }

    /**
     * 禁用选项，用户不能再选择
     */
    public void disable() {
        // With no option views only the disabled flag is set, so clicks are blocked.
        disabled = true;
        if (null != optionViews && !optionViews.isEmpty()) {
            for (TextView option : optionViews) {
                disabled = true;
                option.setBackgroundResource(R.drawable.kk_bg_select_disenable);
            }
        }
    }

    /**
     * 恢复选项
     */
    public void enable() {
        // Clears disabled only while option views exist; with none, the flag keeps its previous
        // value.
        if (null != optionViews && !optionViews.isEmpty()) {
            for (TextView option : optionViews) {
                disabled = false;
                option.setBackgroundResource(R.drawable.kk_bg_select_normal);
            }
        }
    }

    /**
     * 锁定，不能再选择
     */
    public void lock() {
        // Unlike disable, this restyles nothing, and only setOptions clears the flag again.
        locked = true;
    }

    @Override
    public void onClick(View v) {
        // Accepting one click sets answered, so each question reports at most one choice.
        if (answered || disabled || locked) {
            return;
        }
        // The listener is called before the pressed background is applied, and it must have been
        // set.
        listener.onOptionSelected((int) v.getTag());
        v.setBackgroundResource(R.drawable.kk_bg_select_pressed);
        answered = true;
    }

    /**
     * Does not touch locked; the next setOptions rebuilds the list and clears it.
     */
    public void reset() {
        if (null != optionViews) {
            optionViews.clear();
            optionViews = null;
        }
        disabled = false;
        answered = false;
    }

    /**
     * 回答结果监听
     */
    public interface OptionSelectListener {
        /**
         * 选择了选项
         *
         * @param rewardId 所选选项的id
         */
        void onOptionSelected(int rewardId);
    }
}
