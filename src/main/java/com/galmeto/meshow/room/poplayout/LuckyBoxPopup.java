/*
 * Supplies popup content where a user opens lucky boxes one at a time or all at once, and each
 * gift received plays a short animation. The host calls createView first, because updateBox,
 * refreshBox and onGiftReceived use the views built there. Open clicks report to LuckyBoxListener.
 * The host then calls onGiftReceived: in single mode this plays the box frame animation, which
 * leads into a rising gift label, while in open-all mode the box animation already started on
 * click and each gift plays a rising, fading label. The busy flag blocks further open clicks from
 * the click until a gift animation ends, and openAllFlag chooses the path.
 */
package com.galmeto.meshow.room.poplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.ScheduleSlot;

/**
 * 幸运宝箱PopupView
 */
public class LuckyBoxPopup implements PopupContent {
    private View contentView;
    private ScheduleSlot boxInfo;
    private Context context;
    private Handler handler;
    /**
     * Unopened count from the latest updateBox call; refreshBox treats 0 as the empty state.
     */
    private int unOpenNum;

    private LuckyBoxListener listener;       //幸运宝箱相关事件的回调监听

    // UI控件
    private ImageView questionBtn;           //幸运宝箱问题按钮
    private ImageView closeBtn;              //关闭幸运宝箱
    private ImageView richImg;               //礼物图标
    private TextView nameText;               //礼物名称
    private TextView giveText;               //赠送
    private ImageView luckyBoxImg;           //幸运宝箱图标
    private TextView unOpenNumText;          //未开数量
    private TextView openOneView;            //开一个幸运宝箱
    private TextView openAllView;            //开全部幸运宝箱
    private RelativeLayout oneAnimLayout;    //开单个幸运宝箱时的动画容器
    private RelativeLayout allAnimLayout;    //开全部幸运宝箱时的动画容器

    //动画类
    private FrameAnimator boxAnimator;

    // 动画状态
    private boolean busy = false;

    // 当前收到的礼物
    private GiftMessageParser2 currentGift;

    // 幸运宝箱的图片资源，开全部幸运宝箱和开单个幸运宝箱共用一套图片资源
    private Integer[] boxImages = new Integer[20];

    // 图片资源播放的间隔时间
    private int imageDuration = 30;

    // 开幸运宝箱的类型标记，（true：全部开；false：单个开）
    private boolean openAllFlag = false;

    /**
     * 开幸运宝箱、关闭幸运宝箱、幸运宝箱问题的回调监听
     */
    public interface LuckyBoxListener {

        /**
         * Called with the current box when open-one is clicked; the box animation starts only when
         * onGiftReceived is called afterwards.
         */
        void onOpenOne(ScheduleSlot boxInfo);

        /**
         * Fired 500 ms after the open-all click, after the box animation has already started.
         */
        void onOpenAll();

        void onQuestionClick();

        void onCloseClick();
    }

    /**
     * Looks up 20 drawable ids by name, kk_room_lucky_box_img_0 to kk_room_lucky_box_img_19,
     * shared by both open modes. The Handler binds to the constructing thread's looper and is used
     * only to delay the open-all notice.
     */
    public LuckyBoxPopup(Context context,LuckyBoxListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new Handler();
        for (int i = 0; i < boxImages.length; i++) {
            boxImages[i] = ResUtil.getDrawableId("kk_room_lucky_box_img_" + i);
        }
    }

    /**
     * 更新幸运宝箱相关数据
     *
     * @param boxInfo   幸运宝箱BoxInfo
     * @param unOpenNum 未开幸运宝箱数量
     */
    public void updateBox(ScheduleSlot boxInfo, int unOpenNum) {
        // Only a rising count refreshes now. For example, 0 to 3 while idle resets the icon to the
        // first frame; 2 to 3 refreshes without that reset; 3 to 2 after an open only stores the
        // value, which appears when the gift animation ends and calls refreshBox.
        this.boxInfo = boxInfo;
        if (unOpenNum > this.unOpenNum) {   //增加了幸运宝箱，刷新宝箱
            if (this.unOpenNum == 0 && !busy) {
                this.unOpenNum = unOpenNum;
                refreshBox(true);
            } else {
                this.unOpenNum = unOpenNum;
                refreshBox(false);
            }
        } else {    //未增加幸运宝箱(此时刷新宝箱数据在动画播放的监听中处理)
            this.unOpenNum = unOpenNum;
        }
    }

