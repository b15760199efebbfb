/*
 * Stacks the quiz room's pop-ups (invite, round result, failure share, success share and winner
 * list) as children of one RelativeLayout. Each pop's view and panel are created on first show and
 * then reused; every show first removes that same view, because a view that still has a parent
 * cannot be added again. Invite, result and winner-list pops go in at index 0 beneath the other
 * children and become currentPopView, while failure and success pops are added on top. When panel
 * visibility changes, the current pop slides 300dp up or back, and the container's
 * LayoutTransition animators are rebuilt to match.
 */
package com.galmeto.meshow.room.answer.preview;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.result.AnswerInvitePopPanel;
import com.galmeto.meshow.room.answer.result.AnswerResultListPanel;
import com.galmeto.meshow.room.answer.result.AnswerResultView;
import com.galmeto.meshow.room.answer.result.AnswerShareView;
import com.galmeto.meshow.room.answer.result.AnswerSuccessView;
import com.galmeto.meshow.struct.RewardGroup;

import java.util.List;

public class AnswerPopupManager extends AnswerListenerAdapter {
    private boolean hidden = false;

    private Context context;

    private RelativeLayout container;

    private LayoutInflater inflater;

    /**
     * Gets the invite panel's answer choice and the failure pop's share action; may be null, and
     * each use checks it.
     */
    private PopupCallback callback;

    /**
     * Installed on the container; its APPEARING and DISAPPEARING animators are replaced by
     * updateTransitionAnimators.
     */
    private LayoutTransition layoutTransition;

    private AnswerInvitePopPanel invitePopPanel;

    private AnswerResultView resultPopPanel;

    private View popView;

    private View resultPopView;

    private View failedPopView;

    private View successPopView;

    private AnswerShareHelper shareHelper;

    private AnswerShareView failedPopPanel;

    private AnswerSuccessView successPopPanel;
    private AnswerResultListPanel resultListPanel;
    private View resultListView;
    private View currentPopView;
    /**
     * Handed to the winner-list panel on each showResultList.
     */
    private View anchorView;



