/*
 * Draws gift animations over a RelativeLayout gift area. playGiftFly sends a gift icon from one
 * seat to a fixed turning point and then down to another seat, while showGift plays a downloaded
 * animation on one seat followed by a result image. Flights, per-seat image loaders and their
 * timers are kept in three lists so cancelAll can stop them, and finished items remove themselves.
 * The end listener is read when a flight starts, so setEndListener must come before playGiftFly,
 * as DateRoomManager does. Seats are laid out in four columns of cellSize, with special seats in
 * the fourth.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.AnimationItem;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.DelayedImageLoader;
import com.galmeto.meshow.room.util.DurationTimer;

import java.util.ArrayList;
import java.util.List;

public class GiftAnimationManager {

    /**
     * The flight's turning point is halfScreenWidth across and, on a 1080-pixel-wide screen, 405
     * plus half a base row down (1080 × 3/4 / 2 = 405).
     */
    public final static int halfScreenWidth = AppConfig.screenWidth / 2;
    public final static int flyTargetY = (int) (AppConfig.screenWidth * 3f / 4f / 2) + TimelineItem.baseRowHeight / 2;

    /**
     * Flight icons are 40dp and seat animation icons 60dp, converted to pixels once when the class
     * loads.
     */
    public static final int smallIconSize = CommonUtil.dpToPx(40);
    public static final int largeIconSize = CommonUtil.dpToPx(60);

    private DateRoomManager.EndCallback endListener;

    private Context context;
    private RelativeLayout giftArea;
    /**
     * animators holds running flights, activeGifts the image loaders for seats and type-6 endings,
     * and countdowns the result-image timers; callbacks remove entries as they finish.
     */
    private List<Animator> animators = new ArrayList<>();
    private List<DelayedImageLoader> activeGifts = new ArrayList<>();
    private List<DurationTimer> countdowns = new ArrayList<>();

    public GiftAnimationManager(Context context, View parent) {
        this.context = context;
        giftArea = (RelativeLayout) parent.findViewById(R.id.gift_area);
    }

    public void setEndListener(DateRoomManager.EndCallback endListener) {
        this.endListener = endListener;
    }

    public void playGiftFly(TimelineItem oldSeat, TimelineItem newSeat, final int giftType, final int giftId) {
        if (oldSeat == null || newSeat == null) {
            return;
        }

        // Each flight keeps the end listener set when it starts, so a later gift's listener does
        // not take over its end.
        final DateRoomManager.EndCallback flightEndListener = endListener;
        final ImageView giftView = new ImageView(context);

        // 位置
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(smallIconSize, smallIconSize);
        // The 2147483646 placeholder is centered. Other seats use column position % 4, so position
        // 6 sits in column 2 at 2 × cellSize plus the centering offset (cellSize − icon) / 2.
        if (oldSeat.position == 2147483646) {
            // 不在座位上时水平居中
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (oldSeat.isSpecial()) {
            layoutParams.leftMargin = TimelineItem.cellSize * 3 + (TimelineItem.cellSize - smallIconSize) / 2;
        } else {
            layoutParams.leftMargin = TimelineItem.cellSize * (oldSeat.position % 4) + (TimelineItem.cellSize - smallIconSize) / 2;
        }
        // The icon is centered vertically on the seat's computeTop.
        layoutParams.topMargin = oldSeat.computeTop() - smallIconSize / 2;

        // 加载图片
        Glide.with(context).load(GiftManager.getInstance().getIconUrl(giftId))
                .asBitmap()
                .into(giftView);

        giftView.setLayoutParams(layoutParams);
        giftArea.addView(giftView);

        // 出现
        ObjectAnimator a1 = ObjectAnimator.ofFloat(giftView, View.SCALE_X, 0, 1.33f, 1);
        // Appear: both axes scale 0 → 1.33 → 1 over 800 ms.
        a1.setDuration(800);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(giftView, View.SCALE_Y, 0, 1.33f, 1);
        a2.setDuration(800);
        AnimatorSet s = new AnimatorSet();
        s.play(a1).with(a2);

        // 起飞
        ObjectAnimator b1 = AnimationHelper.translateX(giftView, 920, 0, halfScreenWidth - oldSeat.computeLeft());
        ObjectAnimator b2 = AnimationHelper.translateY(giftView, 920, 0, flyTargetY - oldSeat.computeTop());
        ObjectAnimator c1 = ObjectAnimator.ofFloat(giftView, View.SCALE_X, 1f, 2.67f);
        c1.setDuration(920);
        ObjectAnimator c2 = ObjectAnimator.ofFloat(giftView, View.SCALE_Y, 1f, 2.67f);
        c2.setDuration(920);
        AnimatorSet s1 = new AnimatorSet();
        s1.setStartDelay(160);
        s1.play(b1).with(b2).with(c1).with(c2);

        // 下落
        ObjectAnimator d1 = AnimationHelper.translateX(giftView, 920, halfScreenWidth - oldSeat.computeLeft(), newSeat.computeLeft() - oldSeat.computeLeft());
        ObjectAnimator d2 = AnimationHelper.translateY(giftView, 920, flyTargetY - oldSeat.computeTop(), newSeat.computeTop() - oldSeat.computeTop());
        ObjectAnimator e1 = ObjectAnimator.ofFloat(giftView, View.SCALE_X, 2.67f, 1f);
        e1.setDuration(920);
        ObjectAnimator e2 = ObjectAnimator.ofFloat(giftView, View.SCALE_Y, 2.67f, 1f);
        e2.setDuration(920);
        AnimatorSet s2 = new AnimatorSet();
        s2.setStartDelay(160);
        s2.play(d1).with(d2).with(e1).with(e2);

        // 消失
        ObjectAnimator c = ObjectAnimator.ofFloat(giftView, View.ALPHA, 1, 0);
        c.setInterpolator(new LinearInterpolator());
        c.setStartDelay(160);
        c.setDuration(320);

        AnimatorSet aSet1 = new AnimatorSet();
        // The order is appear, rise, fall, then the 320 ms fade after 160 ms: 800 + 1080 + 1080 +
        // 480 = 3440 ms in all.
        aSet1.play(s1).before(s2).after(s);

        AnimatorSet aSet2 = new AnimatorSet();
        aSet2.play(aSet1).before(c);
        aSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // animation here is aSet2, the same object added to animators below.
                animators.remove(animation);
                // giftType is the price passed by DateRoomManager; values 5 and 6 end without
                // calling the flight's end listener, so only other values report the end.
                if (giftType == 5) {
                    giftArea.removeView(giftView);
                } else if (giftType == 6) {
                    // The fade left the icon transparent, so alpha is restored before the type-6
                    // image is played on it; the view is removed when that loader finishes.
                    giftView.setAlpha(1);
                    final DelayedImageLoader loader = new DelayedImageLoader();
                    loader.setListener(new DelayedImageLoader.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            giftArea.removeView(giftView);
                            activeGifts.remove(loader);
                        }
                    });
                    loader.loadImage(giftView, CommonUtil.toFileUri(GiftManager.getInstance().getGiftUrlByType(giftId, giftType)));
                    activeGifts.add(loader);
                } else { // 礼物下落结束回调
                    // 移除礼物图片动画
                    giftArea.removeView(giftView);
                    if (flightEndListener != null) {
                        flightEndListener.onEnd();
                    }
                }
            }
        });
        aSet2.start();
        // Kept so cancelAll can strip listeners and cancel; entries are removed when the flight
        // ends.
        animators.add(aSet2);
    }

    public void showGift(TimelineItem seat, int animationId, int level) {
        if (seat == null) {
            return;
        }

        // 释放该座位上已有的动画资源
        for (DelayedImageLoader loader : activeGifts) {
            if (seat.position == loader.getIndex()) {
                DurationTimer timer = loader.getNext();
                if (timer != null) {
                    timer.cancel();
                    countdowns.remove(timer);
                }
                ImageView oldView = loader.getImageView();
                if (oldView != null) {
                    giftArea.removeView(oldView);
                }
                loader.release();
                activeGifts.remove(loader);
                break;
            }
        }

        final ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(largeIconSize, largeIconSize);

        // Special seats sit in the fourth column at a fixed 38dp top. Others use column position %
        // 4 and row position / 4, so position 6 gives column 2 and top rowHeight + 25dp +
        // baseRowHeight; the placeholder is centered on computeTop.
        if (seat.isSpecial()) {
            layoutParams.leftMargin = TimelineItem.cellSize * 3 + (TimelineItem.cellSize - largeIconSize) / 2;
            layoutParams.topMargin = CommonUtil.dpToPx(38);
        } else {
            if (seat.position == 2147483646) {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                layoutParams.leftMargin = TimelineItem.cellSize * (seat.position % 4) + (TimelineItem.cellSize - largeIconSize) / 2;
            }
            layoutParams.topMargin = seat.position == 2147483646 ? seat.computeTop() - largeIconSize / 2 : TimelineItem.rowHeight * (seat.position / 4) + CommonUtil.dpToPx(25) + TimelineItem.baseRowHeight;
        }

        iconView.setLayoutParams(layoutParams);
        giftArea.addView(iconView);

        final AnimationItem item = DownloadManager2.getInstance().findDanceById(animationId);
        // Without a downloaded animation, the empty icon view is removed again and nothing is
        // tracked.
        if (item != null && !TextUtils.isEmpty(item.animationHash())) {
            // The loader is indexed by seat position, which the loop above matches on.
            final DelayedImageLoader loader = new DelayedImageLoader(seat.position);
            loader.loadImage(iconView, item.animationHash());
            loader.setListener(new DelayedImageLoader.OnFinishListener() {
                @Override
                public void onFinish() {
                    // With no frames, the icon is removed as soon as the animation finishes;
                    // otherwise the result image for level stays 3000 ms before its timer removes
                    // it, and a missing path removes it at once.
                    if (item.frameCount <= 0) {
                        activeGifts.remove(loader);
                        giftArea.removeView(iconView);
                    } else {
                        if (!TextUtils.isEmpty(item.resultImagePath(level))) {
                            iconView.setImageURI(Uri.parse(item.resultImagePath(level)));
                            final DurationTimer timer = new DurationTimer(3000);
                            loader.setNext(timer);
                            timer.setListener(new DurationTimer.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    giftArea.removeView(iconView);
                                    countdowns.remove(timer);
                                    activeGifts.remove(loader);
                                }
                            });
                            timer.start();
                            countdowns.add(timer);
                        } else {
                            activeGifts.remove(loader);
                            giftArea.removeView(iconView);
                        }
                    }
                }
            });
            activeGifts.add(loader);
        } else {
            giftArea.removeView(iconView);
        }
    }

    public void hide() {
        // Called while the keyboard is shown; every gift in the area is hidden at once.
        if (giftArea != null)
            giftArea.setVisibility(View.GONE);
    }

    public void show() {
        if (giftArea != null)
            giftArea.setVisibility(View.VISIBLE);
    }

    public void cancelAll() {
        // 移除所有动画
        for (Animator animator : animators) {
            if (animator != null) {
                // Listeners are removed before cancel because cancelling ends the set, which would
                // otherwise run onAnimationEnd, so no end handling or end listener runs for a
                // cancelled flight.
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        // 释放所有图片加载器
        for (DelayedImageLoader loader : activeGifts) {
            loader.release();
        }
        // 停止所有计时器
        for (DurationTimer timer : countdowns) {
            timer.cancel();
        }
    }

}
