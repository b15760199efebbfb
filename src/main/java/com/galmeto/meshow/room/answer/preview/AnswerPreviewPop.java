/*
 * Drives the quiz preview panel: it binds the panel's views once, fills them from each
 * AnswerNoticeInfo update and chooses a countdown state from the server's next start time.
 * updateCountdown picks ended, ready-to-start, a minute-second countdown inside five minutes, or a
 * start-time label with a longer timer. A single CountDownTimer redraws the remaining time each
 * second and calls showReadyToStart when it runs out. The reminded and endNotified flags make the
 * listener's onStartingSoon and onPreviewEnded events fire once per phase, and hidePanel and
 * onDestroy cancel the timer and clear both flags. User taps are forwarded to a PreviewListener or
 * open web pages, activities and a declare dialog directly.
 */
package com.galmeto.meshow.room.answer.preview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.AnswerRankActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.AnswerNoticeInfo;

/**
 * 问答赛 预览界面
 */
public class AnswerPreviewPop extends AnswerListenerAdapter {

    private Context context;
    private View rootView;
    private RelativeLayout rootLayout;


    private Button declareButton; // 在线申报
    private Button ruleButton;// 活动规则
    private ImageView closeView;// 关闭按钮
    private TextView bonusText; // 奖池
    private TextView nextTimeText; // 下次比赛时间
    private TextView nextTitleText; // 比赛时间标题
    private View startPlayView; // 立即开始
    private TextView rankText; // 排行
    private TextView resurgenceCountText; // 复活次数
    private Button resurgenceButton; // 复活
    private View inputCodeView; // 输入邀请码
    private View inviteFriendView; // 邀请好友

    private LinearLayout moneyLayout; // 零钱
    private LinearLayout rankLayout; // 排行

    private TextView moneyText;
    private TextView programNumText;

    // 邀请码
    private TextView inviteCodeText;

    /**
     * May be null; every call through it is guarded, so events are dropped until setListener is
     * called.
     */
    private PreviewListener listener;
    /**
     * At most one timer is live: startCountdown cancels the previous one before creating a new
     * one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set from the server by updateInfo and raised locally by increaseResurgenceCount; the
     * resurgence button reports the current value.
     */
    private int revivalCount;

    /**
     * reminded and endNotified work as a pair: setting one clears the other, so onStartingSoon and
     * onPreviewEnded alternate and each fires once per phase.
     */
    private boolean reminded;// 是否提醒过
    private boolean endNotified;

    /**
     * Only hidePanel reads this: while it is set the panel is hidden at once, with no animation.
     */
    private boolean suppressed = false; // 是否暂停显示

    /**
     * Created on first use and reused; showDeclareDialog replaces its content view on every call.
     */
    private Dialog declareDialog;

    /**
     * Binds views at once, so rootView must contain every id looked up in bindViews; a missing id
     * leaves a null field and the listener setup throws.
     */
    public AnswerPreviewPop(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        bindViews(this.rootView);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    public void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);

        declareButton = (Button) view.findViewById(R.id.btn_declare);
        ruleButton = (Button) view.findViewById(R.id.btn_rule);
        closeView = (ImageView) view.findViewById(R.id.iv_close);
        bonusText = (TextView) view.findViewById(R.id.tv_bonus);
        nextTimeText = (TextView) view.findViewById(R.id.next_time);
        nextTitleText = (TextView) view.findViewById(R.id.next_title);
        startPlayView = view.findViewById(R.id.start_play);
        rankText = (TextView) view.findViewById(R.id.tv_rank);
        resurgenceCountText = (TextView) view.findViewById(R.id.tv_resurgence_count);
        resurgenceButton = (Button) view.findViewById(R.id.btn_get_resurgence);
        inputCodeView = view.findViewById(R.id.input_code);
        // Stays hidden until setInviteCode is called with state 0.
        inputCodeView.setVisibility(View.GONE);

        moneyLayout = (LinearLayout) view.findViewById(R.id.ll_money);
        rankLayout = (LinearLayout) view.findViewById(R.id.ll_rank);

        moneyText = (TextView) view.findViewById(R.id.tv_money);
        programNumText = (TextView) view.findViewById(R.id.tv_program_num);



        // 邀请码
        inviteCodeText = (TextView) view.findViewById(R.id.invite_code);
        inviteFriendView = view.findViewById(R.id.invite_friend);

        inviteFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInviteFriend();
                }
            }
        });

        inputCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInputInviteCode();
                }
            }
        });

        startPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartPlay();
                }
            }
        });

        // 在线申报
        declareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.openWebPage(context, context.getString(R.string.kk_strategy), ServerUrlEnv.ANSWER_STRATEGY.getUrl());
            }
        });
        // 玩法规则
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.openWebPage(context, context.getString(R.string.kk_rule), ServerUrlEnv.ANSWER_RULE.getUrl());
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AnswerRankActivity.class);
            }
        });
    }

    // 暂停显示界面
    public void suppressPreview() {
        suppressed = true;
    }

    // 恢复显示界面
    public void resumePreview() {
        suppressed = false;
    }

    /**
     * 更新信息
     *
     * @param noticeInfo  信息
     * @param isShown  是否显示
     * @param isShowAnim 是否显示动画
     */
    public void updateInfo(AnswerNoticeInfo noticeInfo, boolean isShown, boolean isShowAnim) {
        // showPanel also checks visibility, so an already visible panel is not shown or animated
        // again.
        if (!isShown) {
            showPanel(isShowAnim);
        }
        bonusText.setText(context.getString(R.string.kk_answer_preview_all_bonus, String.valueOf(noticeInfo.bonus)));

        String moneyStr = "0";
        // Positive amounts show two decimals, e.g. 3.5 becomes "3.50"; zero or negative amounts
        // show "0".
        if (noticeInfo.totalAmount > 0) {
            moneyStr = String.format("%.2f", noticeInfo.totalAmount);
        }

        moneyText.setText(moneyStr);
        programNumText.setText(CommonUtil.getFormattedString(R.string.kk_answer_program_num, ConfigHolder.getInstance().getConfig().isWhisperActor()));

        // 前100名，显示名次
        String rankTxt;
        // Ranks 1 to 100 show the number; 0 and -1 show "-"; anything above 100 or below -1 shows
        // the "over 100" text.
        if ((noticeInfo.weeklyRanking <= 100 && noticeInfo.weeklyRanking > -2)) {
            if (noticeInfo.weeklyRanking <= 0) {
                rankTxt = "-";
            } else {
                rankTxt = String.valueOf(noticeInfo.weeklyRanking);
            }
        } else {
            rankTxt = context.getString(R.string.kk_answer_rank_100_over);
        }
        rankText.setText(rankTxt);

        revivalCount = noticeInfo.revivalCount;
        String resurgenceCTxt;
        // Zero or negative counts both display as "0".
        if (noticeInfo.revivalCount > 0) {
            resurgenceCTxt = context.getString(R.string.kk_answer_preview_resurgence_count, String.valueOf(noticeInfo.revivalCount));
        } else {
            resurgenceCTxt = context.getString(R.string.kk_answer_preview_resurgence_count, "0");
        }
        resurgenceCountText.setText(resurgenceCTxt);

        // The listeners are bound again on every update so the change dialog uses this update's
        // amounts.
        bindActionListeners(noticeInfo);
        updateCountdown(noticeInfo);
    }

    /**
     * The code text is set whatever the state; state 0 offers invite-code entry instead of the
     * resurgence button, and any other state shows the resurgence button.
     */
    public void setInviteCode(int state, String code) {

        inviteCodeText.setText(code);
        if (state == 0) {
            inputCodeView.setVisibility(View.VISIBLE);
            resurgenceButton.setVisibility(View.GONE);
        } else {
            showResurgence();
        }

    }

    /**
     * Counts up locally without a server round trip; the next updateInfo replaces this value.
     */
    public void increaseResurgenceCount() {
        revivalCount++;
        String resurgenceCTxt = context.getString(R.string.kk_answer_preview_resurgence_count, String.valueOf(revivalCount));
        resurgenceCountText.setText(resurgenceCTxt);
    }


    public void showResurgence() {
        inputCodeView.setVisibility(View.GONE);
        resurgenceButton.setVisibility(View.VISIBLE);

    }

    /**
     * 更新倒计时
     *
     * @param info
     */
    private void updateCountdown(AnswerNoticeInfo info) {
        // The server's systemTime is used as "now" when it is positive, so device clock error does
        // not shift the countdown; otherwise the device clock is used.
        if (info == null) {
            return;
        }
        long nowTime = info.systemTime;
        if (nowTime <= 0) {
            nowTime = System.currentTimeMillis();
        }
        long targetTime = info.nextTime;


        // A negative nextTime means ended and 0 means ready; otherwise the difference decides. For
        // example, now plus 120000 ms is within 300000 ms and shows a two-minute countdown, while
        // now plus 600000 ms shows the start time and runs a ten-minute timer.
        if (targetTime >= 0) {
            long timeDiffer = targetTime - nowTime;

            if (info.nextTime == 0) {
                showReadyToStart(false);
            } else if (timeDiffer < 0) {
                showEnded();
            } else if (timeDiffer <= 5 * 60 * 1000) {
                showShortCountdown(info, timeDiffer);
            } else {
                DebugLog.info("PreviewManager", "显示小图 并计时");
                nextTitleText.setText(R.string.kk_next_session);
                nextTitleText.setVisibility(View.VISIBLE);
                // More than five minutes ahead, the label shows a time formatted from now and the
                // target instead of a ticking countdown.
                nextTimeText.setText(CommonUtil.formatTimeOrDate(nowTime, targetTime));
                nextTimeText.setVisibility(View.VISIBLE);
                startPlayView.setVisibility(View.GONE);
                startCountdown(timeDiffer);
            }
        } else {
            showEnded();
        }
    }

    private void showEnded() {
        nextTitleText.setText(CommonUtil.getStringRes(R.string.kk_answer_has_end));
        nextTitleText.setVisibility(View.VISIBLE);
        nextTimeText.setVisibility(View.INVISIBLE);
        startPlayView.setVisibility(View.GONE);
        notifyPreviewEnded();
    }

    private void showShortCountdown(AnswerNoticeInfo info, long timeDiffer) {
        if (info.nextTime == 0) {
            showReadyToStart(false);
            DebugLog.info("PreviewManager", "显示立即开始");
        } else {
            // Draws the remaining time at once so the label does not wait for the timer's first
            // tick.
            showStartCountdown(timeDiffer);
            startCountdown(timeDiffer);
            DebugLog.info("PreviewManager", "显示5min内计时");
        }
    }

    /**
     * form is true only when the timer finishes, so onCountdownFinish fires for an expired
     * countdown but not when the server reports nextTime 0. The flags are cleared only when a
     * timer exists.
     */
    private void showReadyToStart(boolean form) {
        nextTitleText.setText(R.string.kk_immediately_start);
        nextTitleText.setVisibility(View.GONE);
        startPlayView.setVisibility(View.VISIBLE);
        nextTimeText.setVisibility(View.INVISIBLE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            reminded = false;
            endNotified = false;
        }
        if (listener != null && form) {
            listener.onCountdownFinish();
        }

    }

    private void showStartCountdown(long timeDiffer) {
        nextTitleText.setText(R.string.kk_come_start);
        nextTitleText.setVisibility(View.VISIBLE);
        nextTimeText.setText(CommonUtil.formatMinuteSecond(timeDiffer));
        nextTimeText.setVisibility(View.VISIBLE);
        startPlayView.setVisibility(View.GONE);
    }

    /**
     * Ticks every second; a zero or negative span starts no timer and leaves any running timer
     * alone.
     */
    private void startCountdown(long timeDiffer) {
        if (timeDiffer > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeDiffer, 1000) {
                @Override
                public void onTick(long time) {
                    // Ticks inside five minutes redraw the countdown and fire onStartingSoon on
                    // the first such tick; ticks outside it fire onPreviewEnded once, guarded by
                    // endNotified.
                    if (time <= 5 * 60 * 1000) {// 小于5分钟，显示倒计时
                        showStartCountdown(time);

                        if (!reminded) {//开播前5分钟 提醒
                            reminded = true;
                            endNotified = false;
                            if (listener != null) {
                                listener.onStartingSoon();
                            }
                        }
                    } else {
                        notifyPreviewEnded();
                    }
                }

                @Override
                public void onFinish() {
                    showReadyToStart(true);
                }
            };
            countDownTimer.start();
        }
    }

    private void notifyPreviewEnded() {
        // The endNotified guard stops repeated ticks or updates from sending the ended event more
        // than once in a row.
        if (!endNotified) {
            reminded = false;
            endNotified = true;
            if (listener != null) {
                listener.onPreviewEnded();
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindActionListeners(final AnswerNoticeInfo info) {
        // 复活
        resurgenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGetResurgence(revivalCount);
                }
            }
        });

        // 零钱
        moneyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A bound account opens the declare dialog. Otherwise a confirm dialog offers to
                // open the bind screen, which is loaded by class name; if that class is missing,
                // the trace is printed and nothing opens.
                if (AppSettings.getInstance().hasBoundAccount()) {
                    showDeclareDialog(info.totalAmount, info.amount);
                } else {
                    CommonUtil.createDialog(context, null, CommonUtil.getStringRes(R.string.kk_answer_bind_tip),
                            CommonUtil.getStringRes(R.string.kk_more_count_bind),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Class clsBind = Class
                                                .forName("com.galmeto.meshow.main.more.BindActivity");
                                        openActivity(clsBind);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, CommonUtil.getStringRes(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                }
            }
        });
    }

    /**
     * 打开页面
     */
    private void openActivity(Class clz) {
        Intent intent = new Intent(context, clz);
        context.startActivity(intent);
    }

    /**
     * 显示申报提示
     */
    private void showDeclareDialog(float totalAmount, float amount) {

        // The dialog object is kept, but a new content view is inflated on each call so the
        // amounts are current.
        if (declareDialog == null) {
            declareDialog = new Dialog(context, R.style.Theme_KKDialog);
            declareDialog.setCanceledOnTouchOutside(true);
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.kk_answer_declare_dialog, null);


        ((TextView) dialogView.findViewById(R.id.tv_money)).setText(String.format("%.2f", totalAmount));
        ((TextView) dialogView.findViewById(R.id.tv_declare)).setText(String.format("%.2f", amount));
        ((TextView) dialogView.findViewById(R.id.title_tv)).setText(Html.fromHtml(context.getString(R.string.kk_answer_attention_weixin)));

        dialogView.findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy button copies a fixed text, closes the dialog, then shows a toast.
                CommonUtil.copyToClipboard("demo_service");
                declareDialog.dismiss();

                CommonUtil.showToastSafely(context.getString(R.string.kk_copy_success));
            }
        });

        declareDialog.setContentView(dialogView);


        // This check stops show from being called again on a dialog that is already visible.
        if (!declareDialog.isShowing()) {
            declareDialog.show();
        }
    }

    /**
     * 显示 预览界面
     *
     * @param isAnim 是否显示动画
     */
    public void showPanel(boolean isAnim) {
        // isShown is also false when an ancestor is hidden, so the panel can be made visible, and
        // animated, even though it is not yet on screen.
        if (rootLayout != null && !rootLayout.isShown()) {
            rootLayout.setVisibility(View.VISIBLE);
            if (isAnim) {
                animateIn();
            }
        }
    }

    /**
     * 隐藏预览界面
     *
     * @param isAnim 是否隐藏动画
     */
    public void hidePanel(boolean isAnim) {
        if (rootLayout != null) {
            // When suppressed, the panel is hidden at once; otherwise it is hidden only if shown,
            // with or without the slide. resetState runs in every case, even when rootLayout is
            // null.
            if (suppressed) {
                //直接隐藏View
                rootLayout.setVisibility(View.GONE);
            } else {
                if (rootLayout.isShown()) {
                    if (isAnim) {
                        animateOut();
                    } else {
                        rootLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        resetState();
    }

    private void resetState() {
        // Cancelling the timer and clearing both flags lets the next countdown cycle send its
        // events again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        endNotified = false;
        reminded = false;
    }

    public void animateIn() {
        // Slides in from one panel width to the right over 500 ms; if the panel has not been laid
        // out, its width is 0 and there is no visible slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationX", rootLayout.getWidth(), 0);
        animator.setDuration(500).start();
    }

    public void animateOut() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationX", 0, rootLayout.getWidth());
        animator.setDuration(500).start();
        // GONE is applied only when the slide ends, so the panel stays visible while it moves out.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        resetState();
        // Also clears suppression so a reused panel hides with animation again.
        suppressed = false;
    }

    /**
     * Callbacks for taps and countdown events; every method is called only when a listener has
     * been set.
     */
    public interface PreviewListener {
        void onInviteFriend();

        void onCountdownFinish();

        void onPreviewEnded();//结束

        void onStartingSoon();//即将开始比赛

        void onInputInviteCode();//输入邀请码

        void onStartPlay();


        void onGetResurgence(int count);
    }
}