    /**
     * Installing the LayoutTransition here makes every addView and removeView below animate
     * through it.
     */
    public AnswerPopupManager(Context context, RelativeLayout container, RoomPopper roomPopper, View anchor) {
        this.context = context;
        this.container = container;
        layoutTransition = new LayoutTransition();
        inflater = LayoutInflater.from(context);
        this.container.setLayoutTransition(layoutTransition);
        shareHelper = new AnswerShareHelper();
        anchorView = anchor;
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public void showInvitePop(RewardGroup group, int categoryId, int questionId, boolean froze) {
        // hideInvitePop also removes the result pop, so opening an invite clears any round result.
        hideInvitePop();
        if (popView == null) {
            popView = inflater.inflate(R.layout.kk_answer_pop_layout, container, false);
        }
        if (invitePopPanel == null) {
            invitePopPanel = new AnswerInvitePopPanel(context, popView);
            // Set once with the panel: onRoundEnd closes the invite (and result) pop, and onAnswer
            // forwards the chosen ids to callback.
            invitePopPanel.setListener(new AnswerInvitePopPanel.InvitePopActionListener() {
                @Override
                public void onRoundEnd() {
                    hideInvitePop();
                }

                @Override
                public void onAnswer(int categoryId, int questionId) {
                    if (callback != null) {
                        callback.onItemSelected(categoryId, questionId);
                    }
                }
            });
        }
        invitePopPanel.showRound(group, categoryId, questionId, froze);
        currentPopView = popView;
        // Animators are rebuilt before addView so the appearing animation uses the offset for the
        // current panel state.
        updateTransitionAnimators();
        // Index 0 places the pop beneath the container's other children.
        container.addView(popView, 0);
        currentPopView = popView;

    }


    public void hideInvitePop() {
        if (container != null && popView != null) {
            container.removeView(popView);

        }
        hideResultPop();
    }


    public void showResultPop(RewardGroup group, int categoryId, int questionId, boolean froze, int progress, int chance, int rank) {
        // Removes only the result pop; an invite pop already showing stays.
        hideResultPop();
        if (resultPopView == null) {
            resultPopView = inflater.inflate(R.layout.kk_result_pop_layout, null);
        }
        if (resultPopPanel == null) {
            resultPopPanel = new AnswerResultView(context, resultPopView);
        }
        resultPopPanel.showResult(group, categoryId, questionId, froze, progress, chance, rank);
        currentPopView = resultPopView;
        updateTransitionAnimators();
        container.addView(resultPopView, 0);
        currentPopView = resultPopView;
    }

    public void hideResultPop() {
        if (container != null && resultPopView != null) {
            container.removeView(resultPopView);
        }
    }

    public void showFailedPop() {
        hideFailedPop();
        if (failedPopView == null) {
            failedPopView = inflater.inflate(R.layout.kk_answer_failed_pop_layout, null);
        }
        if (failedPopPanel == null) {
            failedPopPanel = new AnswerShareView(context, failedPopView);
            // Share reports onDismiss to callback before closing; close only removes the pop.
            failedPopPanel.setListener(new AnswerShareView.AnswerShareListener() {
                @Override
                public void onShare() {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    hideFailedPop();
                }

                @Override
                public void onClose() {
                    hideFailedPop();
                }
            });
        }
        // Added last, so it draws above the other children; currentPopView and the transition
        // animators are left unchanged.
        container.addView(failedPopView);
    }

    public void hideFailedPop() {
        if (container != null && failedPopView != null) {
            container.removeView(failedPopView);
        }
    }

    public void showSuccessPop(int rank, int winners, int amount, final String sessionId, final String award) {
        hideSuccessPop();
        if (successPopView == null) {
            successPopView = inflater.inflate(R.layout.kk_answer_sunccess_pop_layout, container, false);
        }
        if (successPopPanel == null) {
            successPopPanel = new AnswerSuccessView(context, successPopView);
            // Share closes the pop first, then opens the share dialog through shareHelper with
            // share type 19, passing award as the session argument.
            successPopPanel.setListener(new AnswerSuccessView.AnswerSuccessListener() {
                @Override
                public void onShare(String title, String content, String imagePath, String url, String shopUrl) {
                    hideSuccessPop();
                    if (shareHelper != null) {
                        shareHelper.shareAnswer(title, content, imagePath, url, shopUrl,
                                context, container, 19, award);
                    }
                }

                @Override
                public void onClose() {
                    hideSuccessPop();
                }

            });
        }
        successPopPanel.bindResult(rank, winners, amount,sessionId);
        container.addView(successPopView);
    }

    public void hideSuccessPop() {
        if (container != null && successPopView != null) {
            container.removeView(successPopView);
        }
    }


    public void showResultList(int rank, int amount, List<UserInfo2> winUsersList) {
        hideResultList();
        if (resultListView == null) {
            resultListView = inflater.inflate(R.layout.kk_answer_result_pop, container, false);
        }
        if (resultListPanel == null) {
            resultListPanel = new AnswerResultListPanel(context, resultListView);
        }

        currentPopView = resultListView;
        // Attached before showResult is called on the panel; unlike the invite and result pops,
        // the animators are not rebuilt here.
        container.addView(resultListView, 0);
        resultListPanel.showResult(rank,amount,winUsersList,anchorView);
        currentPopView = resultListView;
    }

    public void hideResultList() {
        if (container != null && resultListView != null) {
            container.removeView(resultListView);
        }
    }

    /**
     * Each hide removes its view only if it was created, and removing a view the container does
     * not hold does nothing, so calling this with no pops showing has no effect.
     */
    public void hideAllPops() {
        hideInvitePop();
        hideSuccessPop();
        hideResultPop();
        hideResultList();
        hideFailedPop();
    }


    /**
     * Panel state as last reported through onVisibilityChanged; selects which animator pair
     * updateTransitionAnimators builds.
     */
    private boolean isPanelShown;

    /**
     * Shown: pops enter from minus fallbackWidth to -300dp and leave the reverse way, matching the
     * slid-up position. Hidden: they enter to 0 and leave from 0. Durations reuse the transition's
     * current values, and the null targets are filled in for each child by LayoutTransition.
     */
    public void updateTransitionAnimators() {
        if (isPanelShown){
            ObjectAnimator objectAnimator4Add = ObjectAnimator.ofFloat(null, "translationY", -AppConfig.fallbackWidth, -CommonUtil.dpToPx(300.0F)).
                    setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
            layoutTransition.setAnimator(LayoutTransition.APPEARING, objectAnimator4Add);

            ObjectAnimator objectAnimator4Remove = ObjectAnimator.ofFloat(null, "translationY", -CommonUtil.dpToPx(300.0F), -AppConfig.fallbackWidth).
                    setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, objectAnimator4Remove);


        }else {

            ObjectAnimator objectAnimator4Add = ObjectAnimator.ofFloat(null, "translationY", -AppConfig.fallbackWidth, 0).
                    setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
            layoutTransition.setAnimator(LayoutTransition.APPEARING, objectAnimator4Add);

            ObjectAnimator objectAnimator4Remove = ObjectAnimator.ofFloat(null, "translationY", 0, -AppConfig.fallbackWidth).
                    setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, objectAnimator4Remove);

        }
    }

    @Override
    public void onVisibilityChanged(boolean visibility, int total) {
        super.onVisibilityChanged(visibility, total);
        // Only the first true after a hidden state acts: animators are rebuilt while isPanelShown
        // is still false, the current pop slides up 300dp, then the flag is set. Repeated true
        // calls do nothing.
        if (visibility) {
            if (!isPanelShown) {
                updateTransitionAnimators();
                if (currentPopView!=null) {
                    slideOutView(currentPopView);
                }
                isPanelShown = visibility;
            }
        } else {
            // Runs on every false, even when already hidden: animators are rebuilt with the old
            // flag value, the current pop slides from -300dp back to 0, then the flag is cleared.
            updateTransitionAnimators();
            if (currentPopView!=null) {
                slideInView(currentPopView);
            }
            isPanelShown = false;

        }
    }

    private void slideOutView(View view) {

        // Moves the view 300dp up over 200 ms; slideInView plays the same distance back down.
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY", 0, -CommonUtil.dpToPx(300.0F));
        translation.setDuration(200);
        translation.start();
    }

    private void slideInView(View view) {

        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY",-CommonUtil.dpToPx(300.0F), 0);
        translation.setDuration(200);
        translation.start();
    }

    @Override
    public void onDestroy() {
        // Resets panel state, cancels the result timer and stops the marquee; dropping
        // currentPopView means a later visibility change slides nothing.
        super.onDestroy();
        if (invitePopPanel != null) {
            invitePopPanel.reset();
        }
        if (resultPopPanel != null) {
            resultPopPanel.cancelTimer();
        }
        if (failedPopPanel != null) {
            failedPopPanel.reset();
        }
        if (successPopPanel != null) {
            successPopPanel.reset();
        }
        if (resultListPanel != null) {
            resultListPanel.stopMarquee();
        }
        if (currentPopView != null) {
            currentPopView = null;
        }


    }

    /**
     * Hooks for the host: onItemSelected carries the invite's chosen category and question, and
     * onDismiss fires when the failure pop's share is tapped.
     */
    public interface PopupCallback {
        void onItemSelected(int categoryId, int questionId);

        void onDismiss();
    }
}
