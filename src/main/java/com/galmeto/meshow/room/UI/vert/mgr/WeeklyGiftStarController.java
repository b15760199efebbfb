package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.rank.StarRankPanel;
import com.galmeto.meshow.room.widget.WeeklyGiftStartView;

/**
 * Manages the weekly gift star view (WeeklyGiftStartView) overlay
 * and its associated StarRankPanel popup in the vertical room.
 */
public class WeeklyGiftStarController extends BaseRoomPresenter {

    /** The gift star overlay widget displayed on the room screen. */
    WeeklyGiftStartView starView;

    /** The popup panel showing full gift-star ranking details. */
    private StarRankPanel giftDialog;

    /** Popup window host for {@link #giftDialog}. */
    private RoomPopper popupWindow;

    /** Cached room bundle, used when building the gift detail dialog. */
    private GiftBundle roomInfo;

    /** Whether incoming room info updates the star view. */
    private boolean allowShow = true;

    /**
     * Inverse of the allowShow value given to the constructor; passed on to the
     * detail panel.
     */
    private boolean isFullScreen = false;

    /** Whether weekly-star data has been received for the current room. */
    private boolean hasData = false;

    // Show/hide requests made before data arrived, run once data is received
    DelayedTask hideTask;
    /**
     * Only the latest request of each kind is kept, since a new call replaces the previous task of
     * that kind.
     */
    DelayedTask showTask;
    /**
     * Cleared by hideStarView and set again by showStarView, onRoomInfo and onBeforeShow;
     * onKeyboardHidden restores the banner only while it is true.
     */
    boolean visible = true;

    /** Root view used to host popups. */
    private View rootView;
    private Context context;
    private RoomCallbacks.OnBackClickListener dismissListener;

    /**
     * Creates a new WeeklyGiftStarController.
     *
     * @param rootView        the root view of the room, used for popup hosting
     * @param context         the activity or fragment context
     * @param dismissListener callback invoked when the popup window is dismissed
     * @param allowShow       whether incoming room info updates the star view
     */
    public WeeklyGiftStarController(View rootView, Context context, RoomCallbacks.OnBackClickListener dismissListener, boolean allowShow) {
        this.rootView = rootView;
        this.context = context;
        this.dismissListener = dismissListener;
        // Full-screen mode is the inverse of allowShow as given here; a later setAllowShow call
        // does not change it.
        this.isFullScreen = !allowShow;
        starView = (WeeklyGiftStartView) rootView.findViewById(R.id.gift_star_view);
        setAllowShow(allowShow);
    }

    public WeeklyGiftStarController(View rootView, Context context, RoomCallbacks.OnBackClickListener dismissListener) {
        this(rootView, context, dismissListener, true);
    }

    /**
     * Sets whether incoming room info updates the star view.
     *
     * @param allowShow true to allow star view updates, false to suppress them
     */
    public void setAllowShow(boolean allowShow) {
        this.allowShow = allowShow;
    }

    /**
     * Hides the star banner when the keyboard is shown.
     *
     * @param keyboardHeight the height of the keyboard in pixels
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        if (starView != null) {
            starView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the star banner when the keyboard is hidden, but only if the
     * star view has content and the view is marked visible.
     */
    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        // The keyboard may have hidden a banner that has no star content or that hideStarView
        // asked to hide, so both flags are checked before showing it again.
        if (starView != null && starView.isStarVisible() && visible) {
            starView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the star view. If data has not yet arrived, queues the hide
     * as a {@link DelayedTask} to be executed once data is received;
     * otherwise hides immediately.
     */
    public void hideStarView() {
        visible = false;
        if (!hasData) {
            // A queued show is dropped, so only the latest request runs once data arrives.
            showTask = null;
            hideTask = new DelayedTask() {
                @Override
                public void run() {
                    if (starView != null) {
                        starView.setVisibility(View.GONE);
                    }
                }
            };
        } else {
            if (starView != null) {
                starView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the star view. If data has not yet arrived, queues the show
     * as a {@link DelayedTask} to be executed once data is received;
     * otherwise shows immediately (if star data is visible).
     */
    public void showStarView() {
        visible = true;
        if (!hasData) {
            // Whether there is star content is checked when the task runs, after updateGifts, and
            // not when the task is queued. A queued hide is dropped.
            hideTask = null;
            showTask = new DelayedTask() {
                @Override
                public void run() {
                    if (starView != null) {
                        if (starView.isStarVisible()) {
                            starView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        } else {
            if (starView != null) {
                if (starView.isStarVisible()) {
                    starView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Cleans up all star view and popup resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (null != starView) {
            starView.clearGifts();
        }
        if (null != giftDialog) {
            giftDialog.onHide();
            giftDialog = null;
        }
    }

    /**
     * Receives the room info bundle and, when allowed, updates the star view
     * and runs any queued show/hide tasks.
     *
     * @param bundle the full room info bundle
     */
    @Override
    public void onNewRoom(GiftBundle bundle) {
        roomInfo = bundle;
        // A new room info resets visible to true, even if hideStarView was called earlier; any
        // queued hideTask below still hides the view.
        visible = true;
        // When allowShow is false, hasData stays false and the queued tasks are kept, so later
        // show and hide calls keep being queued.
        if (allowShow) {
            hasData = true;
            if (starView != null) {
                starView.updateGifts(bundle.getGiftStarInfo(), bundle.gifts);
            }

            // At most one of the two tasks is queued, since each request drops the other kind.
            if (hideTask != null) {
                hideTask.run();
                hideTask = null;
            }
            if (showTask != null) {
                showTask.run();
                showTask = null;
            }
        }
    }

    /**
     * Resets the star view state before a new room is entered.
     * Clears the data flag, visibility flag and gift list, and releases the detail panel.
     */
    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Clearing hasData makes show and hide calls queue until the next room's info arrives.
        hasData = false;
        visible = true;
        if (starView != null) {
            starView.clearGifts();
        }
        // The panel is released but kept, so showGiftDetail reuses it and calls updateRoom for the
        // new room.
        if (null != giftDialog) {
            giftDialog.release();
        }
    }

    /**
     * Shows the gift detail popup panel (StarRankPanel) anchored
     * to the root view.
     */
    public void showGiftDetail() {
        // The panel is built once, using the roomInfo and isFullScreen values from the first call;
        // later calls only update its room id.
        if (null == giftDialog) {
            giftDialog = new StarRankPanel(context, roomInfo, isFullScreen);
            giftDialog.setCallback(new RoomCallbacks.OnBackClickListener() {

                @Override
                public void onBackClick() {
                    // Refers to whichever RoomPopper was created most recently, because every call
                    // to showGiftDetail creates a new one.
                    popupWindow.dismiss();
                }
            });
        }

        // roomInfo is set only by onRoomInfo, so this call needs room info to have arrived first.
        giftDialog.updateRoom(roomInfo.getRoomId());
        popupWindow = new RoomPopper(rootView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != dismissListener) {
                    dismissListener.onBackClick();
                }
            }
        });
        popupWindow.setContent(giftDialog);
        popupWindow.getPopupWindow().setAnimationStyle(R.style.AnimationRightFade);
        popupWindow.show();
    }

    /**
     * Dismisses the gift detail popup if one is currently showing.
     */
    public void dismissPopup() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

}
