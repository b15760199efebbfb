/*
 * Shows a full-screen overlay that pairs two seat holders: each avatar pops in, then an animated
 * image file plays, and after a countdown the name bars appear while four characters scale in one
 * after another. The root view is inflated once in the constructor and is added to and removed
 * from the given container on each run. `showSuccess` drives a run and cancels any run still
 * going, the image loader's finish callback takes the overlay down, and `release` stops every
 * timer and animator. The `animators` list is shared by both paths so that `release` can cancel
 * whatever is still running.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.struct.DelayedImageLoader;
import com.galmeto.meshow.room.util.DurationTimer;

import java.util.ArrayList;
import java.util.List;

public class DateSuccessView {

    /**
     * Created anew on each `showSuccess`; the previous instance is cancelled first if it is still
     * loading.
     */
    private DelayedImageLoader apngPlayer;

    private ViewGroup container;

    private View rootView;

    private LinearLayout textAnimRoot;

    private CircleImageView leftAvatar;

    private CircleImageView rightAvatar;

    private TextView leftPosition;

    private TextView rightPosition;

    private Context context;

    private View leftPositionRoot;

    private View rightPositionRoot;

    private TextView leftName;

    private TextView rightName;

    private View leftNameBar;

    private View rightNameBar;

    private DurationTimer delayTimer;

    /**
     * Counts down to the name-bar and text sequence; cancelled both on a new run and in `release`.
     */
    private DurationTimer countdownTimer;

    /**
     * Holds every started `AnimatorSet` so that `release` can stop them. Text sets remove
     * themselves when they end; avatar sets stay until `release` clears the list.
     */
    private List<Animator> animators;

    private ImageView animPlay;

    public DateSuccessView(Context context, ViewGroup container, DateVertFragment f) {
        this.context = context;
        this.container = container;
        // The view is inflated with `attachToRoot` false so it is only attached by `showSuccess`
        // and can be detached and reattached each run.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.kk_date_success_layout, container, false);
        textAnimRoot = rootView.findViewById(R.id.text_anim_root);

        leftAvatar = rootView.findViewById(R.id.avatar_left);
        leftAvatar.setBorderWidth(0);
        leftPosition = rootView.findViewById(R.id.position_left);
        leftPositionRoot = rootView.findViewById(R.id.position_left_root);
        leftName = rootView.findViewById(R.id.guest_name_left);
        leftNameBar = rootView.findViewById(R.id.name_bar_left);
        // Name bars stay hidden until the countdown in `showSuccess` ends.
        leftNameBar.setVisibility(View.GONE);

        rightAvatar = rootView.findViewById(R.id.avatar_right);
        rightAvatar.setBorderWidth(0);
        rightPosition = rootView.findViewById(R.id.position_right);
        rightName = rootView.findViewById(R.id.guest_name_right);
        rightPositionRoot = rootView.findViewById(R.id.position_right_root);
        rightNameBar = rootView.findViewById(R.id.name_bar_right);
        rightNameBar.setVisibility(View.GONE);

        animPlay = rootView.findViewById(R.id.anim_play);
        animators = new ArrayList<>();

        //动画视图比屏幕稍大一些
        int extraSize = CommonUtil.dpToPx(25.0F);
        // The cast below needs `animPlay`'s parent in the layout to be an `AbsoluteLayout`; any
        // other parent would throw `ClassCastException`. At a density of 2, `extraSize` is 50px,
        // giving width = `screenWidth` + 50 and height = `fallbackWidth` + (int) 88.9, that is
        // `fallbackWidth` + 88.
        ViewGroup.LayoutParams animLp = animPlay.getLayoutParams();
        ((AbsoluteLayout.LayoutParams) animLp).width = extraSize + AppConfig.screenWidth;
        ((AbsoluteLayout.LayoutParams) animLp).height = (int) (extraSize / 0.5625f + AppConfig.fallbackWidth);
        animPlay.setLayoutParams(animLp);
    }

    private void resetAvatarScale() {
        leftAvatar.setScaleX(0f);
        leftAvatar.setScaleY(0f);
        rightAvatar.setScaleX(0f);
        rightAvatar.setScaleY(0f);
    }

    /**
     * Returns without showing anything if either slot is null or no file path is found for
     * `animId`.
     */
    public void showSuccess(TimelineItem leftSlot, TimelineItem rightSlot, int animId) {
        if (leftSlot == null || rightSlot == null) return;
        //动画文件路径
        String apngPath = CommonUtil.toFileUri(DownloadManager2.getInstance().findPackageNameAt(animId));

        DebugLog.info("DateSuccessControl", "apngPath => " + apngPath);
        if (TextUtils.isEmpty(apngPath)) return;
        // Stops a run that is still in progress so that two image loaders and two countdowns never
        // drive the same views.
        if (apngPlayer != null && apngPlayer.isLoading()) {
            DebugLog.info("DateSuccessControl", "移除正在播的牵手动画");
            apngPlayer.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Detached before being reattached below, because `addView` on a view that already has a
        // parent throws `IllegalStateException`.
        container.removeView(rootView);
        //设置动画底框

        if (leftSlot.getGender() == 1) {
            leftNameBar.setBackgroundResource(R.drawable.kk_date_success_male);
            leftPosition.setTextColor(context.getResources().getColor(R.color.kk_29BEFF));
        } else {
            leftNameBar.setBackgroundResource(R.drawable.kk_date_success_female);
            leftPosition.setTextColor(context.getResources().getColor(R.color.kk_FF297C));
        }

        if (rightSlot.getGender() == 1) {
            rightNameBar.setBackgroundResource(R.drawable.kk_date_success_male);
            rightPosition.setTextColor(context.getResources().getColor(R.color.kk_29BEFF));
        } else {
            rightNameBar.setBackgroundResource(R.drawable.kk_date_success_female);
            rightPosition.setTextColor(context.getResources().getColor(R.color.kk_FF297C));
        }

        rightNameBar.setVisibility(View.GONE);
        leftNameBar.setVisibility(View.GONE);
        animPlay.setVisibility(View.VISIBLE);

        //放大效果
        resetAvatarScale();
        container.addView(rootView);
        {
            // Each avatar scales 0 → 1.5 → 1 over 300 ms. The left one starts after 320 ms and the
            // right one after 500 ms, so they pop in one after the other.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(leftAvatar, View.SCALE_X, 0f, 1.5f, 1f);
            scaleX.setDuration(300);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(leftAvatar, View.SCALE_Y, 0f, 1.5f, 1f);
            scaleY.setDuration(300);

            AnimatorSet leftSet = new AnimatorSet();
            leftSet.play(scaleX).with(scaleY);
            leftSet.setStartDelay(320);
            leftSet.start();

            animators.add(leftSet);
        }
        {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(rightAvatar, View.SCALE_X, 0f, 1.5f, 1f);
            scaleX.setDuration(300);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(rightAvatar, View.SCALE_Y, 0f, 1.5f, 1f);
            scaleY.setDuration(300);

            AnimatorSet rightSet = new AnimatorSet();
            rightSet.play(scaleX).with(scaleY);
            rightSet.setStartDelay(500);
            rightSet.start();

            animators.add(rightSet);
        }

        int width = CommonUtil.dpToPx(60.0F);
        ImageLoaderHelper.loadAvatar(context, leftSlot.getGender(), width, leftSlot.getAvatarUrl(), leftAvatar);
        // Sponsor positions show a fixed label. Other positions are shown one-based, so position 0
        // appears as "1".
        if (DateSponsorHelper.isSponsorType(leftSlot.position)) {
            leftPosition.setText(R.string.kk_guan);
        } else {
            leftPosition.setText("" + (leftSlot.position + 1));
        }
        leftPositionRoot.setVisibility(View.VISIBLE);
        leftName.setText(leftSlot.getNickname());

        ImageLoaderHelper.loadAvatar(context, rightSlot.getGender(), width, rightSlot.getAvatarUrl(), rightAvatar);
        if (DateSponsorHelper.isSponsorType(rightSlot.position)) {
            rightPosition.setText(R.string.kk_guan);
        } else {
            rightPosition.setText("" + (rightSlot.position + 1));
        }
        rightPositionRoot.setVisibility(View.VISIBLE);
        rightName.setText(rightSlot.getNickname());

        apngPlayer = new DelayedImageLoader();
        apngPlayer.setIndex(0L);
        apngPlayer.loadImageScaled(animPlay, apngPath, 1);
        // When the animated image finishes, the whole overlay is taken off the container, name
        // bars and text included.
        apngPlayer.setListener(new DelayedImageLoader.OnFinishListener() {
            @Override
            public void onFinish() {
                container.removeView(rootView);
            }
        });

        //文字显示动画
        countdownTimer = new DurationTimer(2600);
        // After 2600 ms the name bars appear and the four characters are chained: each one starts
        // in the previous one's end callback, so they appear left to right, 200 ms apart.
        countdownTimer.setListener(new DurationTimer.OnFinishListener() {
            @Override
            public void onFinish() {
                leftNameBar.setVisibility(View.VISIBLE);
                rightNameBar.setVisibility(View.VISIBLE);

                playTextAnimation("牵", new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playTextAnimation("手", new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                playTextAnimation("成", new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        playTextAnimation("功", new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });

            }
        });
        countdownTimer.start();
        // Clears characters left from an earlier run, so the new sequence builds on an empty row.
        textAnimRoot.removeAllViews();
    }

    /**
     * Appends one large bold character to the horizontal text row and scales it 0 → 1.3 → 1 over
     * 200 ms. The wrapping listener drops the set from `animators` before it forwards the end
     * event, which lets the caller chain the next character.
     */
    private void playTextAnimation(String text, Animator.AnimatorListener listener) {
        final TextView textView = new TextView(context);
        textView.setTextSize(50);
        textView.setTextColor(Color.parseColor("#FF3684"));
        textView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(text);
        textView.setLayoutParams(lp);
        textAnimRoot.addView(textView);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(textView, View.SCALE_X, 0, 1.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(textView, View.SCALE_Y, 0, 1.3f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.play(scaleX).with(scaleY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        set.start();

        animators.add(set);
    }

    /**
     * Can be called whether or not a run is active; each null check covers the case where
     * `showSuccess` never got that far.
     */
    public void release() {
        if (apngPlayer != null) {
            apngPlayer.cancel();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (delayTimer != null) {
            delayTimer.cancel();
        }

        if (rootView != null) {
            container.removeView(rootView);
        }

        if (textAnimRoot != null) {
            textAnimRoot.removeAllViews();
        }

        // Listeners are removed before `cancel` because cancelling fires `onAnimationEnd`. That
        // would start the next character, and the wrapper's `animators.remove` during this loop
        // would throw `ConcurrentModificationException`.
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
    }
}