    /**
     * 收到礼物，根据是开单个还是全部执行相应的动画函数
     * @param gift 收到的礼物
     */
    public void onGiftReceived(GiftMessageParser2 gift) {
        // The gift is stored for the frame animator's stop callback. In single mode the previous
        // label is hidden and reset before the box animation restarts; in open-all mode the label
        // plays at once.
        currentGift = gift;
        if (!openAllFlag) {
            if (oneAnimLayout != null && oneAnimLayout.getChildCount() > 0) {
                View giftAnimView = oneAnimLayout.getChildAt(0);
                giftAnimView.setTranslationY(0);
                giftAnimView.setVisibility(View.GONE);
            }
            boxAnimator.start();
        } else {
            playAllGiftAnim(gift);
        }
    }

    public void reset() {

    }

    /**
     * 刷新宝箱，包括刷新图标、显示可开箱文字等
     */
    @SuppressWarnings("deprecation")
    public void refreshBox(boolean boxIconAnim) {
        // Needs both box data and a positive count; otherwise it falls to the empty state with the
        // empty-box icon.
        if (boxInfo != null && unOpenNum > 0) {
            // The result is used as an image resource id, and -1 leaves the current image
            // unchanged.
            int giftId = CommonUtil.scaleDimen(boxInfo.sendUserRichLevel);
            if (giftId != -1) {
                richImg.setImageResource(giftId);
            }
            if (!TextUtils.isEmpty(boxInfo.sendUserNickName)) {
                nameText.setText(boxInfo.sendUserNickName);
            }

            //如果需要播放动画, 显示第一帧
            if (boxIconAnim) {
                // Requested by updateBox when boxes appear after the count was 0, so the box
                // starts from its closed frame.
                luckyBoxImg.setBackgroundResource(R.drawable.kk_room_lucky_box_img_0);
            }

            //显示可开
            richImg.setVisibility(View.VISIBLE);
            giveText.setVisibility(View.VISIBLE);
            unOpenNumText.setText(context.getString(R.string.kk_un_open_lucky_box_num, String.valueOf(unOpenNum)));
            openOneView.setTextColor(ContextCompat.getColor(context, R.color.kk_666666));
            openAllView.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
            openOneView.setEnabled(true);
            openAllView.setEnabled(true);
        } else {
            //没有可开幸运宝箱了
            showEmptyBox();
            luckyBoxImg.setBackgroundResource(R.drawable.kk_room_lucky_box_no_img);
        }
    }

    /**
     * 无幸运宝箱显示
     */
    public void showEmptyBox() {
        // Greys out and disables both open buttons, hides the sender icon and give text, and shows
        // a count of 0; the box icon is left for the caller to set.
        richImg.setVisibility(View.GONE);
        giveText.setVisibility(View.GONE);
        nameText.setText(context.getString(R.string.kk_box_lucky_no_more));
        unOpenNumText.setText(context.getString(R.string.kk_un_open_lucky_box_num, String.valueOf(0)));
        openOneView.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
        openAllView.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
        openOneView.setEnabled(false);
        openAllView.setEnabled(false);
    }

