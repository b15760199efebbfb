/*
 * Shows incoming gift announcements in up to three stacked GiftShowItem rows, each playing the
 * kk_room_gift_show_item animation once and then freeing its row. playTask puts a task into the
 * first free row, in top-to-bottom order, or appends it to pendingTasks when all three rows are
 * busy. When a row's animation ends, its listener hides the row, clears its busy flag and posts
 * message 1 to handler. The handler then plays the oldest waiting task, or hides the whole layout
 * once every row is idle. The three busy flags are the state shared by playTask, the listeners and
 * handler.
 */
package com.galmeto.game.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

public class GiftShowLayout extends LinearLayout {

    /**
     * Carries the values one announcement row shows; GiftShowItem.set reads all six fields
     * directly.
     */
    class PlayTask {
        String senderName;
        int count;
        String giftName;
        String avatarUrl;
        String giftIconUrl;
        String extra;

        @Override
        public String toString() {
            return "PlayTask : " + senderName + " , " + count + " , " + giftName + " , " + extra;
        }
    }

    private final String TAG = GiftShowLayout.class.getSimpleName();
    private GiftShowItem firstItem;
    private GiftShowItem secondItem;
    private GiftShowItem thirdItem;

    private  Context context;
    /**
     * True while the matching row (firstItem, secondItem, thirdItem) is playing; set in playTask
     * and cleared in that row's onAnimationEnd.
     */
    private boolean slot1Busy;
    private boolean slot2Busy;
    private boolean slot3Busy;
    final private int capacity = 1;

    /**
     * Tasks that arrived while all three rows were busy, in arrival order; handler takes them from
     * the front.
     */
    ArrayList<PlayTask> pendingTasks = new ArrayList<>();

    public GiftShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initItems() {
        DebugLog.verbose(TAG, "init");
        // In layout previews the rows are not looked up and the layout keeps its default
        // visibility.
        if (isInEditMode()) return;

        setOrientation(VERTICAL);
        // Requires at least three GiftShowItem children; the first three in child order become the
        // rows from top to bottom.
        firstItem = (GiftShowItem) getChildAt(0);
        secondItem = (GiftShowItem) getChildAt(1);
        thirdItem = (GiftShowItem) getChildAt(2);
        // The layout starts hidden and is shown by playTask on the first announcement.
        setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initItems();
    }

    // Plays the next queued task once a slot's animation has ended
    private Handler handler = new Handler() {

        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that creates this view, and messages are handled there.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // One message is sent for every row that frees up, so each freed row pulls at most
                // one waiting task. The whole layout hides only when a row frees, nothing is
                // queued and no other row is still busy.
                case 1: {
                    if (pendingTasks.size() > 0) {
                        // remove(0) takes the oldest waiting task, keeping first-in-first-out
                        // order. Example: with A and B queued and one row freeing, A plays now and
                        // B waits for the next freed row.
                        final PlayTask task = pendingTasks.remove(0);
                        playTask(task);
                    } else {
                        DebugLog.verbose(TAG, "handler :  no more task to play");

                        if (!slot1Busy && !slot2Busy && !slot3Busy) {
                            setVisibility(GONE);
                        }
                    }
                }

                // Case 1 has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * Rows are tried strictly top to bottom, so a new task takes the highest free row even while
     * lower rows are still playing. Each branch loads its own Animation with its own listener, so
     * the rows time out independently.
     */
    private void playTask(PlayTask task) {

        DebugLog.verbose(TAG, "play : " + task);
        DebugLog.verbose(TAG, "01exists = " + slot1Busy);
        DebugLog.verbose(TAG, "_1exists = " + slot2Busy);
        DebugLog.verbose(TAG, "_2exists = " + slot3Busy);

        // The layout is made visible before a row is chosen, including when the task is only
        // queued.
        setVisibility(View.VISIBLE);
        if (!slot1Busy) {
            slot1Busy = true;
            final Animation FadeoutAni = AnimationUtils.loadAnimation(context, R.anim.kk_room_gift_show_item);
            FadeoutAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    DebugLog.verbose(TAG, "onAnimationEnd ");
                    // INVISIBLE rather than GONE keeps the row's space, so rows still playing
                    // below it don't shift.
                    firstItem.setVisibility(View.INVISIBLE);
                    slot1Busy = false;
                    // Each ended animation posts exactly one message, matching one freed row; the
                    // next task starts from the handler after this callback returns.
                    final Message msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                }
            });

            // The task is bound before the row is shown and animated, so the row doesn't animate
            // with the previous task's text.
            firstItem.set(task);
            firstItem.setVisibility(View.VISIBLE);
            firstItem.startAnimation(FadeoutAni);
        } else if (!slot2Busy) {
            // Same sequence as the first row, using secondItem and slot2Busy.
            slot2Busy = true;
            final Animation FadeoutAni = AnimationUtils.loadAnimation(context, R.anim.kk_room_gift_show_item);
            FadeoutAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    DebugLog.verbose(TAG, "onAnimationEnd ");
                    secondItem.setVisibility(View.INVISIBLE);
                    slot2Busy = false;
                    final Message msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                }
            });

            secondItem.set(task);
            secondItem.setVisibility(View.VISIBLE);
            secondItem.startAnimation(FadeoutAni);
        } else if (!slot3Busy) {
            // Same sequence again for the third row, using thirdItem and slot3Busy.
            slot3Busy = true;
            final Animation FadeoutAni = AnimationUtils.loadAnimation(context, R.anim.kk_room_gift_show_item);
            FadeoutAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    DebugLog.verbose(TAG, "onAnimationEnd ");
                    thirdItem.setVisibility(View.INVISIBLE);
                    slot3Busy = false;
                    final Message msg = handler.obtainMessage(1);
                    handler.sendMessage(msg);
                }
            });

            thirdItem.set(task);
            thirdItem.setVisibility(View.VISIBLE);
            thirdItem.startAnimation(FadeoutAni);
        } else {
            // All three rows are busy; the task waits until some row's animation ends and the
            // handler dequeues it.
            DebugLog.verbose(TAG, "else add and wait");
            pendingTasks.add(task);
        }
    }

}
