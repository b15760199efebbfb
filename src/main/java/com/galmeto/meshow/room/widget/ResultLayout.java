/*
 * Builds a vertical list of answer rows for a multiple-choice result, one row per RewardItem.
 * setResults clears the list and, for each item, works out two percentages from item.rewardCount
 * and answerSelectTotal. It then lets applyProgressStyle pick the bar's drawable and fill from the
 * status, the correct answer id and the user's choice. Each row lays a label, lettered by
 * position, and the item's count over a horizontal ProgressBar.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.RewardItem;

import java.util.List;

public class ResultLayout extends LinearLayout {

    private Context context;

    public ResultLayout(Context context) {
        this(context, null);
    }

    public ResultLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initVertical();
    }

    private void initVertical() {
        setOrientation(VERTICAL);
    }

    public void setResults(List<RewardItem> results, int answerSelectTotal,int userChoiceId, int correctAnswerId, int status) {
        // A null or empty list returns before removeAllViews, so the rows from the previous call
        // stay on screen.
        if (results == null || results.isEmpty()) {
            return;
        }

        RelativeLayout relativeLayout;
        removeAllViews();
        for (int i = 0; i < results.size(); i++) {
            RewardItem item = results.get(i);

            relativeLayout = new RelativeLayout(context);

            // Each row is 60dp high, with 10dp above it.
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    CommonUtil.dpToPx(60));
            lineLayoutParams.topMargin = CommonUtil.dpToPx(10);

            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            progressBar.setLayoutParams(layoutParams);
            // With max 100, progress values read directly as percentages.
            progressBar.setMax(100);
            int percent = 0;
            // percent is the plain share truncated to an int, raised to 1 when the share is above
            // 0 but below 1. Example: 3 of 400 is 0.75 and shows as 1; 10 of 200 gives 5; a total
            // of 0 leaves it at 0.
            if(answerSelectTotal > 0){
                percent = (int)((float)item.rewardCount/answerSelectTotal*100);
                double tmpPer = (float)item.rewardCount/answerSelectTotal*100;
                if(tmpPer > 0 && tmpPer < 1){
                    percent = 1;
                }
            }
            // progressPercent adds 5% of the total to both the count and the total, so small
            // shares still fill part of the bar. Example: a total of 200 adds 10, so a count of 10
            // gives 20/210, or 9, and a count of 0 gives 10/210, or 4. Totals under 20 add nothing
            // because 0.05 of them truncates to 0. A total of 0 leaves it at 1.
            int progressPercent = 1;
            int tmpTotalCount = (int) (answerSelectTotal * 0.05);
            if (answerSelectTotal > 0) {
                progressPercent = (int) (((float) (item.rewardCount + tmpTotalCount) / (tmpTotalCount + answerSelectTotal)) * 100);
                double tmpPercent = ((float) (item.rewardCount + tmpTotalCount) / (tmpTotalCount + answerSelectTotal)) * 100;
                if(tmpPercent > 0 && tmpPercent < 1){
                    progressPercent = 1;
                }
            }
            Log.i("ResultLayout","answer select total count = "+answerSelectTotal);
            applyProgressStyle(item, percent,progressPercent, progressBar, userChoiceId, correctAnswerId, status);
            relativeLayout.addView(progressBar);


            LinearLayout subLinearLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            subLinearLayout.setOrientation(HORIZONTAL);
            TextView topicContent = new TextView(context);
            LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            topicParams.leftMargin = CommonUtil.dpToPx(20);
            // Weight 1 gives the label all the width the count does not use, keeping the
            // wrap_content count at the right end.
            topicParams.weight = 1;
            topicContent.setGravity(Gravity.CENTER_VERTICAL);
            topicContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            topicContent.setTextColor(context.getResources().getColor(R.color.kk_333333));
            topicContent.setMaxLines(2);
            topicContent.setEllipsize(TextUtils.TruncateAt.END);
            topicContent.getPaint().setFakeBoldText(true);
            // The row's position picks the letter before the reward name.
            setOptionLabel(i,topicContent,item.rewardName);
            subLinearLayout.addView(topicContent,topicParams);

            TextView peopleCount = new TextView(context);
            LinearLayout.LayoutParams peopleCountParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            peopleCountParams.leftMargin = CommonUtil.dpToPx(5);
            peopleCountParams.rightMargin = CommonUtil.dpToPx(20);
            peopleCount.setGravity(Gravity.CENTER_VERTICAL);
            peopleCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            peopleCount.setTextColor(context.getResources().getColor(R.color.kk_666666));
            peopleCount.setEllipsize(TextUtils.TruncateAt.END);
            // The raw vote count is shown, not either percentage.
            peopleCount.setText(String.valueOf(item.rewardCount));
            subLinearLayout.addView(peopleCount,peopleCountParams);

            relativeLayout.addView(subLinearLayout,relativeLayoutParams);

            this.addView(relativeLayout, lineLayoutParams);
        }
    }


    /**
     * Statuses 1, 3, 4 and 5 only tell the correct answer apart from the rest; status 2 also gives
     * the user's choice the error drawable when it is not the correct one. Any other status sets
     * neither a drawable nor progress, so the bar keeps the ProgressBar defaults.
     */
    private void applyProgressStyle(RewardItem item, int percent,int progressFactPercent, ProgressBar bar, int userChoiceId, int answerChoiceId, int status) {
        switch (status) {
            case 1:
            case 3:
            case 4:
            case 5:
                if (answerChoiceId == item.rewardId) {
                    // Below 100 the padded progressFactPercent is drawn, except at 0, where the
                    // correct answer gets a full bar; at 100 or more the plain percent is used.
                    if (percent < 100) {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_correct));
                        if(percent == 0){
                            bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_correct));
                            bar.setProgress(100);
                        }else{
                            bar.setProgress(progressFactPercent);
                        }
                    } else {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_correct));
                        bar.setProgress(percent);
                    }
                } else {
                    // Other answers with no votes show an empty bar rather than the padded
                    // minimum.
                    if (percent < 100) {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_other));
                        if(percent == 0){
                            bar.setProgress(0);
                        }else{
                            bar.setProgress(progressFactPercent);
                        }

                    } else {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_other));
                        bar.setProgress(percent);
                    }
                }

                break;
            case 2:
                // The correct answer is checked first, so a user who picked it gets the correct
                // drawable rather than the error one.
                if (answerChoiceId == item.rewardId) {
                    if (percent < 100) {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_correct));
                        if(percent == 0){
                            bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_correct));
                            bar.setProgress(100);
                        }else{
                            bar.setProgress(progressFactPercent);
                        }
                    } else {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_correct));
                        bar.setProgress(percent);
                    }
                } else if (userChoiceId == item.rewardId) {
                    // The user's wrong choice follows the same fill rules as other answers; only
                    // its drawable differs.
                    if (percent < 100) {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_error));
                        if(percent == 0){
                            bar.setProgress(0);
                        }else{
                            bar.setProgress(progressFactPercent);
                        }
                    } else {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_error));
                        bar.setProgress(percent);
                    }
                } else {
                    if (percent < 100) {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_other));
                        if(percent == 0){
                            bar.setProgress(0);
                        }else{
                            bar.setProgress(progressFactPercent);
                        }
                    } else {
                        bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.kk_bg_result_pb_other));
                        bar.setProgress(percent);
                    }
                }
                break;
        }
    }

    /**
     * Indexes 0 to 3 become the prefixes A. to D.; any later index gets N., so the fifth row reads
     * N. followed by its text.
     */
    private void setOptionLabel(int index,TextView textView,String content){
        switch (index){
            case 0:
                textView.setText("A."+content);
                break;
            case 1:
                textView.setText("B."+content);
                break;
            case 2:
                textView.setText("C."+content);
                break;
            case 3:
                textView.setText("D."+content);
                break;
            default:
                textView.setText("N."+content);
                break;
        }
    }

}