    @Override
    public View createView() {
        // Both flags are cleared on every call. A reused view keeps its listeners from the first
        // build and only has its icon and animation layers reset.
        busy = false;
        openAllFlag = false;
        if (contentView != null) {
            luckyBoxImg.setBackgroundResource(R.drawable.kk_room_lucky_box_img_0);
            allAnimLayout.setVisibility(View.GONE);
            oneAnimLayout.setVisibility(View.GONE);
            return contentView;
        } else {
            //实例化contentView, 并添加控件事件监听
            contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_lucky_box_pop, null);
            questionBtn = ((ImageView) contentView.findViewById(R.id.qusetion_btn));
            questionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQuestionClick();
                    }
                }
            });
            closeBtn = ((ImageView) contentView.findViewById(R.id.close_btn));
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });
            richImg = ((ImageView) contentView.findViewById(R.id.rich_img));
            nameText = ((TextView) contentView.findViewById(R.id.name_tv));
            giveText = ((TextView) contentView.findViewById(R.id.give_tv));
            luckyBoxImg = ((ImageView) contentView.findViewById(R.id.lucky_box_img));
            luckyBoxImg.setBackgroundResource(R.drawable.kk_room_lucky_box_img_0);
            allAnimLayout = ((RelativeLayout) contentView.findViewById(R.id.gift_all_anim_rl));
            oneAnimLayout = ((RelativeLayout) contentView.findViewById(R.id.gift_one_anim_rl));
            allAnimLayout.setVisibility(View.GONE);
            oneAnimLayout.setVisibility(View.GONE);

            // Draws each frame id from boxImages on luckyBoxImg as a background, passing
            // imageDuration (30) as the frame interval.
            boxAnimator = new FrameAnimator<Integer>(luckyBoxImg, boxImages, imageDuration) {
                @Override
                protected void showFrame(ImageView imageView, Integer res) {
                    imageView.setBackgroundResource(res);
                }
            };
            boxAnimator.setAnimationListener(new FrameAnimator.AnimationListener() {
                @Override
                public void onStart() {
                    // Also set here so a box animation started by onGiftReceived blocks open
                    // clicks.
                    busy = true;
                }

                @Override
                public void onStop() {
                    // In open-all mode the stop is ignored, because playAllGiftAnim is already
                    // driven by each onGiftReceived call.
                    if (!openAllFlag) {
                        playOneGiftAnim(currentGift);
                    }
                }
            });

            unOpenNumText = ((TextView) contentView.findViewById(R.id.un_open_num_tv));
            openOneView = ((TextView) contentView.findViewById(R.id.open_one));
            openOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens without a listener; otherwise busy stays set until the
                    // single gift animation ends, or until createView or onClose clears it.
                    if (!busy && listener != null) {
                        busy = true;
                        openAllFlag = false;
                        listener.onOpenOne(boxInfo);
                        StatRemark.insertPage(context, "639", "63903");
                    }
                }
            });
            openAllView = ((TextView) contentView.findViewById(R.id.open_all));
            openAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the box animation right away, clears any single-gift label, and posts
                    // onOpenAll 500 ms later on the handler.
                    if (!busy) {
                        busy = true;
                        openAllFlag = true;

                        boxAnimator.start();
                        if (oneAnimLayout != null) {
                            if (oneAnimLayout.getChildCount() > 0) {
                                oneAnimLayout.removeAllViews();
                            }
                            oneAnimLayout.setVisibility(View.GONE);
                        }

                        //延时500毫秒后通知开全部幸运宝箱
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onOpenAll();
                                }
                            }
                        }, 500);
                        StatRemark.insertPage(context, "639", "63904");
                    }
                }
            });

            return contentView;
        }
    }

    /**
     * 开一个幸运宝箱的礼物动画，该礼物的收到会在幸运宝箱的播放的动画的监听中执行
     * @param gift 收到的礼物
     */
    private void playOneGiftAnim(GiftMessageParser2 gift) {
        // Runs from the frame animator's stop callback. The open-all layer is cleared and hidden
        // so only the single label shows.
        if (gift == null || oneAnimLayout == null) {
            return;
        }

        oneAnimLayout.setVisibility(View.VISIBLE);
        if (allAnimLayout != null) {
            if (allAnimLayout.getChildCount() > 0) {
                allAnimLayout.removeAllViews();
            }
            allAnimLayout.setVisibility(View.GONE);
        }

        final View target;
        // Keeps one child view and reuses it, resetting its offset and visibility.
        if (oneAnimLayout.getChildCount() < 1) {
            target = LayoutInflater.from(context).inflate(R.layout.kk_room_lucky_box_gift_anim_view, oneAnimLayout, false);
            oneAnimLayout.addView(target);
        } else {
            // 使用上一次的view
            target = oneAnimLayout.getChildAt(0);
            target.setTranslationY(0);
            target.setVisibility(View.VISIBLE);
        }
        TextView nameTv = (TextView) target.findViewById(R.id.gift_name);
        // Name and count are written only when the name is non-empty and the count positive;
        // otherwise the label keeps its earlier text.
        if (!TextUtils.isEmpty(gift.getGiftName()) && gift.getGiftCount() > 0) {
            nameTv.setText(gift.getGiftName() + "x" + gift.getGiftCount());
        }
        // Animates 0 to 500 over 500 ms linearly. The offset is -48 dp scaled by value/500, so a
        // value of 250 lifts the label 24 dp.
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) 500);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float tt = (float) animation.getAnimatedValue();
                target.setTranslationY(CommonUtil.dpToPx(-48.0F) * tt / 500);
                // The final update delivers exactly the end value 500; this clears busy and
                // redraws the box with the latest count.
                if (tt == 500) {
                    busy = false;
                    //播放完成，刷新宝箱信息
                    refreshBox(false);
                }
            }
        });
        animator.start();
    }

    /**
     * 开全部幸运宝箱的礼物动画
     * @param gift 收到的礼物
     */
    private void playAllGiftAnim(GiftMessageParser2 gift) {
        if (gift == null || allAnimLayout == null) {
            return;
        }

        allAnimLayout.setVisibility(View.VISIBLE);
        if (oneAnimLayout != null) {
            if (oneAnimLayout.getChildCount() > 0) {
                oneAnimLayout.removeAllViews();
            }
            oneAnimLayout.setVisibility(View.GONE);
        }

        final View target;
        // Up to 4 labels stack in the open-all layer. After that, the oldest child at index 0 is
        // reset and reused.
        if (allAnimLayout.getChildCount() < 4) {
            target = LayoutInflater.from(context).inflate(R.layout.kk_room_lucky_box_gift_anim_view, allAnimLayout, false);
            allAnimLayout.addView(target);
        } else {
            // 使用上一次的view
            target = allAnimLayout.getChildAt(0);
            target.setTranslationY(0);
            target.setAlpha(1.0f);
            // Removing and re-adding moves the reused view to the end, so the next reuse takes the
            // next-oldest label.
            allAnimLayout.removeView(target);
            allAnimLayout.addView(target);
        }
        TextView nameTv = (TextView) target.findViewById(R.id.gift_name);
        if (!TextUtils.isEmpty(gift.getGiftName()) && gift.getGiftCount() > 0) {
            nameTv.setText(gift.getGiftName() + "x" + gift.getGiftCount());
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) 500);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float tt = (float) animation.getAnimatedValue();
                // Rises 53 dp while alpha falls from 1 to 0; at value 250 that is 26.5 dp up and
                // alpha 0.5.
                target.setTranslationY(CommonUtil.dpToPx(-53.0F) * tt / 500);
                target.setAlpha((1 - tt / 500 * 1));
                if (tt == 500) {
                    busy = false;
                    //播放完成，刷新宝箱信息
                    if (openAllFlag) {
                        // In open-all mode the buttons are disabled either way, but the box icon
                        // switches to the empty image only when the count is 0.
                        if (unOpenNum == 0) {
                            //全开
                            luckyBoxImg.setBackgroundResource(R.drawable.kk_room_lucky_box_no_img);
                        }
                        showEmptyBox();
                    } else {
                        refreshBox(false);
                    }
                }
            }
        });
        animator.start();
    }

    public void onShown() {

    }

    public void onDismissed() {
    }

    @Override
    public void release() {

    }

    /**
     * Cancels a running box animation and clears busy, so the next createView starts idle.
     */
    public void onClose() {
        busy = false;
        if (boxAnimator != null) {
            if (boxAnimator.isRunning()) {
                boxAnimator.cancel();
            }
        }
        StatRemark.insertPage(context, "639", "63902");
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        // Default size of the popup content: 295 by 353 dp, converted to pixels.
        return CommonUtil.dpToPx(295);
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dpToPx(353);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // A transparent background, so only the inflated layout's own drawing shows.
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
