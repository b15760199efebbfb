/*
 * Keeps the member list for the current room and shows it in a popup anchored at the bottom of a
 * view. loadList submits a profile request for the room's user id. Its callback replaces the
 * shared items list under lock, notifies the listener and updates the popup's base time. A timer
 * posts a message every second, and the handler refreshes the popup's visible items while it is
 * showing. The popup is given the same items list, so every change to it goes through lock.
 * showPopup and loadList do nothing until onNewRoom has supplied roomInfo.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RoomActPopup;
import com.galmeto.meshow.room.sns.httpparser.MembersResult;
import com.galmeto.meshow.room.sns.request.UserProfileRequest;
import com.galmeto.meshow.room.struct.RoomMember;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PopupListManager extends BaseRoomPresenter implements
        RoomEventListener.VisibilityListener,
        RoomEventListener.ShowListener {
    Timer timer;
    private final int REFRESH_WHAT = 1;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * manager, so the refresh runs there and not on the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WHAT:
                    // The timer keeps firing while the popup is closed, and those ticks are simply
                    // skipped.
                    if (isPopupShowing()) {
                        synchronized (lock) {
                            popup.refreshVisibleItems();
                        }
                    }
                    break;
            }
        }
    };

    UserInfo2 selectedItem;

    public UserInfo2 getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(UserInfo2 selectedItem) {
        this.selectedItem = selectedItem;
    }

    Context context;
    RoomActPopup popup;
    GiftBundle roomInfo;
    View anchorView;
    private final Object lock;
    private ArrayList<RoomMember> items;
    private final RoomCallbacks.ActItemListener listener;

    public PopupListManager(Context context, View anchorView, RoomCallbacks.ActItemListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.lock = new Object();
        this.items = new ArrayList<>();
        this.listener = listener;
        // The timer starts with no delay and repeats every 1000 ms. Its task runs on the timer's
        // own thread, so it only posts a message, and onDestroy2 cancels it.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(REFRESH_WHAT);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (isPopupShowing()) {
            popup.dismiss();
        }
        // The null check lets onDestroy2 run more than once without touching a cancelled timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        this.roomInfo = roomInfo;
        // The list is cleared before the reload, so members from the previous room are not shown
        // while the request is pending.
        synchronized (lock) {
            if (items != null) {
                items.clear();
            }
        }
        loadList();
    }

    @Override
    public void onHide() {
        if (popup != null) {
            popup.onHide();
        }
    }

    @Override
    public void onShow() {
        if (popup != null) {
            popup.onShow();
        }
    }

    public void showPopup() {
        if (roomInfo != null) {

            // A popup is reused until it is dismissed, because the dismiss listener sets the field
            // back to null. A new popup receives the same items list reference.
            if (popup == null) {
                popup = new RoomActPopup(context, listener, items, isPageTypeOne());
                popup.initViews();
            }
            popup.setAnimationStyle(R.style.AnimationRightFade);
            popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            // Loading from here only starts with a listener.
            if (listener != null) {
                loadList();
                popup.showLoading();
            }
            // On dismissal the listener is notified and the popup is dropped, so the next
            // showPopup builds a fresh one.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onActClick();
                    }
                    popup = null;
                }
            });
        }
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }

    }

    @Override
    public void onShowChanged(UserInfo2 item) {
        // The new selection is stored before the reload starts.
        setSelectedItem(item);
        loadList();
    }

    /**
     * Every popup access goes through this check, since the field becomes null after a dismissal.
     */
    private boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    public void loadList() {
        if (roomInfo != null) {
            //load acts
            TaskRegistry.getInstance().
                    submit(
                            new UserProfileRequest(
                                    context,
                                    roomInfo.getUserId(),
                                    new ResultCallback<MembersResult>() {
                                        @Override
                                        public void onResult(MembersResult hr) throws Exception {
                                            synchronized (lock) {
                                                // The callback fills the existing list in place
                                                // rather than assigning a new one, so the popup's
                                                // reference to it sees the new members.
                                                items.clear();
                                                items.addAll(hr.members);
                                                if (listener != null) {
                                                    listener.onActItemsLoaded(hr.members, hr.total);
                                                }
                                                // Only a popup that is already showing gets hr.total
                                                // as its base time.
                                                if (isPopupShowing()) {
                                                    popup.setBaseTime(hr.total);
                                                }
                                            }
                                        }
                                    }));
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Before the presenter is shown again, any open popup is closed and dropped.
        if (isPopupShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // The list reloads only when the presenter becomes hidden, not when it becomes visible.
        if (hidden) {
            loadList();
        }
    }
}
