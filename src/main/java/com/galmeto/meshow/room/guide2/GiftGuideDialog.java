/*
 * Walks a new user through three guide steps around the room's gift button. Each step is a hint
 * view with a slide animation on its text and a pulse on its tap target, kept in guideAnimator so
 * the next step or a dismissal can cancel it. Step one (initViews) covers the real gift button
 * with a hint beside it; tapping it clicks the real button and, after a one-second delay, moves to
 * step two (initView). Step two is replaced by cancel when no usable stock gift was found. Tapping
 * step two shows step three (addGuideView), and tapping that dismisses the dialog.
 */
package com.galmeto.meshow.room.guide2;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class GiftGuideDialog extends GuideDialog {

    /**
     * Public static flags set by taps on the step-one and step-three targets; onDismissed clears
     * both.
     */
    public static boolean hasTappedGift;
    public static boolean hasTappedFinish;

    private View firstRoot;
    private View secondRoot;
    private View thirdRoot;
    /**
     * Real gift button found in the container; step one hides it.
     */
    private View giftButton;
    /**
     * True only when the stock gift category holds a GiftTask that is not repeatable; decides
     * whether step two runs or the dialog cancels.
     */
    private boolean hasAvailableGift;

    private AnimatorSet guideAnimator;
    /**
     * True while step one has the real gift button hidden, so onDismissed knows to show it again.
     */
    private boolean guideVisible;

    public GiftGuideDialog(@NonNull Context context, ViewGroup container) {
        super(context, container);
    }


    @Override
    protected void onDismissed(DialogInterface dialog) {
        // Stops any running step animation and shows the real gift button again if step one had
        // hidden it. Then resets both flags and guideAdded for the next run.
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
        if (guideVisible && giftButton != null) {
            giftButton.setVisibility(View.VISIBLE);
        }

        hasTappedGift = false;
        hasTappedFinish = false;
        guideAdded = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_gift_guide_layout;
    }

    @Override
    protected int getGuideLayoutId() {
        return R.layout.kk_gift_guide_1;
    }

    /**
     * 第一步在初始化好 dialog 之后，初始化 view
     */
    @Override
    protected void initViews() {

        firstRoot = guideView.findViewById(R.id.gift_root1);
        // firstRoot stays transparent until the posted runnable has positioned it, so it never
        // appears at the wrong place.
        firstRoot.setAlpha(0.f);
        // An empty listener makes the root clickable, so taps on it are consumed and do not reach
        // the views beneath.
        guideView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        secondRoot = rootView.findViewById(R.id.gift_root2);
        thirdRoot = rootView.findViewById(R.id.gift_root3);
        secondRoot.setVisibility(View.GONE);
        thirdRoot.setVisibility(View.GONE);

        giftButton = container.findViewById(R.id.btn_gift);
        // Without a gift button there is nothing to point at, so the guide is removed and the
        // dialog cancelled before any step starts.
        if (giftButton == null) {
            removeGuideView();
            cancel();
            return;
        }

        hasAvailableGift = false;
        GiftCategory category = GiftManager.getInstance().getStockCategory();
        ArrayList<Gift> list;
        if (category != null
                && (list = category.getGifts()) != null) {
            // Skips plain gifts and repeatable GiftTasks; the first non-repeatable GiftTask sets
            // the flag and stops the scan. A null category or list leaves the flag false.
            for (Gift gift : list) {
                if (gift instanceof GiftTask) {
                    if (((GiftTask) gift).isRepeatable()) {
                        continue;
                    }
                    hasAvailableGift = true;
                    break;
                }
            }
        }

        // Posting defers the work until the button has been laid out, so its screen location and
        // width are measured.
        giftButton.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                giftButton.getLocationOnScreen(location);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) GiftGuideDialog.this.firstRoot.getLayoutParams();
                // Places the hint one button width left of the button. For example, a button at x
                // 900 px that is 120 px wide gives a left margin of 780 px.
                lp.leftMargin = location[0] - giftButton.getWidth();
                GiftGuideDialog.this.firstRoot.setLayoutParams(lp);

                View text = GiftGuideDialog.this.firstRoot.findViewById(R.id.text_area1);
                View scaleText = GiftGuideDialog.this.firstRoot.findViewById(R.id.scale1);
                // The real button is hidden so only the hint shows in its spot.
                giftButton.setVisibility(View.INVISIBLE);
                guideVisible = true;
                scaleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tap on to the real gift button, then tears down step one.
                        // guideAdded is cleared before show because the overridden show only calls
                        // super.show while it is false.
                        hasTappedGift = true;
                        giftButton.performClick();

                        giftButton.setVisibility(View.VISIBLE);
                        guideVisible = false;
                        if (guideAnimator != null) {
                            guideAnimator.cancel();
                        }
                        removeGuideView();
                        guideAdded = false;
                        show();
                        initView();
                    }
                });

                GiftGuideDialog.this.firstRoot.setAlpha(1.f);
                AnimatorSet a1 = createSlideAnimator(true, text, 500, CommonUtil.dpToPx(10.0f), 0.0f);
                AnimatorSet a2 = createPulseAnimator(scaleText, 500, 0.7f, 0.7f);
                guideAnimator = new AnimatorSet();
                guideAnimator.play(a1).with(a2);
                guideAnimator.start();
            }
        });
    }

    /**
     * 第二步引导购买礼物的界面和动画
     */
    private void initView() {
        /* Hide first and third step */
        firstRoot.setVisibility(View.GONE);
        thirdRoot.setVisibility(View.GONE);

        // Waits one second before step two. The fixed-id event is dispatched either way, even when
        // the dialog then cancels for lack of a usable gift.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65437;
                    }
                });
                if (!hasAvailableGift) {
                    DebugLog.error("NewbieDialog", "没有可用库存礼物!!!");
                    cancel();
                } else {
                    secondRoot.setVisibility(View.VISIBLE);
                    View text = rootView.findViewById(R.id.text_area2);
                    View mask = rootView.findViewById(R.id.scale2);
                    mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tap, dispatches a further fixed-id event, and stops step
                            // two's animation before step three starts.
                            StatRemark.insertPage(context, "309", "30910");
                            TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                                @Override
                                public int getId() {
                                    return -65436;
                                }
                            });

                            if (guideAnimator != null) {
                                guideAnimator.cancel();
                            }
                            addGuideView();
                        }
                    });
                    AnimatorSet a1 = createSlideAnimator(false, text, 500, CommonUtil.dpToPx(10.0f), 0.0f);
                    AnimatorSet a2 = createPulseAnimator(mask, 500, 0.7f, 0.7f);
                    guideAnimator = new AnimatorSet();
                    guideAnimator.play(a1).with(a2);
                    guideAnimator.start();
                }
            }
        }, 1000);
    }


    /**
     * Step three hides the other two steps; its views are looked up through the dialog itself,
     * unlike step two, which searches rootView.
     */
    private void addGuideView() {
        firstRoot.setVisibility(View.GONE);
        secondRoot.setVisibility(View.GONE);
        thirdRoot.setVisibility(View.VISIBLE);
        View text = findViewById(R.id.text_area3);
        View mask = findViewById(R.id.scale3);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the finish tap, dispatches a fixed-id event and stops the pulse before
                // dismissing.
                hasTappedFinish = true;
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65435;
                    }
                });
                if (guideAnimator != null) {
                    guideAnimator.cancel();
                }
                dismiss();
            }
        });
        AnimatorSet a1 = createSlideAnimator(true, text, 500, CommonUtil.dpToPx(10.0f), 0.0f);
        AnimatorSet a2 = createPulseAnimator(mask, 500, 0.8f, 0.7f);
        guideAnimator = new AnimatorSet();
        guideAnimator.play(a1).with(a2);
        guideAnimator.start();
    }

    @Override
    public void show() {
        // While guideAdded is true, show does nothing, so the dialog is only shown when no guide
        // view is added.
        if (!guideAdded) {
            super.show();
        }
    }
}
