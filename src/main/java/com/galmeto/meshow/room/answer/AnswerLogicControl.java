/*
 * Drives the answer popups for one user through an AnswerPopupManager. It tracks whether the user
 * may answer and how many revival coupons and chances they hold. setRevivalState loads that state,
 * and showAnswerDialog opens the question with it. Option taps come back through the popup
 * callback and reach the listener only while canAnswer is true. showAnswerResult picks a result
 * popup type and recomputes canAnswer for the next question. handleRoundEnd then closes the round,
 * and it shows the failed popup if the last result left pendingRevive set.
 */
package com.galmeto.meshow.room.answer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.answer.preview.AnswerPopupManager;
import com.galmeto.meshow.struct.RewardGroup;

import java.util.List;

/**
 * 答题业务逻辑控制器：根据答题资格与结果显示对应弹框
 */
public class AnswerLogicControl {
    /**
     * Receives forwarded option taps and dismissals. It may be null, and then both are dropped.
     */
    private AnswerLogicListener listener;
    private AnswerPopupManager answerPanel;
    // 本题答错且未被复活
    private boolean pendingRevive = false;
    
    // 复活券相关的标志位
    private boolean reviveSelected = false;
    /**
     * Whether the user may answer. setRevivalState sets it, and each showAnswerResult call
     * recomputes it.
     */
    private boolean canAnswer;
    private int revivalCouponsCount;
    private int revivalOpportunityCount;

    public AnswerLogicControl(Context context, RelativeLayout container, RoomPopper roomPopper, View listRootView) {
        this.answerPanel = new AnswerPopupManager(context, container, roomPopper, listRootView);
        this.answerPanel.setCallback(new AnswerPopupManager.PopupCallback() {
            @Override
            public void onItemSelected(int gResultId, int tId) {
                // Taps are dropped while canAnswer is false, so a user without answering rights
                // cannot send a choice.
                if (canAnswer) {
                    if (listener != null) {
                        listener.onPositionChanged(gResultId, tId);
                    }
                }
            }

            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }

    /**
     * 监听回调
     */
    public interface AnswerLogicListener {
        void onPositionChanged(int gResultId, int tId);

        void onDismissed();
    }

    public void setListener(AnswerLogicListener listener) {
        this.listener = listener;
    }

    /**
     * 设置状态
     */
    public void setRevivalState(boolean canAnswer, int couponsCount, int opportunityCount) {
        this.canAnswer = canAnswer;
        this.revivalCouponsCount = couponsCount;
        this.revivalOpportunityCount = opportunityCount;
    }

    /**
     * Updates only the counts and leaves canAnswer as it is.
     */
    public void setRevivalCounts(int couponsCount, int opportunityCount) {
        this.revivalCouponsCount = couponsCount;
        this.revivalOpportunityCount = opportunityCount;
    }

    public void showAnswerResult(RewardGroup topic, boolean isSelected, int selectId, int correctId) {
        if (answerPanel != null) {
            boolean correctAnswer = selectId == correctId;
            if (canAnswer) {
                // True only for a wrong answer with isSelected false. handleRoundEnd reads this to
                // decide on the failed popup.
                pendingRevive = (!correctAnswer) && (!isSelected);
                this.reviveSelected = isSelected;
                // 弹框类型：1 选择正确，2 选择错误，3 未选错误，4 被复活，5 观众端
                if (selectId > 0) {
                    if (isSelected) {
                        if (!correctAnswer) {
                            answerPanel.showResultPop(topic, revivalOpportunityCount, revivalCouponsCount,
                                    isSelected, selectId, correctId, 4);
                            DebugLog.info("AnswerLogicControl", "显示 原来选择错误，但被复活框");
                        }
                    } else {
                        if (correctAnswer) {
                            answerPanel.showResultPop(topic, revivalOpportunityCount, revivalCouponsCount,
                                        isSelected, selectId, correctId, 1);
                            DebugLog.info("AnswerLogicControl", "显示选择正确弹框");
                        } else {
                            answerPanel.showResultPop(topic, revivalOpportunityCount, revivalCouponsCount,
                                        isSelected, selectId, correctId, 2);
                            DebugLog.info("AnswerLogicControl", "显示选择错误弹框");
                        }
                    }
                } else {
                    if (isSelected) {
                        answerPanel.showResultPop(topic, revivalOpportunityCount, revivalCouponsCount,
                                    isSelected, selectId, correctId, 4);
                        DebugLog.info("AnswerLogicControl", "显示未选被复活");
                    } else {
                        answerPanel.showResultPop(topic, revivalOpportunityCount, revivalCouponsCount,
                                isSelected, selectId, correctId, 3);
                        DebugLog.info("AnswerLogicControl", "显示未选错误框");
                    }
                }
            } else {
                answerPanel.showResultPop(topic, revivalOpportunityCount, revivalCouponsCount,
                            isSelected, selectId, correctId, 5);
                DebugLog.info("AnswerLogicControl", "观众端显示，答题情况框");
            }
            // Sets eligibility for the next question: kept only if the answer was correct or
            // isSelected is true. For example, a wrong answer with isSelected false turns
            // canAnswer off. This also runs when canAnswer was already false.
            canAnswer = correctAnswer || isSelected;
            DebugLog.info("AnswerLogicControl", "下一次答题资格 canAnswer => " + canAnswer);
        }
    }

    public void showAnswerDialog(RewardGroup topic) {
        if (!reviveSelected && getRevivalCouponsCount() > 0) {

        }
        if (answerPanel != null) {
            DebugLog.info("AnswerLogicControl", "显示答题框 canAnswer => " + canAnswer);
            // Counts and canAnswer are passed as they stand now, so setRevivalState or an earlier
            // result should have run first to make them current.
            answerPanel.showInvitePop(topic, revivalOpportunityCount, revivalCouponsCount, isCanAnswer());
        }
    }

    public void handleRoundEnd(boolean hasWinners, int winnerCount, int totalAmount, List<UserInfo2> winnerList) {
        // Order matters: the result popup closes first, then the winner list shows if there are
        // winners, then the failed popup if a wrong unrevived answer is pending.
        hidePanel();

        if (hasWinners) {
            showWinners(winnerCount, totalAmount, winnerList);
        }

        if (isPendingRevive()) {
            hideRevivePanel();
        }
    }

    public void hidePanel() {
        if (answerPanel != null) {
            answerPanel.hideResultPop();
        }
    }

    public void showWinners(int winnerCount, int totalAmount, List<UserInfo2> winnerList) {
        if (answerPanel != null) {
            answerPanel.showResultList(winnerCount, totalAmount, winnerList);
        }
    }

    public void hideRevivePanel() {
        if (answerPanel != null) {
            // Shows the failed popup, then clears pendingRevive so a later round end does not show
            // it again.
            answerPanel.showFailedPop();
        }
        pendingRevive = false;
    }

    public void showRoundSummary(int luckyUsers, int correctUsers, int totalAmount, String title, String base) {
        if (answerPanel != null) {
            answerPanel.showSuccessPop(luckyUsers, correctUsers, totalAmount, title, base);
        }
    }

    public void release() {
        if (answerPanel != null) {
            // Only closes the popups. The listener and the stored counts are kept.
            answerPanel.hideAllPops();
        }
    }

    // Getter 方法
    public int getRevivalCouponsCount() {
        return revivalCouponsCount;
    }

    public boolean isCanAnswer() {
        return canAnswer;
    }

    public boolean isPendingRevive() {
        return pendingRevive;
    }
}
