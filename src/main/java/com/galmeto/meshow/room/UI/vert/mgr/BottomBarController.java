package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SettingRequest;
import com.galmeto.kkcommon.parser.CheckInParser;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.struct.RoomGame;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.util.AnimationHelper;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.anim.PathAnimatorFactory;
import com.galmeto.kkcommon.util.anim.PathCallback;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class BottomBarController extends BaseRoomPresenter
        implements UnreadCounter.CountListener, RoomEventListener.VisibilityListener, RoomEventListener.HostListener, RoomEventListener.StateListener, RoomEventListener.PageListener {


    private final Context context;
    private final View rootView;
    private final ImageView privateChatButton;
    private final ImageView moreButton;
    private final View moreReceiveView;
    private final View moreRedIcon;
    private final ImageView shareButton;
    private final ImageView giftButton;

    private TextView chatNumText;

    private final View flowerView1;
    private final View flowerView2;
    private final View flowerView3;

    private View gameButton;
    private View gameGuideView;
    private ImageView giftIcon;
    private ImageView micSwitchButton;
    private ImageView stockGiftRedIcon;
    private boolean expanded;

    private RoomGame gameGuideInfo;
    private RoomGame gameInfo;
    RoomCallbacks.BottomBarListener bottomBarListener;
    private RotateAnimation shakeAnimation;
    private final View bottomLayout;
    private final View bottomLine;
    private long roomId;
    private RoomInfo3 roomUser;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startShakeAnimation();
                    sendEmptyMessageDelayed(2, 2700L);
                    break;
                case 2:
                    startShakeAnimation();
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == R.id.btn_public_chat) {
                if (bottomBarListener.canOpenPublicChat()) {
                    if (expanded) {
                        fadeOutBottomBar(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (bottomBarListener != null) {
                                    bottomBarListener.openPublicChat();
                                }
                            }
                        });
                    } else {
                        if (bottomBarListener != null) {
                            bottomBarListener.openPublicChat();
                        }
                    }
                }
            } else if (v.getId() == R.id.btn_private_chat) {
                if (bottomBarListener.canOpenPrivateChat()) {
                    if (expanded) {
                        fadeOutBottomBar(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (bottomBarListener != null) {
                                    bottomBarListener.openPrivateChat();
                                }
                            }
                        });
                    } else {
                        if (bottomBarListener != null) {
                            bottomBarListener.openPrivateChat();
                        } 
                    }

                }
            } else if (v.getId() == R.id.btn_more) {
                bottomBarListener.onMoreClick();
            } else if (v.getId() == R.id.btn_gift) {
                if (expanded) {
                    fadeOutBottomBar(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (bottomBarListener != null) {
                                bottomBarListener.onGiftClick();
                            }
                            clearHandlerMessages();
                        }
                    });
                } else {
                    if (bottomBarListener != null) {
                        bottomBarListener.onGiftClick();
                    }
                    clearHandlerMessages();
                }
            } else if (v.getId() == R.id.btn_game) {
                bottomBarListener.onGameClick(gameInfo);
                if (gameGuideView != null) {
                    gameGuideView.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.btn_audio_mic_switch) {
                bottomBarListener.onMicSwitchClick();
            } else if(v.getId() == R.id.btn_share) {
                bottomBarListener.onShareClick();
            } else if (v.getId() == R.id.btn_game_guide) {
                if (gameGuideInfo != null && gameGuideInfo.id != 0) {
                    bottomBarListener.onGameGuideClick(gameGuideInfo);
                }
                gameGuideView.setVisibility(View.GONE);
            }
        }
    };
    boolean inBackground = false;

    public BottomBarController(Context context, View rootView, RoomCallbacks.BottomBarListener bottomBarListener) {
        this.context = context;
        registerChatListener();
        this.bottomBarListener = bottomBarListener;
        this.rootView = rootView;

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 吞噬点击事件
            }
        });
        rootView.findViewById(R.id.btn_public_chat).setOnClickListener(clickListener);
        privateChatButton = (ImageView) rootView.findViewById(R.id.btn_private_chat);
        privateChatButton.setOnClickListener(clickListener);
        moreButton = (ImageView) rootView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(clickListener);
        moreReceiveView = rootView.findViewById(R.id.kk_more_can_receive);
        moreRedIcon = rootView.findViewById(R.id.kk_more_red_icon);
        shareButton = (ImageView) bottomLayout.findViewById(R.id.btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(clickListener);
        }

        giftButton = (ImageView) rootView.findViewById(R.id.btn_gift);
        giftButton.setOnClickListener(clickListener);
        gameButton = rootView.findViewById(R.id.btn_game);
        if (gameButton != null) {
            gameButton.setOnClickListener(clickListener);
            gameButton.setTag(MEDIA_FLAG | MIC_FLAG | ROULETTE_FLAG);
        }

        // 游戏引导
        gameGuideView = rootView.findViewById(R.id.btn_game_guide);
        if (gameGuideView != null) {
            gameGuideView.setOnClickListener(clickListener);
        }

        stockGiftRedIcon = (ImageView) rootView.findViewById(R.id.kk_stock_gift_red_icon);
        giftIcon = (ImageView) rootView.findViewById(R.id.btn_gift);
        flowerView1 = rootView.findViewById(R.id.kk_gift_flower1);
        flowerView2 = rootView.findViewById(R.id.kk_gift_flower2);
        flowerView3 = rootView.findViewById(R.id.kk_gift_flower3);
        chatNumText = (TextView) rootView.findViewById(R.id.chat_num);

        // 开/关话筒
        micSwitchButton = (ImageView) rootView.findViewById(R.id.btn_audio_mic_switch);
        if (micSwitchButton != null) {
            micSwitchButton.setOnClickListener(clickListener);
        }

        updateChatBadge(UnreadCounter.initInstance().getTotalUnread());
        bottomLine = rootView.findViewById(R.id.bottom_line);
    }

    private void startShakeAnimation() {
        // 开始一个定时抖动
        shakeAnimation = AnimationHelper.createRotate(200, -10, 10, 0.5f, 0.5f);
        shakeAnimation.setInterpolator(new LinearInterpolator());
        shakeAnimation.setRepeatCount(1);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        giftIcon.startAnimation(shakeAnimation);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateViewAlpha(flowerView1, 0, 2, 300);
                animateViewAlpha(flowerView2, 0, -2, 600);
                animateViewAlpha(flowerView3, 0, -2, 900);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void animateViewAlpha(final View view, final float start, final float end, long delay) {

        ValueAnimator flowerAnimator = PathAnimatorFactory.create(view, start, end, new PathCallback() {
            @Override
            public int getMinOffset() {
                return CommonUtil.dpToPxCtx(KKCommonApplication.getInstance(), 6);
            }

            @Override
            public int getMaxOffset() {
                return CommonUtil.dpToPxCtx(KKCommonApplication.getInstance(), 15);
            }

            @Override
            public float interpolate(float input) {
                float input2;
                if (input > 0) {
                    input2 = input - 1;
                } else {
                    input2 = input + 1;
                }
                return Math.abs(input2 * input2 - 1);
            }

            @Override
            public void onUpdate(Float y) {
                float range = Math.abs(end - start);
                view.setAlpha((range - 0.7f * y) / range);
            }
        });

        flowerAnimator.setDuration(800);
        flowerAnimator.setStartDelay(delay);
        flowerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(0f);
            }
        });
        flowerAnimator.start();
    }

    protected void registerChatListener() {
        UnreadCounter.initInstance().addListener(this);
    }

    protected void updateChatBadge(int count) {
        if (count > 0) {
            chatNumText.setVisibility(View.VISIBLE);
            if (count < 10) {
                chatNumText.setBackgroundResource(R.drawable.kk_sunshine_red_bg);

                String text = String.valueOf(count);
                chatNumText.setText(text);
            } else if (count >= 10) {
                chatNumText.setBackgroundResource(R.drawable.kk_sunshine_red_ten_bg);

                String text = count > 99 ? "99+" : String.valueOf(count);
                chatNumText.setText(text);
            }
        } else {
            chatNumText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCountChanged(int count) {
            updateChatBadge(count);
            if (count > 0 && UnreadCounter.initInstance().consumeReadFlag(7)) {
                CommonUtil.showToastSafely("you have a new order!!");
            }
    }

    public void fadeInBottomBar() {
        if (bottomLayout.getAlpha() != 1.0f) {
            bottomLayout.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float f = (Float) animation.getAnimatedValue();
                    bottomLayout.setAlpha(f);
                    bottomLayout.setTranslationY((1 - f) * CommonUtil.dpToPxCtx(context, 50f));
                }
            });
            animator.start();
        }
    }

    private void fadeOutBottomBar(AnimatorListenerAdapter animatorEndAdapter) {
        if (bottomLayout.getAlpha() != 0f) {
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float f = (Float) animation.getAnimatedValue();
                    bottomLayout.setAlpha(f);
                    bottomLayout.setTranslationY((1 - f) * CommonUtil.dpToPxCtx(context, 50f));
                }
            });
            animator.addListener(animatorEndAdapter);
            animator.start();
        }
    }

    public void setStockGiftRedIconVisible(boolean visible) {
        if (stockGiftRedIcon != null) {
            if (visible) {
                stockGiftRedIcon.setVisibility(View.VISIBLE);
            } else {
                stockGiftRedIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setMoreReceiveVisible(boolean visible) {
        if (moreReceiveView != null) {
            if (visible) {
                moreReceiveView.setVisibility(View.VISIBLE);
            } else {
                moreReceiveView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the red dot on the more button while mic requests are queued (audio room).
     */
    public void showQueueInfo(boolean show) {
        if (moreRedIcon != null) {
            moreRedIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void requestMoreReceiveState() {
        if (moreReceiveView != null &&
                !AppSettings.getInstance().isGuest() &&
                AppSettings.getInstance().getLoginUser() != null &&
                ConfigHolder.getInstance().getConfig().getCheckInSwitch() == 1) {
            TaskRegistry.getInstance().submit(new SettingRequest(context, new ResultCallback<CheckInParser>() {
                @Override
                public void onResult(CheckInParser result) throws Exception {
                    boolean canReceive = false;
                    if (result.isSuccess() && result.items != null && result.items.size() > 0) {
                        for (RankedItem item : result.items) {
                            if (item.rank == 1) {
                                canReceive = true;
                                break;
                            }
                        }
                    }
                    setMoreReceiveVisible(canReceive);
                }
            }));
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (UnreadCounter.initInstance() != null) {
            UnreadCounter.initInstance().removeListener(this);
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        long roomId = bundle == null ? 0 : bundle.getRoomId();
        this.roomId = roomId;
        if (UnreadCounter.initInstance() != null) {
            UnreadCounter.initInstance().removeListener(this);
        }
        registerChatListener();
        updateChatBadge(UnreadCounter.initInstance().getTotalUnread());
        requestMoreReceiveState();
        showGameGuide();
    }

    public void showBottomLayout() {
        if (!inBackground)
            bottomLayout.setVisibility(View.VISIBLE);
    }

    public int getBottomLayoutHeight() {
        return bottomLayout.getHeight();
    }

    public void hideBottomLayout() {
        if (!inBackground)
            bottomLayout.setVisibility(View.GONE);
    }

    public void makeBottomLayoutInvisible() {
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBeforeShow() {
        clearHandlerMessages();
        super.onBeforeShow();
    }

    @Override
    public void onHostIdChanged(long hostUserId) {
        roomUser = AppSettings.getInstance().findGameInfo(hostUserId);
    }

    public void updateRouletteState(int userId) {
        setGameButtonFlag(userId > 0, ROULETTE_FLAG);
    }

    @Override
    public void onPageHidden() {
        clearHandlerMessages();
    }

    @Override
    public void onPageChanged(int roomState) { }

    public void clearHandlerMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageShown() {
        scheduleShake();
    }

    public void scheduleShake() {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 60000L);
    }

    public void setGameGuide(RoomGame info) {
        gameGuideInfo = info;
        if (roomId != 0) {
            showGameGuide();
        }
    }

    private void showGameGuide() {
        if (gameGuideView != null && gameButton != null) {
            gameGuideView.setVisibility(View.GONE);
            if (gameGuideInfo != null && gameGuideInfo.id != 0
                    && ConfigMap.getInstance().getValue("game_guide_showed_count") == null
                    && (CommonSettings.getInstance().isLoginRequired() || CommonUtil.isWithinDays(AppSettings.getInstance().getFirstLaunchTime(), 7))) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gameGuideView.getLayoutParams();
                lp.setMargins(gameButton.getLeft() - CommonUtil.dpToPx(7), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                gameGuideView.setVisibility(View.VISIBLE);
                rootView.requestLayout();
                ConfigMap.getInstance().saveValue("game_guide_showed_count", "1");
            }
        }
    }

    @Override
    public void setGameDisabled(boolean isOpen) {
        this.expanded = isOpen;

        setGameButtonFlag(!this.expanded, MEDIA_FLAG);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        if (isOpen) {
            if (roomUser == null) return;
            lp.setMargins(CommonUtil.dpToPxCtx(context, 10), 0, CommonUtil.dpToPxCtx(context, 10), CommonUtil.getItemHeight());
            int p = CommonUtil.dpToPx(6f);
            moreButton.setImageResource(R.drawable.kk_meshow_room_bottom_game_more_selector);
            moreButton.setPadding(p, p, p, p);
            privateChatButton.setImageResource(R.drawable.kk_meshow_room_bottom_game_message_selector);
            privateChatButton.setPadding(p, p, p, p);
            giftButton.setImageResource(R.drawable.kk_meshow_room_bottom_game_gift_selector);
            giftButton.setPadding(p, p, p, p);

            if (shareButton != null) {
                shareButton.setImageResource(R.drawable.kk_meshow_room_top_share_selector);
                shareButton.setPadding(p, p, p, p);
            }
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            lp.setMargins(0, 0, 0, 0);
            moreButton.setImageResource(R.drawable.kk_meshow_room_bottom_more_selector);
            int p = CommonUtil.dpToPx(10f);
            moreButton.setImageResource(R.drawable.kk_meshow_room_bottom_more_selector);
            moreButton.setPadding(p, p, p, p);
            privateChatButton.setImageResource(R.drawable.kk_meshow_room_bottom_message_selector);
            privateChatButton.setPadding(p, p, p, p);
            giftButton.setImageResource(R.drawable.kk_meshow_room_bottom_gift_selector);
            giftButton.setPadding(p, p, p, p);

            if (shareButton != null) {
                shareButton.setImageResource(R.drawable.kk_meshow_room_bottom_share_selector);
                shareButton.setPadding(p, p, p, p);
            }
            bottomLine.setVisibility(View.VISIBLE);
        }
        bottomLayout.setLayoutParams(lp);
    }

    @Override
    public void onStateChanged(boolean show, long duration) {
    }

    @Override
    public void onShow() {
        inBackground = false;
    }

    @Override
    public void onHide() {
        inBackground = true;
    }

    @Override
    public void onStateReset() {
        requestMoreReceiveState();
    }

    @Override
    public void onStateCleared() {
        setMoreReceiveVisible(false);
    }

    public boolean isExpanded() {
        return expanded;
    }
    
    static private final int MEDIA_FLAG = 0x1;
    static private final int MIC_FLAG = 0x2;
    static private final int ROULETTE_FLAG = 0x4;
    
    public void setMicSwitchVisible(final boolean visible) {
        // The mic room's seat list (61000018) calls this on the room socket's thread.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    micSwitchButton.setVisibility(View.VISIBLE);
                } else {
                    micSwitchButton.setVisibility(View.GONE);
                }
                setGameButtonFlag(!visible, MIC_FLAG);
            }
        });
    }
    
    protected void setGameButtonFlag(boolean isShow, int fieldIndex) {
        if (gameButton != null) {
            if (isShow) {
                gameButton.setTag((Integer)gameButton.getTag() | fieldIndex);
                gameButton.setVisibility(((Integer) gameButton.getTag()) == (MEDIA_FLAG | MIC_FLAG | ROULETTE_FLAG)? View.VISIBLE : View.GONE);
            } else {
                gameButton.setTag(((Integer) gameButton.getTag()) & ~fieldIndex);
                gameButton.setVisibility(View.GONE);
            }
        }
    }
    
    public void setMicIcon(final boolean on) {
        postToMain(new Runnable() {
            
            @Override
            public void run() {
                micSwitchButton.setImageResource(on ? R.drawable.meshow_mic_on_icon_selector
                        : R.drawable.meshow_push_mic_off_icon_selector);
            }
        });
    }
}
