/*
 * Shows the end-of-dance result as a fixed-size dialog that cannot be cancelled, built through the
 * nested Builder. It uses one of two layouts: a PK layout that compares two players, or a single
 * practice layout. The caller calls create (or show, which creates on demand), then setPkData or
 * setPracticeData to fill the views that create looked up. The Builder keeps the chosen mode, the
 * ordered results, the win state and two bitmaps read from application attributes. It hands them
 * to the Listener when the share, retry or close button is pressed, and close also removes those
 * attributes and recycles the bitmaps.
 */
package com.galmeto.meshow.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants.ExtraKeys;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.UserBrief;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

/**
 * Dialog shell that only applies the dialog theme; all content and button handling live in
 * Builder.
 */
public class DanceResultDialog extends Dialog {

    public DanceResultDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
    }

    public static class Builder {

        private Context context;

        private DanceResultDialog dialog;

        private View contentView;

        private View shareLayout;

        private View retryLayout;

        private View pkLayout;

        private ImageView pkBgImage;

        private CircleImageView pkLeftHead;

        private CircleImageView pkRightHead;

        private TextView pkLeftNewRecord;

        private TextView pkRightNewRecord;

        private TextView pkLeftRank;

        private TextView pkRightRank;

        private TextView leftPkTotal;

        private TextView rightPkTotal;

        private TextView leftPkCombo;

        private TextView rightPkCombo;

        private View singlePracticeLayout;

        private ImageView practiceBgImage;

        private TextView practiceNewRecord;

        private TextView practiceRightRank;

        private TextView practiceTotal;

        private TextView practiceCombo;

        /**
         * True after setPkData; false after setPracticeData is given data. It decides which share
         * callback the share button calls.
         */
        private boolean pkMode;

        /**
         * 1 when the left (own) player wins, -1 when the right one wins, 0 on a full tie; stays 0
         * until setPkData runs with both results.
         */
        private int winState;

        /**
         * Own result after setPkData reorders the pair, or the single practice result; rightResult
         * is the opponent, or null in practice mode.
         */
        private ActivityInfo leftResult;

        private ActivityInfo rightResult;

        /**
         * Read from the VS_FROM and VS_TO application attributes. The close button removes those
         * attributes and recycles these bitmaps, while the share button passes them to the
         * listener instead.
         */
        private Bitmap shareBitmap;

        private Bitmap pkBitmap;
        private Listener listener;

        public int getWinState() {
            return winState;
        }

        public boolean isPkMode() {
            return pkMode;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must run before setPkData or setPracticeData, because those setters use the views looked
         * up in initViews and fail on null views otherwise. Returns this for chaining.
         */
        public Builder create() {
            dialog = new DanceResultDialog(context);
            initViews();
            dialog.setCancelable(false);
            dialog.setContentView(contentView);
            applyWindowParams(dialog);
            dialog.setCanceledOnTouchOutside(false);
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The null check means a repeated create call neither inflates again nor registers the
         * button listeners twice.
         */
        private void initViews() {
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_dance_result_layout, null);
                contentView.findViewById(R.id.dance_result_close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each bitmap's attribute is removed before the bitmap is recycled, so the
                        // application attributes no longer hold a recycled bitmap.
                        dismiss();
                        if (null != shareBitmap) {
                            KKCommonApplication.getInstance().removeAttribute(ExtraKeys.VS_FROM);
                            shareBitmap.recycle();
                        }
                        if (null != pkBitmap) {
                            KKCommonApplication.getInstance().removeAttribute(ExtraKeys.VS_TO);
                            pkBitmap.recycle();
                        }

                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });

                shareLayout = contentView.findViewById(R.id.dance_result_bottom_share_layout);
                retryLayout = contentView.findViewById(R.id.dance_result_bottom_retry_layout);
                pkLayout = contentView.findViewById(R.id.dance_result_pk_layout);

                pkBgImage = (ImageView) contentView.findViewById(R.id.dance_result_pk_bg);
                pkLeftHead = (CircleImageView) contentView.findViewById(R.id.dance_result_pk_left_head);
                pkRightHead = (CircleImageView) contentView.findViewById(R.id.dance_result_pk_right_head);
                pkLeftNewRecord = (TextView) contentView.findViewById(R.id.dance_result_pk_left_new_record);
                pkRightNewRecord = (TextView) contentView.findViewById(R.id.dance_result_pk_right_new_record);
                pkLeftRank = (TextView) contentView.findViewById(R.id.dance_result_pk_left_rank);
                pkRightRank = (TextView) contentView.findViewById(R.id.dance_result_pk_right_rank);
                leftPkTotal = (TextView) contentView.findViewById(R.id.dance_result_left_pk_total);
                rightPkTotal = (TextView) contentView.findViewById(R.id.dance_result_right_pk_total);
                leftPkCombo = (TextView) contentView.findViewById(R.id.dance_result_left_pk_combo);
                rightPkCombo = (TextView) contentView.findViewById(R.id.dance_result_right_pk_combo);

                singlePracticeLayout = contentView.findViewById(R.id.dance_result_single_practice_layout);
                practiceBgImage = (ImageView)contentView.findViewById(R.id.dance_result_practice_bg);
                practiceNewRecord = (TextView)contentView.findViewById(R.id.dance_result_signle_practice_new_record);
                practiceRightRank = (TextView)contentView.findViewById(R.id.dance_result_signle_practice_right_rank);
                practiceTotal = (TextView)contentView.findViewById(R.id.dance_result_single_practice_total);
                practiceCombo = (TextView)contentView.findViewById(R.id.dance_result_single_practice_combo);

                contentView.findViewById(R.id.dance_result_share_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share passes the current results and bitmaps without recycling them,
                        // then dismisses; only the PK path also passes winState.
                        if (listener != null) {
                            if (isPkMode()) {
                                // In PK mode, leftResult and rightResult hold the order after the
                                // swap in setPkData, so the own player comes first.
                                listener.onSharePk(leftResult, rightResult, getWinState(), shareBitmap, pkBitmap);
                            } else {
                                listener.onShareSingle(leftResult, shareBitmap);
                            }
                        }
                        dismiss();
                    }
                });

                contentView.findViewById(R.id.dance_result_retry_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry can only be reached in practice mode, since setPracticeData shows
                        // retryLayout and setPkData hides it.
                        if (listener != null) {
                            listener.onRetry();
                        }
                        dismiss();
                    }
                });
            }
        }

        /**
         * Switches to the PK layout and fills it from two results, with the own one shown on the
         * left. Visibility is set before the null check, so a null result still shows the PK
         * layout, with its views unfilled and the earlier results and bitmaps kept.
         */
        public Builder setPkData(ActivityInfo left, ActivityInfo right, UserBrief leftUser, UserBrief rightUser) {
            pkMode = true;
            singlePracticeLayout.setVisibility(View.GONE);
            pkLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);

            if (left == null || right == null) {
                return this;
            }
            this.leftResult = left;
            this.rightResult = right;

            // Bitmaps are only read when both results exist.
            shareBitmap = (Bitmap) KKCommonApplication.getInstance().getAttribute(ExtraKeys.VS_FROM);
            pkBitmap = (Bitmap) KKCommonApplication.getInstance().getAttribute(ExtraKeys.VS_TO);

            // If the first result's activityId is not the own profile id, the pair is swapped so
            // the own result sits on the left. The avatars below are ordered by their own userId
            // check.
            if (left.activityId != CommonSettings.getInstance().getProfileC()) { //右边为自己
                ActivityInfo temp = left;
                left = right;
                right = temp;
            }
            this.leftResult = left;
            this.rightResult = right;

            // status is shown as the total and priority as the combo count. The higher total wins,
            // a tied total goes to the higher combo, and a tie in both gives 0. For example,
            // totals 900 and 900 with combos 12 and 8 give winState 1 and the left-win background.
            if (left.status > right.status) { //左边赢了
                this.winState = 1;
            } else if (left.status == right.status) {
                if (left.priority > right.priority) { //同分，看combo
                    this.winState = 1;
                } else if (left.priority < right.priority) {
                    this.winState = -1;
                } else {
                    this.winState = 0;
                }
            } else {
                this.winState = -1;
            }
            if (winState == 0) {
                pkBgImage.setImageResource(R.drawable.kk_meshow_dance_result_both_win_bg);
            } else if (winState > 0) {
                pkBgImage.setImageResource(R.drawable.kk_meshow_dance_result_left_win_bg);
            } else {
                pkBgImage.setImageResource(R.drawable.kk_meshow_dance_result_right_win_bg);
            }

            // Avatars are only set when both users are given; otherwise the head views keep what
            // the layout supplies.
            if (leftUser != null && rightUser != null) {
                String leftPortrait, rightPortrait;
                if (leftUser.userId == CommonSettings.getInstance().getProfileC()) {
                    leftPortrait = leftUser.avatar;
                    rightPortrait = rightUser.avatar;
                } else {
                    leftPortrait = rightUser.avatar;
                    rightPortrait = leftUser.avatar;
                }

                DebugLog.info("jdoe", "setPkData ** leftPortrait = " + leftPortrait + " *** rightPortrait = " + rightPortrait);

                pkLeftHead.setBorderColor(Color.WHITE);
                pkLeftHead.setBorderWidth(CommonUtil.dpToPx(3));
                // Only a non-empty URL ending in .jpg is loaded, through Glide with the
                // application context and a default-avatar placeholder; any other value shows the
                // default avatar directly.
                if (!TextUtils.isEmpty(leftPortrait) && leftPortrait.endsWith(".jpg")) {
                    Glide.with(context.getApplicationContext())
                            .load(leftPortrait)
                            .asBitmap()
                            .placeholder(R.drawable.kk_head_avatar_nosex)
                            .into(pkLeftHead);
                } else {
                    pkLeftHead.setImageResource(R.drawable.kk_head_avatar_nosex);
                }
                pkRightHead.setBorderColor(Color.WHITE);
                pkRightHead.setBorderWidth(CommonUtil.dpToPx(3));
                if (!TextUtils.isEmpty(rightPortrait) && rightPortrait.endsWith(".jpg")) {
                    Glide.with(context.getApplicationContext())
                            .load(rightPortrait)
                            .asBitmap()
                            .placeholder(R.drawable.kk_head_avatar_nosex)
                            .into(pkRightHead);
                } else {
                    pkRightHead.setImageResource(R.drawable.kk_head_avatar_nosex);
                }

            }

            // visible marks a new record. A rank badge is only shown for sortOrder above 0, though
            // its text is set in every case.
            pkLeftNewRecord.setVisibility(left.visible ? View.VISIBLE : View.GONE);
            pkRightNewRecord.setVisibility(right.visible ? View.VISIBLE : View.GONE);

            pkLeftRank.setVisibility(left.sortOrder > 0 ? View.VISIBLE : View.GONE);
            pkLeftRank.setText(context.getResources().getString(R.string.kk_meshow_dance_result_rank_number,
                    left.sortOrder));
            pkRightRank.setVisibility(right.sortOrder > 0 ? View.VISIBLE : View.GONE);
            pkRightRank.setText(context.getResources().getString(R.string.kk_meshow_dance_result_rank_number,
                    right.sortOrder));
            leftPkTotal.setText(String.valueOf(left.status));
            rightPkTotal.setText(String.valueOf(right.status));
            leftPkCombo.setText(context.getResources().getString(R.string.kk_meshow_dance_result_combo, left.priority));
            rightPkCombo.setText(context.getResources().getString(R.string.kk_meshow_dance_result_combo, right.priority));
            return this;
        }

        /**
         * Switches to the practice layout with retry shown and fills it from one result. With
         * null, the layout still switches, but mode, results and bitmaps are left as they were.
         */
        public Builder setPracticeData(ActivityInfo activityInfo) {
            pkLayout.setVisibility(View.GONE);
            singlePracticeLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            if (null == activityInfo) {
                return this;
            }
            shareBitmap = (Bitmap) KKCommonApplication.getInstance().getAttribute(ExtraKeys.VS_FROM);
            // Clearing pkBitmap and rightResult makes the share button use onShareSingle with only
            // the practice bitmap.
            pkBitmap = null;
            pkMode = false;

            leftResult = activityInfo;
            rightResult = null;

            practiceNewRecord.setVisibility(activityInfo.visible ? View.VISIBLE : View.GONE);
            practiceRightRank.setVisibility(activityInfo.sortOrder > 0 ? View.VISIBLE : View.GONE);
            practiceRightRank.setText(context.getResources().getString(R.string.kk_meshow_dance_result_rank_number,
                    activityInfo.sortOrder));
            practiceTotal.setText(activityInfo.status + "");
            practiceCombo.setText(context.getResources().getString(R.string.kk_meshow_dance_result_combo, activityInfo.priority));

            return this;
        }

        /**
         * Fixes the window at 295 by 270 dp, converted to pixels, centred on screen.
         */
        private void applyWindowParams(Dialog dialog) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = CommonUtil.dpToPx(295);
            lp.height = CommonUtil.dpToPx(270);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        /**
         * With no dialog yet, this creates one and shows it with no data unless create and a data
         * setter ran beforehand.
         */
        public Builder show() {
            if (dialog != null) {
                dialog.show();
            } else {
                create();
                dialog.show();
            }
            return this;
        }


        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Dismisses the dialog, then drops the dialog and context; afterwards the Builder has no
         * context left to inflate from.
         */
        public void release() {
            dismiss();
            dialog = null;
            context = null;
        }

        /**
         * Share and retry call back before dismissing; close calls back after dismissing and
         * recycling the bitmaps.
         */
        public interface Listener {

            void onClose();

            void onShareSingle(ActivityInfo myActivity, Bitmap mView);

            /**
             * myActivity is the own result and enemyActicity the opponent; state is winState seen
             * from the own side: 1 won, -1 lost, 0 tie.
             */
            void onSharePk(ActivityInfo myActivity, ActivityInfo enemyActicity, int state, Bitmap mView, Bitmap otherBitmap);

            void onRetry();
        }
    }

}
