/*
 * Shows a non-cancelable dialog listing up to two reward gifts for a finished task. On collect, it
 * flies copies of the gift icons toward the gift button found under the anchor view, then closes.
 * The caller builds it with the anchor, passes the rewards and task type to showGifts, then calls
 * show. showGifts must run before collect is tapped, because the collect handler reads the list it
 * stores. bindGiftItem and placeGiftIcon load icons through the same Glide request, one into the
 * list row and one into the overlay image that gets animated.
 */
package com.galmeto.meshow.room.guide2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

import java.util.List;

public class GiftFinishDialog extends Dialog {

    private Context context;
    /**
     * View searched for the gift button when collecting; the button's screen position is where the
     * flying icons end up.
     */
    private View anchorView;

    private TextView titleView;
    private View closeButton;
    private View collectButton;

    private View leftItem;
    private ImageView leftIcon;
    private TextView leftName;
    private TextView leftNum;
    /**
     * Overlay image placed over the left row icon and animated in its place, so the row's own icon
     * never moves.
     */
    private ImageView leftAnim;

    private View rightItem;
    private ImageView rightIcon;
    private TextView rightName;
    private TextView rightNum;
    private ImageView rightAnim;

    /**
     * Set by showGifts and read by the collect handler; only the first two entries are ever shown
     * or animated.
     */
    private List<GiftTask> giftList;

