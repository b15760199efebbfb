/*
 * Places bonus items in a grid of 12 slots, four per row, inside a container, giving each new item
 * a random free slot. freePositions holds the unused slot indices: pollPosition takes one out and
 * removeItem puts it back. Each BonusItemHolder inflates one item, positions it with
 * RelativeLayout margins and sets its look from the task state. Its clicks go either to
 * BonusDataControl open calls or to RedPacketDialogs, whose callbacks store a value in the
 * application attributes and notify the BonusActionListener. The empty-warning view is shown
 * whenever no items are held.
 */
package com.galmeto.meshow.main.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.DotTextView;
import com.galmeto.meshow.struct.ActivityItem;
import com.galmeto.meshow.struct.BaseTask;
import com.galmeto.meshow.struct.DailyBonus;
import com.galmeto.meshow.struct.MessageItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class BonusViewControl {
    /**
     * Seeded with the current time, so the slot order differs from run to run.
     */
    private final Random random = new Random(System.currentTimeMillis());
    private final List<BonusItemHolder> bonusItems = new ArrayList<>();
    public List<Integer> freePositions = new ArrayList<>();
    private Context context;
    private int horizontalPadding = CommonUtil.dpToPx(16);
    private int itemGap = CommonUtil.dpToPx(9);
    private int leftMargin = horizontalPadding - itemGap;
    /**
     * Worked example: with a 1080 px screen and density 3, padding is 48, gap 27 and leftMargin
     * 21. Width is (1080 - 21 - 81 - 48) / 4 = 232, and height is 232 / 0.764, truncated to 303.
     * The fourth column then ends 48 px from the right edge.
     */
    private int itemWidth = (AppConfig.screenWidth - leftMargin - 3 * itemGap - horizontalPadding) / 4;
    private int itemHeight = (int) (itemWidth / 0.764f);
    private ViewGroup container;
    private LinearLayout emptyWarnView;
    private TextView inviteButton;
    private BonusActionListener listener;
    private BonusDataControl actionHandler;
    private RoomPopper bonusHolder;
    private LayoutInflater inflater;

    /**
     * Fills slots 0 to 11 as free. The container must hold the empty_warn and invite_friend_btn
     * views, because both are looked up here. The invite click does something only when a listener
     * is set: it stores 7 under key_bonus_red_packet, records a stat page and then notifies.
     */
    public BonusViewControl(Context context, ViewGroup bonusPanel, BonusDataControl loader, RoomPopper popper) {
        this.context = context;
        this.container = bonusPanel;
        this.actionHandler = loader;
        this.bonusHolder = popper;
        for (int i = 0; i < 12; i++) {
            freePositions.add(i);
        }
        inflater = LayoutInflater.from(context);
        emptyWarnView = (LinearLayout) container.findViewById(R.id.empty_warn);
        inviteButton = (TextView) container.findViewById(R.id.invite_friend_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet",
                                                                   (Object) 7);
                    StatRemark.insertPage(BonusViewControl.this.context, "602",
                                          "60210");
                    listener.onBonusChanged();
                }
            }
        });
    }

    public void setListener(BonusActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called after every add and remove, so the warning follows the held item count.
     */
    public void updateEmptyState() {
        if (bonusItems.size() > 0) {
            emptyWarnView.setVisibility(View.GONE);
        } else {
            emptyWarnView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks a random index into the free list, so slots fill in random order. For example, free
     * [0, 5, 9] with nextInt giving 1 returns 5 and leaves [0, 9]. remove(int) removes by index,
     * not by value. Returns -1 once all 12 slots are taken.
     */
    private int pollPosition() {
        int posNum = freePositions.size();
        if (posNum == 0) {
            return -1;
        }
        int randPos = random.nextInt(posNum);
        int position = freePositions.get(randPos);
        freePositions.remove(randPos);
        return position;
    }

    /**
     * Appends the slot back. Its place in the list does not matter, because picks are random.
     */
    private void releasePosition(int pos) {
        freePositions.add(pos);
    }

    /**
     * When no slot is free, the task is logged and dropped with no holder kept. Otherwise the
     * holder is tracked before the caller adds its view to the container.
     */
    private View createItem(BaseTask task) {
        int position = pollPosition();
        if (position == -1) {
            ImLogger.warn("BonusViewControl", "no position");
            return null;
        }

        BonusItemHolder itemHolder = new BonusItemHolder(task, position);
        bonusItems.add(itemHolder);
        updateEmptyState();
        return itemHolder.itemView;
    }

    /**
     * Ignores null tasks and tasks for which no slot could be found.
     */
    public void addBonus(BaseTask task) {
        if (task == null) {
            return;
        }
        View view = createItem(task);
        if (view != null) {
            container.addView(view);
        }
    }

    public void addBonuses(List<? extends BaseTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (BaseTask task : tasks) {
            addBonus(task);
        }
    }

    /**
     * A holder matches an equal task, or, when both are locked, any task with the same position
     * field. Only the first match is removed.
     */
    public void removeBonus(BaseTask task) {
        if (task == null) {
            return;
        }
        for (int i = 0; i < bonusItems.size(); i++) {
            BonusItemHolder itemHolder = bonusItems.get(i);
            if (task.equals(itemHolder.bonus)
                    || (task.isLocked() && itemHolder.bonus.isLocked() && task.position == itemHolder.bonus.position)) {
                removeItem(itemHolder);
                return;
            }
        }
    }

    /**
     * Resets only the button and the opening animation of the first equal holder. The
     * state-specific look set in the constructor is not rebuilt.
     */
    public void refreshBonus(BaseTask task) {
        if (task == null) {
            return;
        }
        for (BonusItemHolder itemHolder : bonusItems) {
            if (task.equals(itemHolder.bonus)) {
                itemHolder.resetView();
                return;
            }
        }
    }

    /**
     * Order of steps: the view leaves the container, its slot is freed, and a daily bonus has its
     * countdown listener detached so ticks stop touching a removed view. Only then is the holder
     * dropped and the empty state updated.
     */
    private void removeItem(BonusItemHolder itemHolder) {
        container.removeView(itemHolder.itemView);
        releasePosition(itemHolder.position);
        if (itemHolder.bonus != null) {
            if (itemHolder.bonus instanceof DailyBonus) {
                ((DailyBonus) itemHolder.bonus).detachListener();
            }
        }
        bonusItems.remove(itemHolder);
        updateEmptyState();
    }

    /**
     * Removes from the front until the list is empty. Each removeItem shrinks the list, so the
     * loop ends.
     */
    public void clearBonuses() {
        while (bonusItems.size() > 0) {
            removeItem(bonusItems.get(0));
        }
        updateEmptyState();
    }

    interface BonusActionListener {
        void onBonusChanged();
        void onShareBonus(BaseTask task);
    }

    /**
     * Owns one item view and the slot it occupies. The position field is what gets returned to
     * freePositions on removal.
     */
    private class BonusItemHolder {

        public View itemView;
        public int position;
        public BaseTask bonus;
        private ImageView bgView;
        private TextView openButton;
        private View lockView;
        private TextView timeView;
        private DotTextView openingView;

        public BonusItemHolder(final BaseTask bonus, int pos) {
            this.bonus = bonus;
            itemView = inflater.inflate(R.layout.kk_bonus_item, container, false);
            bgView = (ImageView) itemView.findViewById(R.id.bonus_bg);
            openButton = (TextView) itemView.findViewById(R.id.open);
            // For a DailyBonus, finished is checked first and starts the opening animation plus a
            // data-control open. Otherwise an unlocked bonus opens the unlocked dialog. A premium
            // MessageItem opens directly. Any other MessageItem goes through a dialog whose
            // selection stores the bonus under shar_bonus before notifying. An ActivityItem
            // animates and opens as a non-daily bonus.
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bonus instanceof DailyBonus) {
                        DailyBonus dailyBonus = (DailyBonus) bonus;
                        if (dailyBonus.isFinished()) {
                            showOpening();
                            actionHandler.openDailyBonus(dailyBonus);
                            return;
                        }
                        if (dailyBonus.isUnlocked()) {
                            openRedPacket(dailyBonus);
                        }
                    } else if (bonus instanceof MessageItem) {
                        MessageItem task = (MessageItem) bonus;
                        if (task.isPremium()) {
                            actionHandler.openSharBonus(task);
                        } else {
                            RedPacketDialogs.showSharDialog(context, task, new RedPacketDialogs.RedPacketCallback() {
                                @Override
                                public void onRedPacketSelected(BaseTask bonus) {
                                    if (listener != null) {
                                        ImLogger.verbose("lzy", "showSharRedPacketDialog---addParam---" + bonus);
                                        KKCommonApplication.getInstance().putAttribute("shar_bonus", bonus);

                                        listener.onShareBonus(bonus);
                                    }
                                }
                            });
                        }
                    } else if (bonus instanceof ActivityItem) {
                        showOpening();
                        actionHandler.openNonDailyBonus((ActivityItem) bonus);
                    }

                }
            });
            // Only DailyBonus items react to a click on the whole item: unlocked shows the
            // unlocked dialog, counting down shows the hope dialog, and any other state does
            // nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bonus instanceof DailyBonus) {
                        final DailyBonus dailyBonus = (DailyBonus) bonus;
                        if (dailyBonus.isUnlocked()) {
                            openRedPacket(dailyBonus);
                        } else if (dailyBonus.isCountingDown()) {
                            RedPacketDialogs.showHopeDialog(context, dailyBonus);
                        }
                    }
                }
            });

            lockView = itemView.findViewById(R.id.lock);
            timeView = (TextView) itemView.findViewById(R.id.time);
            openingView = (DotTextView) itemView.findViewById(R.id.opening);
            // Stays hidden until showOpening swaps it in for the button.
            openingView.setVisibility(View.GONE);
            position = pos;
            layoutAt(pos);

            if (bonus != null) {
                bgView.setBackgroundResource(getBackgroundRes(bonus));
                // Every playable task is cast to DailyBonus here, so it must be one. Finished
                // shows Take with no lock, and unlocked shows the lock with Invite. Counting down
                // shows the remaining time, and its listener updates the text and switches to Take
                // when it finishes. Any other state is logged and left as inflated.
                if (bonus.isPlayable()) {
                    DailyBonus dailyBonus = (DailyBonus) bonus;
                    if (dailyBonus.isFinished()) {
                        lockView.setVisibility(View.INVISIBLE);
                        openButton.setText(context.getString(R.string.kk_take));
                        openButton.setVisibility(View.VISIBLE);
                        timeView.setVisibility(View.GONE);
                    } else if (dailyBonus.isUnlocked()) {
                        lockView.setVisibility(View.VISIBLE);
                        openButton.setText(context.getString(R.string.kk_invite));
                        openButton.setVisibility(View.VISIBLE);
                        timeView.setVisibility(View.GONE);
                    } else if (dailyBonus.isCountingDown()) {
                        lockView.setVisibility(View.INVISIBLE);
                        openButton.setVisibility(View.GONE);

                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(CommonUtil.formatDurationHms(dailyBonus.time));
                        dailyBonus.setListener(new DailyBonus.CountdownListener() {
                            @Override
                            public void onTick(long millis) {
                                timeView.setText(CommonUtil.formatDurationHms(millis));
                            }

                            @Override
                            public void onFinish() {
                                lockView.setVisibility(View.INVISIBLE);
                                openButton.setText(context.getString(R.string.kk_take));
                                openButton.setVisibility(View.VISIBLE);
                                timeView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        ImLogger.error("BonusViewControl", "error state " + bonus.toString());
                    }

                } else {
                    // Non-playable tasks always show the Take button.
                    lockView.setVisibility(View.INVISIBLE);
                    openButton.setText(context.getString(R.string.kk_take));
                    openButton.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    ImLogger.info("BonusViewControl", "补充非日常红包 id => "+bonus.position);
                }
            }
        }

        /**
         * Passes the full bonus list from the data control to the dialog. A selection stores 3
         * under the same key the invite button sets to 7, then notifies the listener.
         */
        private void openRedPacket(DailyBonus dailyBonus) {
            RedPacketDialogs.showUnlockedDialog(context, dailyBonus, actionHandler.getBonusList(),
                                                new RedPacketDialogs.RedPacketCallback() {
                                                    @Override
                                                    public void onRedPacketSelected(BaseTask bonus) {
                                                        if (listener != null) {
                                                            KKCommonApplication.getInstance().putAttribute(
                                                                    "key_bonus_red_packet",
                                                                    (Object) 3);
                                                            listener.onBonusChanged();
                                                        }
                                                    }
                                                });
        }

        /**
         * Levels 1 to 5 map to kk_bonus_1 through kk_bonus_5. Any other level, and any
         * non-playable task, fall back to kk_bonus_1.
         */
        private int getBackgroundRes(BaseTask bonus) {
            int res = R.drawable.kk_bonus_1;
            if (bonus.isPlayable()) {
                DailyBonus task = (DailyBonus) bonus;
                switch (task.level) {
                    case 1:
                        res = R.drawable.kk_bonus_1;
                        break;
                    case 2:
                        res = R.drawable.kk_bonus_2;
                        break;
                    case 3:
                        res = R.drawable.kk_bonus_3;
                        break;
                    case 4:
                        res = R.drawable.kk_bonus_4;
                        break;
                    case 5:
                        res = R.drawable.kk_bonus_5;
                        break;
                }
            }
            return res;
        }

        /**
         * Slot 6 is column 2, row 1. With the earlier numbers this gives left 2 * (232 + 27) + 21
         * = 539 and top 1 * (303 + 96) = 399, since 32 dp is 96 px. The params are RelativeLayout
         * ones, so the container is expected to be a RelativeLayout.
         */
        public void layoutAt(int position) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            params.leftMargin = (position % 4) * (itemWidth + itemGap) + leftMargin;
            params.topMargin = (position / 4) * (itemHeight + CommonUtil.dpToPx(32));
            itemView.setLayoutParams(params);
        }



        private void showOpening() {
            openButton.setVisibility(View.GONE);
            openingView.setVisibility(View.VISIBLE);
            openingView.startAnimation();
        }

        /**
         * Restores the Take button whatever the item's earlier label was, and stops the opening
         * animation.
         */
        public void resetView() {
            openButton.setText(context.getString(R.string.kk_take));
            openButton.setVisibility(View.VISIBLE);
            openingView.stopAnimation();
            openingView.setVisibility(View.GONE);
        }
    }
}
