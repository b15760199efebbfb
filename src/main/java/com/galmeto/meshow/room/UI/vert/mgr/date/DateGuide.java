/*
 * Runs a five-step tutorial overlay for the date seats, shown only while the AppSettings
 * date-guide flag is set. The constructor inflates the overlay into the container. bindViews sizes
 * a two-seat area, builds a SeatHolder per seat and starts at step 0. The next button walks the
 * step field from 0 to 4 and then dismisses; the jump button dismisses at once. Each showStep
 * fills the seats with made-up TimelineItems through SeatHolder, which maps lock, empty, hat,
 * frame, gender, selection and wave state onto a seat view. Dismissing removes the overlay and
 * clears the flag.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class DateGuide {
    private Context context;
    private View guideView;
    private View stepOne;
    private ViewGroup container;
    private int topMargin;

    private ImageView guideText;
    private TextView nextText;
    private View jumpButton;
    private View seatArea;
    private SeatHolder seatOneHolder;
    private SeatHolder seatTwoHolder;

    /**
     * Current step, 0 to 4. Only showStep writes it, and the next button reads it to choose the
     * following step.
     */
    private int step = 0;

    public DateGuide(Context context, View container, int topMargin) {
        this.container = (ViewGroup) container;
        this.context = context;
        this.topMargin = topMargin;

        // With the flag off nothing is inflated and bindViews never runs, so every view field
        // stays null.
        boolean isShow = AppSettings.getInstance().isShowDateGuide();
        if (isShow) {
            // Inflated without attaching so it gets the container's layout params, then added last
            // so it draws over the container's other children.
            guideView = LayoutInflater.from(context).inflate(R.layout.kk_date_guide, this.container, false);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 消费点击事件
                }
            });
            this.container.addView(guideView);
            bindViews();
        }
    }

    private void bindViews() {
        stepOne = guideView.findViewById(R.id.step_one);
        guideText = (ImageView) guideView.findViewById(R.id.guide_text);
        nextText = (TextView) guideView.findViewById(R.id.next_text);
        jumpButton = guideView.findViewById(R.id.jump);
        seatArea = guideView.findViewById(R.id.seat_area);

        // The cast needs seat_area to sit in a RelativeLayout. The area is two cells wide and one
        // row high; with cellSize 120 and rowHeight 150 it becomes 240×150 px, pushed down by
        // topMargin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatArea.getLayoutParams();
        layoutParams.width = TimelineItem.cellSize * 2;
        layoutParams.height = TimelineItem.rowHeight;
        layoutParams.topMargin = topMargin;
        seatArea.setLayoutParams(layoutParams);

        // Each seat gets one cell, so the two seats fill the area exactly.
        View seatOne = guideView.findViewById(R.id.seat1);
        ViewGroup.LayoutParams seatOneLp = seatOne.getLayoutParams();
        seatOneLp.width = TimelineItem.cellSize;
        seatOneLp.height = TimelineItem.rowHeight;
        seatOne.setLayoutParams(seatOneLp);

        View seatTwo = guideView.findViewById(R.id.seat2);
        ViewGroup.LayoutParams seatTwoLp = seatTwo.getLayoutParams();
        seatTwoLp.width = TimelineItem.cellSize;
        seatTwoLp.height = TimelineItem.rowHeight;
        seatTwo.setLayoutParams(seatTwoLp);

        seatOneHolder = new SeatHolder(seatOne);
        seatTwoHolder = new SeatHolder(seatTwo);

        // Maps the current step to the next one, 0→1→2→3→4, and dismisses from step 4.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case 0:
                        showStep(1);
                        break;
                    case 1:
                        showStep(2);
                        break;
                    case 2:
                        showStep(3);
                        break;
                    case 3:
                        showStep(4);
                        break;
                    case 4:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Step 0 is the first screen, and it is the only step that shows the jump button and the
        // step_one view.
        showStep(0);
    }

    private void showStep(int step) {
        // Jump and step_one are hidden before every step so that only step 0 turns them back on.
        // guideText and seatArea are not reset, which works because steps only move forward.
        jumpButton.setVisibility(View.INVISIBLE);
        stepOne.setVisibility(View.GONE);
        this.step = step;
        switch (step) {
            case 0:
                nextText.setBackgroundResource(R.drawable.kk_tell_me_tease_shape);
                nextText.setText(R.string.kk_tell_me_tease);
                jumpButton.setVisibility(View.VISIBLE);
                stepOne.setVisibility(View.VISIBLE);
                break;
            case 1:
                nextText.setBackgroundResource(R.drawable.kk_date_guide_next_shape);
                nextText.setText(R.string.kk_change_ver_phone_next);
                // Step 0 sets no text colour, so the first screen keeps the colour from the
                // layout, while later steps use kk_style_color.
                nextText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                guideText.setImageResource(R.drawable.kk_date_guide_step2);
                guideText.setVisibility(View.VISIBLE);
                seatArea.setVisibility(View.VISIBLE);

                // Seat one becomes INVISIBLE but keeps its cell. Seat two is bound to a blank
                // TimelineItem, whose look follows its locked, isEmpty and isSpecial values.
                seatOneHolder.hideSeat();

                TimelineItem seatTwoItem = new TimelineItem();
                seatTwoHolder.bind(seatTwoItem);
                break;
            case 2:
                nextText.setBackgroundResource(R.drawable.kk_date_guide_next_shape);
                nextText.setText(R.string.kk_change_ver_phone_next);
                nextText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                guideText.setImageResource(R.drawable.kk_date_guide_step3);
                guideText.setVisibility(View.VISIBLE);
                seatArea.setVisibility(View.VISIBLE);

                TimelineItem working = new TimelineItem();
                working.setNickName(context.getString(R.string.kk_date_guide_nic1));
                // Gender 0 gives the female name bar and avatar, and seatIndex 1 shows the label
                // "2".
                working.setUserId(3L);
                working.seatIndex = 1;
                working.level = 2;
                working.setGender(0);
                working.setScore(80);
                seatOneHolder.bind(working);

                // hideSeat leaves seat two INVISIBLE. Only the occupied branch of bind sets the
                // root VISIBLE again, as in step 4.
                seatTwoHolder.hideSeat();
                break;
            case 3:
                nextText.setBackgroundResource(R.drawable.kk_date_guide_next_shape);
                nextText.setText(R.string.kk_change_ver_phone_next);
                nextText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                guideText.setImageResource(R.drawable.kk_date_guide_step4);
                guideText.setVisibility(View.VISIBLE);
                seatArea.setVisibility(View.VISIBLE);

                TimelineItem special = new TimelineItem();
                special.setNickName(context.getString(R.string.kk_date_guide_nic_2));
                special.setUserId(4L);
                special.seatIndex = 1;
                special.setGender(0);
                // hatEnabled only allows a hat; bind also needs hasHat() and a non-null getHat()
                // before one shows.
                special.hatEnabled = true;
                special.amount = 1500000L;

                seatOneHolder.bind(special);

                seatTwoHolder.hideSeat();
                break;
            case 4:
                nextText.setBackgroundResource(R.drawable.kk_date_guide_next_shape);
                nextText.setText(R.string.kk_finish);
                nextText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                guideText.setImageResource(R.drawable.kk_date_guide_step5);
                guideText.setVisibility(View.VISIBLE);
                seatArea.setVisibility(View.VISIBLE);

                TimelineItem timelineItem = new TimelineItem();
                timelineItem.setNickName(context.getString(R.string.kk_date_guide_nic_2));
                timelineItem.setUserId(4L);
                timelineItem.seatIndex = 1;
                timelineItem.setGender(0);
                // choosing hides the mic-closed icon and shows heatPosition with the target's
                // seat. Target seatIndex 2 is summed as 2 + 1 before the string is appended,
                // giving "3" followed by kk_date_num.
                timelineItem.choosing = true;
                TimelineItem target = new TimelineItem();
                target.seatIndex = 2;
                target.setUserId(10L);
                timelineItem.target = target;

                seatOneHolder.bind(timelineItem);

                TimelineItem timelineItem2 = new TimelineItem();
                timelineItem2.setNickName(context.getString(R.string.kk_date_guide_nic_3));
                timelineItem2.setUserId(4L);
                timelineItem2.seatIndex = 2;
                timelineItem2.choosing = true;
                TimelineItem target2 = new TimelineItem();
                target2.seatIndex = 1;
                target2.setUserId(10L);
                // Seat two's target has seatIndex 1, so its label starts with "2", while seat
                // one's starts with "3".
                timelineItem2.target = target2;

                seatTwoHolder.bind(timelineItem2);
                break;
        }
    }

    private void dismiss() {
        // Clearing the flag makes later DateGuide constructions skip inflating the overlay.
        container.removeView(guideView);
        AppSettings.getInstance().setShowDateGuide(false);
    }

    /**
     * Caches the child views of one seat and sets their visibility and images from a TimelineItem.
     */
    class SeatHolder {
        View root;
        CircleImageView avatar;
        TextView position;
        TextView guestName;
        ImageView hat;
        ImageView frame;
        View micClose;
        ImageView emojiView;
        View nameBar;
        TextView heatPosition;

        DateWave waveView;

        public SeatHolder(View root) {
            this.root = root;
            avatar = (CircleImageView) root.findViewById(R.id.avatar);
            avatar.setBorderWidth(0);
            nameBar = root.findViewById(R.id.name_bar);
            position = (TextView) root.findViewById(R.id.position);
            guestName = (TextView) root.findViewById(R.id.guest_name);
            hat = (ImageView) root.findViewById(R.id.hat);
            frame = (ImageView) root.findViewById(R.id.frame);
            emojiView = (ImageView) root.findViewById(R.id.emoji_view);
            heatPosition = (TextView) root.findViewById(R.id.heat_posi);
            micClose = root.findViewById(R.id.mic_close);
            waveView = (DateWave) root.findViewById(R.id.wave_view);

            // Tags the root with its holder, so code holding only the seat view can reach the
            // holder.
            root.setTag(this);
        }

        /**
         * Hides the extra decorations but leaves the avatar, position and name as they are. The
         * wave stops only if it is running, and only after a delay.
         */
        public void hideDecorations() {
            if (root != null) {
                hat.setVisibility(View.GONE);

                if (nameBar != null) {
                    nameBar.setVisibility(View.GONE);
                }
                heatPosition.setVisibility(View.GONE);
                micClose.setVisibility(View.GONE);
                frame.setVisibility(View.GONE);

                waveView.restartDelayed();
            }
        }

        public void hideSeat() {
            root.setVisibility(View.INVISIBLE);
        }

        /**
         * Checks run in order: locked, then empty, then occupied. A locked item shows the lock
         * image whatever else it holds, and a null item changes nothing.
         */
        public void bind(TimelineItem item) {
            if (item != null) {
                if (item.locked) {
                    hideDecorations();
                    avatar.setImageResource(R.drawable.kk_seat_locked);
                } else if (item.isEmpty()) {
                    // 空座位
                    hideDecorations();
                    // A special empty seat hides its avatar. Only the occupied branch makes the
                    // avatar VISIBLE again, so a later non-special empty bind keeps it hidden.
                    if (item.isSpecial()) {
                        avatar.setVisibility(View.INVISIBLE);
                    } else {
                        avatar.setImageResource(R.drawable.kk_date_guide_seat_empty);
                    }
                } else {
                    root.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.VISIBLE);

                    // The placeholder shows while Glide loads the hat url.
                    if (item.hatEnabled && item.hasHat() && item.getHat() != null) {
                        Glide.with(context).load(item.getHat().url).asBitmap().placeholder(R.drawable.kk_date_load_hat_fail).into(hat);
                        hat.setVisibility(View.VISIBLE);
                        hat.setTag(item);
                    } else {
                        hat.setVisibility(View.GONE);
                    }

                    if (!item.isSpecial() && item.hasFrame() && item.getFrame() != null) {
                        // The frame is skipped for special items and is decoded at 88×72 dp.
                        Glide.with(context).load(item.getFrame().url).asBitmap().override(CommonUtil.dpToPx(88.0F), CommonUtil.dpToPx(72.0F)).into(frame);
                        frame.setVisibility(View.VISIBLE);
                    } else {
                        frame.setVisibility(View.GONE);
                    }

                    // The mic-closed icon shows only for an idle seat that is not choosing.
                    if (item.isIdle() && !item.choosing) {
                        micClose.setVisibility(View.VISIBLE);
                    } else {
                        micClose.setVisibility(View.GONE);
                    }

                    if (nameBar != null) {
                        position.setVisibility(View.VISIBLE);
                        nameBar.setVisibility(View.VISIBLE);
                        // Only gender 1 gets the male style; 0 and any other value get the female
                        // one.
                        if (item.getGender() == 1) { // male
                            nameBar.setBackgroundResource(R.drawable.kk_date_male);
                            position.setTextColor(context.getResources().getColor(R.color.kk_29BEFF));
                        } else {
                            nameBar.setBackgroundResource(R.drawable.kk_date_female);
                            position.setTextColor(context.getResources().getColor(R.color.kk_FF297C));
                        }
                        // Seats are shown one-based: seatIndex 1 displays "2".
                        position.setText("" + (item.seatIndex + 1));
                    }

                    guestName.setText(CommonUtil.truncateText(item.getNickName(), 4));

                    if (item.choosing) {
                        heatPosition.setVisibility(View.VISIBLE);
                        // With no target, the unselected text shows; an empty target hides the
                        // label.
                        if (item.target == null) {
                            heatPosition.setText(R.string.kk_date_unselect);
                        } else if (item.target.isEmpty()) {
                            heatPosition.setVisibility(View.GONE);
                        } else {
                            heatPosition.setText(item.target.seatIndex + 1 + context.getString(R.string.kk_date_num));
                        }
                    } else {
                        heatPosition.setVisibility(View.GONE);
                    }

                    // The guide uses fixed drawables by gender instead of a loaded avatar.
                    if (item.getGender() == 1) {
                        avatar.setImageResource(R.drawable.kk_date_guide_male);
                    } else {
                        avatar.setImageResource(R.drawable.kk_date_guide_female);
                    }

                    // start() creates its rings in the colour last set, and the colour call then
                    // recolors them. If the wave is already running, start() returns and only the
                    // colour changes.
                    if (item.isPremium() && !item.isIdle()) {
                        waveView.start();
                        waveView.setCicleGender(item.getGender());
                    } else {
                        waveView.restartDelayed();
                    }
                }

                // Tagged in every branch, including locked and empty seats.
                avatar.setTag(R.id.data_id, item);

                if (item.isSpecial()) {
                }
            }
        }
    }
}