    public GiftFinishDialog(@NonNull Context context, View anchorView) {
        super(context, R.style.GiftDialogGuide);
        this.context = context;
        this.anchorView = anchorView;
        initViews();

        // With back and outside touches disabled, the dialog closes only through the close button
        // or the collect flow.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.kk_task_finish_layout, null);
        setContentView(rootView);

        titleView = (TextView) rootView.findViewById(R.id.title);

        closeButton = rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap with a fixed page and event code before closing.
                StatRemark.insertPage(context, "410", "30911");
                cancel();
            }
        });

        collectButton = rootView.findViewById(R.id.collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "410", "30912");
                final View giftButton = anchorView.findViewById(R.id.btn_gift);
                // Without a gift button or any gift there is no target to fly to, so the else
                // branch just closes the dialog.
                if (giftButton != null && giftList != null && giftList.size() != 0) {

                    int[] location0 = new int[2];
                    giftButton.getLocationOnScreen(location0);

                    int[] location1 = new int[2];
                    leftIcon.getLocationOnScreen(location1);

                    // Moves the overlay from the icon's screen position to the gift button's,
                    // shifted 13 dp left. For example, button x 1000 px, icon x 300 px and 13 dp =
                    // 39 px at density 3 give xOffset 661 px.
                    float xOffset = location0[0] - location1[0] - CommonUtil.dpToPx(13.0f);
                    float yOffset = location0[1] - location1[1];

                    placeGiftIcon(leftAnim, giftList.get(0), location1);
                    leftAnim.setVisibility(View.VISIBLE);
                    ObjectAnimator a1 = AnimationHelper.translateX(leftAnim, 700, 0.0f, xOffset);
                    ObjectAnimator a2 = AnimationHelper.translateY(leftAnim, 700, 0.0f, yOffset);
                    // Over 700 ms the copy moves and shrinks to 30% of its size, with all four
                    // animators running together.
                    ObjectAnimator a3 = AnimationHelper.scaleX(leftAnim, 700, 1.0f, 0.3f);
                    ObjectAnimator a4 = AnimationHelper.scaleY(leftAnim, 700, 1.0f, 0.3f);
                    AnimatorSet leftAnim = new AnimatorSet();
                    leftAnim.play(a1).with(a2).with(a3).with(a4);
                    leftAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    leftAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Closes the dialog here only when there is no second gift; otherwise
                            // the later right-hand animation does it.
                            if (giftList == null || giftList.size() < 2) {
                                cancel();
                            }
                        }
                    });
                    leftAnim.start();

                    // With one gift the end of the left animation closes the dialog.
                    if (giftList.size() > 1) {
                        int[] location2 = new int[2];
                        rightIcon.getLocationOnScreen(location2);
                        float xa = location0[0] - location2[0] - CommonUtil.dpToPx(13.0f);
                        float ya = location0[1] - location2[1];

                        // The second gift gets its own overlay pinned over the right row icon,
                        // with offsets computed the same way as the left one.
                        placeGiftIcon(rightAnim, giftList.get(1), location2);
                        ObjectAnimator b1 = AnimationHelper.translateX(rightAnim, 700, 0.0f, xa);
                        ObjectAnimator b2 = AnimationHelper.translateY(rightAnim, 700, 0.0f, ya);
                        ObjectAnimator b3 = AnimationHelper.scaleX(rightAnim, 700, 1.0f, 0.3f);
                        ObjectAnimator b4 = AnimationHelper.scaleY(rightAnim, 700, 1.0f, 0.3f);
                        AnimatorSet xSet = new AnimatorSet();
                        xSet.play(b1).with(b2).with(b3).with(b4);
                        xSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                rightAnim.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cancel();
                            }
                        });
                        // The 200 ms delay makes the second icon trail the first, so with two
                        // gifts this set ends last, at 900 ms, and its end listener closes the
                        // dialog.
                        xSet.setStartDelay(200);
                        xSet.start();
                    }
                } else {
                    cancel();
                }
            }
        });

        leftItem = rootView.findViewById(R.id.item_left);
        leftIcon = (ImageView) rootView.findViewById(R.id.icon_left);
        leftName = (TextView) rootView.findViewById(R.id.name_left);
        leftNum = (TextView) rootView.findViewById(R.id.num_left);
        leftAnim = (ImageView) rootView.findViewById(R.id.anim_left);

        rightItem = rootView.findViewById(R.id.item_right);
        rightIcon = (ImageView) rootView.findViewById(R.id.icon_right);
        rightName = (TextView) rootView.findViewById(R.id.name_right);
        rightNum = (TextView) rootView.findViewById(R.id.num_right);
        rightAnim = (ImageView) rootView.findViewById(R.id.anim_right);
    }

    /**
     * Loads the gift's icon at 70 by 50 dp, with the default gift drawable shown while loading or
     * on error. Pins the overlay at the given screen position through RelativeLayout margins, with
     * the top margin reduced by AppConfig.gridWidth.
     */
    private void placeGiftIcon(ImageView imageView, GiftTask giftTask, int[] location) {
        String url = GiftManager.getInstance().getIconUrl(giftTask.getId());
        Glide.with(context).load(url)
                .asBitmap().override(CommonUtil.dpToPx(70.0f), CommonUtil.dpToPx(50.0f))
                .placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift)
                .into(imageView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.leftMargin = location[0];
        lp.topMargin = location[1] - AppConfig.gridWidth;
        imageView.setLayoutParams(lp);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one list row: the icon (loaded the same way as the overlay), the gift name, and the
     * count formatted into kk_get_gift_num.
     */
    private void bindGiftItem(GiftTask giftTask, ImageView iconView, TextView nameView, TextView numView) {
        String url = GiftManager.getInstance().getIconUrl(giftTask.getId());
        Glide.with(context).load(url)
                .asBitmap().override(CommonUtil.dpToPx(70.0f), CommonUtil.dpToPx(50.0f))
                .placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift)
                .into(iconView);
        nameView.setText(giftTask.getName());
        numView.setText((CommonUtil.getFormattedString(R.string.kk_get_gift_num, giftTask.getCount())));
    }


    /**
     * Stores the list first, even when it is null or empty; in that case no view is touched.
     */
    public void showGifts(List<GiftTask> giftList, int type) {
        this.giftList = giftList;
        String title = "";
        if (giftList != null && giftList.size() != 0) {
            // Types 1, 2 and 3 fill the finish-task title with the send-gift, statement or follow
            // string; any other type sets an empty title.
            if (type == 1) {
                title = CommonUtil.getFormattedString(R.string.kk_finish_task_title, CommonUtil.getStringRes(R.string.kk_room_mem_list_send_gift));
            } else if (type == 2) {
                title = CommonUtil.getFormattedString(R.string.kk_finish_task_title, CommonUtil.getStringRes(R.string.kk_statement));
            } else if (type == 3) {
                title = CommonUtil.getFormattedString(R.string.kk_finish_task_title, CommonUtil.getStringRes(R.string.kk_follow));
            }
            titleView.setText(title);

            int size = giftList.size();
            // One gift hides the right row; two or more show both rows, bound to the first two
            // entries, and ignore the rest.
            if (size == 1) {
                leftItem.setVisibility(View.VISIBLE);
                rightItem.setVisibility(View.GONE);
                GiftTask gift0 = giftList.get(0);
                bindGiftItem(gift0, leftIcon, leftName, leftNum);
            } else if (size >= 2) {
                leftItem.setVisibility(View.VISIBLE);
                rightItem.setVisibility(View.VISIBLE);
                bindGiftItem(giftList.get(0), leftIcon, leftName, leftNum);
                bindGiftItem(giftList.get(1), rightIcon, rightName, rightNum);
            }
        }
    }


    @Override
    public void show() {
        super.show();

        // After the dialog is shown, its window is stretched to the full screen width, overriding
        // the width from the dialog theme.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

}
