/*
 * Shows a dance PK punishment stage. Given both sides' info, it compares activity ids with selfId
 * to decide which side is the local user, and puts the opponent's name and follow button on the
 * right. It runs a one-second countdown that writes the remaining punishment time into a label.
 * Unless it is the self view, it also shows a win, lose or draw display for five seconds. Result
 * work goes through postToMain and the inherited mainHandler, so release can drop pending
 * animation starts and the reset. setSelfId must run before showPunishResult, or the id comparison
 * uses 0.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.chat.ChatCallback.TextTruncator;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

public class DancePunishView extends BaseRoomPresenter {
    private static final String TAG = DancePunishView.class.getSimpleName();
    protected View punishCoverInfoLayout;
    protected View topRightNameLayout;
    protected TextView topRightName;
    protected TextView rightTopAttention;
    protected TextView punishTime;
    protected View leftPunishCover;
    protected View rightPunishCover;
    protected View leftResultWin;
    protected View rightResultWin;
    protected ImageView leftResultWinBg;
    protected ImageView rightResultWinBg;
    protected ImageView leftResultWinImg;
    protected ImageView rightResultWinImg;
    protected ImageView resultDrawImg;
    protected AnimationDrawable winAnimation;
    protected AnimationDrawable winImgAnimation;
    /**
     * Only one countdown exists at a time: startPunishCountDown cancels the previous timer before
     * creating a new one, and cancelPunishCountDown nulls it.
     */
    protected CountDownTimer punishCountDownTimer;
    /**
     * Local user's activity id, compared with sourceInfo.activityId to choose which side is
     * treated as local; stays 0 until setSelfId runs.
     */
    protected long selfId;
    protected Context context;
    protected View rootView;
    protected PunishListener listener;
    protected boolean isSelfView = false;//是否是自己的pk显示view
    /**
     * Set on the main thread by showPunishResult: selfInfo is the local side, and otherInfo is the
     * opponent shown on the right.
     */
    private ActivityInfo selfInfo;
    private ActivityInfo otherInfo;
    /**
     * Opponent id passed on by the name and follow clicks; -1 means no opponent is set, and both
     * clicks are then ignored.
     */
    private long targetUserId = -1;


    /**
     * All views are looked up at once from rootView, so the layout must contain every dance_* id
     * used in initViews; isSelfView is assigned first because initViews reads it to decide the
     * resize.
     */
    public DancePunishView(Context context, View rootView, PunishListener listener, boolean isSelfView) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        this.isSelfView = isSelfView;
        initViews();
    }

    public void setSelfId(long selfId) {
        this.selfId = selfId;
    }

    private void initViews() {
        punishCoverInfoLayout = rootView.findViewById(R.id.dance_punish_cover_info_layout);
        topRightNameLayout = rootView.findViewById(R.id.dance_top_right_name_layout);
        topRightName = (TextView) rootView.findViewById(R.id.dance_top_right_name);
        rightTopAttention = (TextView) rootView.findViewById(R.id.dance_right_top_attention);
        leftPunishCover = rootView.findViewById(R.id.dance_left_punish_cover);
        rightPunishCover = rootView.findViewById(R.id.dance_right_punish_cover);
        leftResultWin = rootView.findViewById(R.id.dance_left_result_win);
        rightResultWin = rootView.findViewById(R.id.dance_right_result_win);
        leftResultWinBg = (ImageView) rootView.findViewById(R.id.dance_left_result_win_bg);
        rightResultWinBg = (ImageView) rootView.findViewById(R.id.dance_right_result_win_bg);
        leftResultWinImg = (ImageView) rootView.findViewById(R.id.dance_left_result_win_img);
        rightResultWinImg = (ImageView) rootView.findViewById(R.id.dance_right_result_win_img);
        resultDrawImg = (ImageView) rootView.findViewById(R.id.dance_result_a_draw);
        punishTime = (TextView) rootView.findViewById(R.id.dance_punish_time);
        // Both click handlers read targetUserId at tap time, so they follow the latest
        // setTargetUser call.
        topRightName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && targetUserId != -1) {
                    listener.onNameClick(targetUserId);
                }
            }
        });
        rightTopAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && targetUserId != -1) {
                    listener.onAttentionClick(targetUserId);
                }
            }
        });
        // Only the self view is resized, to full screen width with the height from
        // createLayoutParams, 83dp from the top.
        if (isSelfView) {
            RelativeLayout.LayoutParams layoutParams = createLayoutParams();
            rootView.setLayoutParams(layoutParams);
            rootView.requestLayout();
        }
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        //收到结果时隐藏惩罚时间
        if (punishTime != null) {
            punishTime.setVisibility(View.GONE);
        }
    }

    /**
     * 显示惩罚时间
     *
     * @param timeMsec 剩余毫秒数
     */
    public void showPunishTime(final long timeMsec) {
        DebugLog.info(TAG, "setPunishTime time = " + timeMsec);
        // Called on every countdown tick, so the label becomes visible again on the next tick even
        // after onNewRoom or hidePunishTime hid it.
        if (punishTime.getVisibility() != View.VISIBLE) {
            punishTime.setVisibility(View.VISIBLE);
        }

        // Integer division truncates the milliseconds: 59999 ms becomes 59 seconds before
        // formatting and is appended to the punishment string.
        String text = context.getString(R.string.kk_happy_pk_punishment) + CommonUtil.formatDurationShort(timeMsec / 1000);
        punishTime.setText(text);
    }

    /**
     * 显示跳舞pk惩罚结果
     *
     * @param sourceInfo 发起方信息
     * @param targetInfo 目标方信息
     * @param punishTime 惩罚时间（秒）
     */
    public void showPunishResult(final ActivityInfo sourceInfo, final ActivityInfo targetInfo, final int punishTime, String rightNickName) {
        DebugLog.info(TAG, "setDancePunishResultInfo ** sourceInfo = " + sourceInfo + " *** targetInfo = " + targetInfo
                + " *** punishTime = " + punishTime + " *** rightNickName = " + rightNickName);

        // If either side is missing, nothing happens: no countdown and no visibility change.
        if (sourceInfo == null || targetInfo == null) {
            return;
        }
        // The view work is posted through postToMain, so callers on other threads are handled; the
        // null check above still runs on the caller's thread.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }
                //开始惩罚时间倒计时
                startPunishCountDown(punishTime);
                //根据id找出左侧视图与右侧视图的用户信息
                if (sourceInfo.activityId == selfId) {
                    // If the source id equals selfId, the source is the local side; otherwise the
                    // target is treated as local, even when neither id matches.
                    selfInfo = sourceInfo;
                    otherInfo = targetInfo;
                } else {
                    selfInfo = targetInfo;
                    otherInfo = sourceInfo;
                }
                // The right-side name and follow button always belong to otherInfo.
                setTargetUser(otherInfo.activityId, rightNickName);
                // Win, lose and draw appear only in the non-self view; the self view gets only the
                // countdown and the opponent's name.
                if (!isSelfView) {
                    if (selfInfo.status > otherInfo.status) {//自己赢了
                        //显示自己胜利动画与当前惩罚
                        leftResultWin.setVisibility(View.VISIBLE);
                        leftResultWinBg.setVisibility(View.VISIBLE);
                        rightResultWin.setVisibility(View.GONE);
                        resultDrawImg.setVisibility(View.GONE);
                        // The background frame animation starts one second after the win views
                        // appear, while the win image animation below starts at once.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                winAnimation = (AnimationDrawable) leftResultWinBg.getDrawable();
                                if (winAnimation != null) {
                                    winAnimation.start();
                                }
                            }
                        }, 1000);
                        // getDrawable is cast to AnimationDrawable, so these images need an
                        // animation-list drawable; the null check covers an image with no
                        // drawable.
                        winImgAnimation = (AnimationDrawable) leftResultWinImg.getDrawable();
                        if (winImgAnimation != null) {
                            winImgAnimation.start();
                        }
                        leftPunishCover.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        rightPunishCover.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
                    } else if (selfInfo.status < otherInfo.status) {//对方赢了
                        //显示对方胜利动画与当前惩罚
                        leftResultWin.setVisibility(View.GONE);
                        rightResultWin.setVisibility(View.VISIBLE);
                        rightResultWinBg.setVisibility(View.VISIBLE);
                        resultDrawImg.setVisibility(View.GONE);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                winAnimation = (AnimationDrawable) rightResultWinBg.getDrawable();
                                if (winAnimation != null) {
                                    winAnimation.start();
                                }
                            }
                        }, 1000);
                        winImgAnimation = (AnimationDrawable) rightResultWinImg.getDrawable();
                        if (winImgAnimation != null) {
                            winImgAnimation.start();
                        }
                        rightPunishCover.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        leftPunishCover.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
                    } else {//平局
                        // Draw: no win view, the draw image shown and both covers dimmed.
                        leftResultWin.setVisibility(View.GONE);
                        rightResultWin.setVisibility(View.GONE);
                        resultDrawImg.setVisibility(View.VISIBLE);
                        leftPunishCover.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
                        rightPunishCover.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
                    }
                    //5s后隐藏胜负结果
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Five seconds after any of the three outcomes this hides the result
                            // and clears both covers; release removes the callback if it has not
                            // run yet.
                            resetResultViews();
                        }
                    }, 5000);
                }
            }
        });


    }

    /**
     * Returns the result area to neutral: win views, their backgrounds and the draw image hidden,
     * both covers transparent; each view and the context are null-checked before use.
     */
    public void resetResultViews() {
        if (leftResultWin != null) {
            leftResultWin.clearAnimation();
            leftResultWin.setVisibility(View.GONE);
        }
        if (leftResultWinBg != null) {
            leftResultWinBg.clearAnimation();
            leftResultWinBg.setVisibility(View.GONE);
        }
        if (rightResultWin != null) {
            rightResultWin.clearAnimation();
            rightResultWin.setVisibility(View.GONE);
        }
        if (rightResultWinBg != null) {
            rightResultWinBg.clearAnimation();
            rightResultWinBg.setVisibility(View.GONE);
        }
        if (resultDrawImg != null) {
            resultDrawImg.setVisibility(View.GONE);
        }

        if (leftPunishCover != null && context != null) {
            leftPunishCover.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        if (rightPunishCover != null && context != null) {
            rightPunishCover.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * 结束跳舞结果的显示
     */
    public void hideRootView() {
        // Posted to the main thread; the next showPunishResult makes the root visible again.
        postToMain(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.GONE);
            }
        });
    }

    public void hidePunishTime() {
        // The running countdown is not cancelled here, so its next tick shows the label again.
        postToMain(new Runnable() {
            @Override
            public void run() {
                punishTime.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置对方用户信息
     *
     * @param targetUserId 对方用户id
     * @param nickName     对方昵称
     */
    public void setTargetUser(long targetUserId, String nickName) {
        // Stored before the views change so the click handlers use this id.
        this.targetUserId = targetUserId;
        if (!TextUtils.isEmpty(nickName)) {
            // The name is shortened with TextTruncator using 3 before display; an empty or null
            // name hides the whole name layout instead.
            nickName = TextTruncator.truncate(nickName, 3);
            topRightName.setText(nickName);
            topRightNameLayout.setVisibility(View.VISIBLE);
        } else {
            topRightNameLayout.setVisibility(View.GONE);
        }

        // The follow button is hidden when CommonSettings reports this id's profile as matched,
        // and shown otherwise.
        if (CommonSettings.getInstance().isProfileMatched(targetUserId))
            rightTopAttention.setVisibility(View.GONE);
        else
            rightTopAttention.setVisibility(View.VISIBLE);
    }

    public void updateAttention(final boolean attention, final long userId) {
        // Updates for any other user are ignored; for the current opponent, true hides the follow
        // button and false shows it.
        if (userId == this.targetUserId) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    rightTopAttention.setVisibility(attention ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    private RelativeLayout.LayoutParams createLayoutParams() {
        // Integer math gives a 16:9 height for half the width: a 1080 px width gives 540, then 540
        // * 16 / 9 = 960 px.
        int h = AppConfig.screenWidth / 2 * 16 / 9;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppConfig.screenWidth, h);
        params.topMargin = CommonUtil.dpToPx(83f);
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        return params;
    }

    /**
     * 开始倒计时惩罚时间
     *
     * @param time 惩罚时间（秒）
     */
    private void startPunishCountDown(int time) {
        DebugLog.info(TAG, "startPunishCountDownTimer *** timeSec = " + time);
        // A time of zero or less starts nothing and leaves any running timer as it is.
        if (time > 0) {
            if (punishCountDownTimer != null) {
                punishCountDownTimer.cancel();
                punishCountDownTimer = null;
            }

            // Counts down from time seconds with one tick per second: for 10 the first tick is
            // near 10000 ms, each tick goes through showPunishTime, and onFinish follows.
            punishCountDownTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    DebugLog.info(TAG, "onTick ** millisUntilFinished = " + millisUntilFinished);
                    showPunishTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    DebugLog.info(TAG, "onFinish");
                    // The listener is told before the label is hidden; after release it is null,
                    // so only the label is hidden.
                    if (listener != null) {
                        listener.onPunishEnd();
                    }
                    punishTime.setVisibility(View.GONE);
                }
            };

            punishCountDownTimer.start();
        }
    }

    /**
     * 停止倒计时惩罚时间
     */
    public void cancelPunishCountDown() {
        // Does nothing when no timer exists; the label keeps its last text and visibility.
        if (punishCountDownTimer != null) {
            punishCountDownTimer.cancel();
            punishCountDownTimer = null;
        }
    }

    /**
     * Stops the countdown and drops every pending main-handler callback, including the delayed win
     * animation and the five-second reset. It also clears the listener, so clicks and the timer no
     * longer report out.
     */
    public void release() {
        cancelPunishCountDown();
        mainHandler.removeCallbacksAndMessages(null);
        this.listener = null;
    }


    /**
     * Owner callbacks: onPunishEnd when the countdown finishes, and name or follow taps carrying
     * the current opponent id.
     */
    public interface PunishListener {
        void onPunishEnd();

        void onNameClick(long userId);

        void onAttentionClick(long userId);
    }
}
