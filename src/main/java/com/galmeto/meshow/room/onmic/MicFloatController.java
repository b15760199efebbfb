/*
 * Drives a floating mic button and an idle request layout over a room, choosing which one shows
 * from a numeric state (0 idle, 1 requesting, 2 on mic) gated by the available and hidden flags.
 * Dragging the button moves it inside clamped bounds; on release it snaps to the nearer left or
 * right edge over 300 ms, and a release close to where the press started also counts as a click.
 * Each placement of the button is reported through listener.onMicButtonBoundsChanged. Mic events
 * update flags such as available, requestSent and suspended, and mic list updates move both views
 * through layoutAt. onBeforeNewRoom and onBeforeShow reset the state to -1 and hide both views.
 */
package com.galmeto.meshow.room.onmic;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

import java.util.ArrayList;

public class MicFloatController extends BaseRoomPresenter implements LifecycleDispatcher.LifecycleListener, RoomEventListener.MicListener, RoomEventListener.PageListener {

    /**
     * Set by onNewRoom. onShow re-shows the idle layout only when this bundle's type is 11.
     */
    private GiftBundle
            micInfo;
    /**
     * Set by onMicIndexChanged. onMicListUpdated acts only when
     * MicTemplateManager.isSpecialTemplateId accepts this value.
     */
    private int
            micMode;
    /**
     * Last list from onMicListUpdated. onResume4 and onPause4 replay it after flipping portrait so
     * the views are laid out again.
     */
    private ArrayList<Long>
            users;
    private final View
            micButton;
    private View
            idleLayout;
    private ImageView
            cancelButton;
    private TextView
            tipView;
    private final RoomView
            roomContext;
    private final RoomCallbacks.Callback
            listener;
    /**
     * Last state passed to applyState. -1 matches no case and hides both views. It is reset to -1
     * before a new room or show.
     */
    private int
            state = -1;
    private boolean
            micLocked = false;
    private int
            mode = 0;
    /**
     * pending and requestSent are one-shot flags. Together with micLocked they let state 2 show
     * the button, and applyState clears both once it has shown it.
     */
    private boolean
            pending = false;
    /**
     * Set by onMicToggled. While false, applyState hides everything whatever the state.
     */
    private boolean
            available = false;
    private boolean
            hidden = false;
    private boolean
            requestSent = false;
    /**
     * Largest distance in pixels between press and release raw points at which a dragged release
     * still counts as a click.
     */
    int
            threshold = 40;
    private View
            floatBottomLayout;

    public MicFloatController(View micButtonContainer, RoomView roomContext, RoomCallbacks.Callback listener) {
        micButton = micButtonContainer.findViewById(R.id.mic_btn);
        idleLayout = micButtonContainer.findViewById(R.id.mic_idle_layout);
        LifecycleDispatcher.addListener(this);
        cancelButton = micButtonContainer.findViewById(R.id.mic_requesting_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field, not the constructor parameter, so the callback used is the one
                // assigned further down in this constructor.
                if (MicFloatController.this.listener != null) {
                    MicFloatController.this.listener.cancelMicRequest();
                    StatRemark.insertPage("317","31701");
                }
            }
        });
        floatBottomLayout = micButtonContainer.findViewById(R.id.mic_float_bottom_layout);
        tipView = micButtonContainer.findViewById(R.id.mic_requesting_tip);

        micLocked = false;
        idleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is posted to run later and is skipped when the listener reports
                // requests as blocked.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !listener.isRequestBlocked()) {
                            listener.requestMic();
                            StatRemark.insertPage("300","30033");
                        }
                    }
                });
            }
        });

        this.roomContext = roomContext;
        this.listener = listener;

        // minTop (41dp) is the lowest top margin a drag may reach, and bottomInset keeps dragged
        // tops 50dp above the lower bound. Field initializers run before this body, so these
        // values are not overwritten.
        minTop = CommonUtil.dpToPx(41);
        bottomInset = CommonUtil.dpToPx(50);
        micButton.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state. dx and dy hold the finger's offset from the button margins at
            // press, and lastX stays -1 until a move places the button.
            int downX;
            int downY;
            int upX;
            int upY;
            int dx;
            int dy;
            int lastX = -1;
            int lastY;

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButton.getLayoutParams();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The grab offset keeps the finger on the same point of the button while
                        // dragging. Example: a press at rawX 500 with leftMargin 420 gives dx 80,
                        // and a move to 520 sets left to 440.
                        dx = x - params.leftMargin;
                        dy = y - params.topMargin;
                        downX = x;
                        downY = y;
                        lastX = -1;
                        if (!micButton.isSelected()) {
                            micButton.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        upY = y;
                        upX = x;
                        // A negative lastX is read as "no drag has placed the button in this
                        // gesture", and the release is handled as a plain tap.
                        if (lastX < 0) {
                            if (listener != null) {
                                listener.onMicButtonClick();
                            }
                            micButton.setSelected(false);
                            break;
                        } else {
                            // Animate to the nearest edge: left or right
                            if (lastX * 2 < AppConfig.screenWidth - params.width) {
                                animateTo(params, ValueAnimator.ofInt(lastX, 0));
                            } else {
                                animateTo(params, ValueAnimator.ofInt(lastX, AppConfig.screenWidth - params.width));
                            }
                            // The distance is measured over the whole gesture, not the drag path.
                            // Example: press (100,200), release (120,215) gives sqrt(400+225)=25,
                            // below 40, so a click is sent while the snap still runs.
                            if (Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY)) < threshold) {
                                if (listener != null) {
                                    listener.onMicButtonClick();
                                    StatRemark.insertPage("317","31702");
                                }
                            }
                        }
                        // Clears the pressed look set on ACTION_DOWN. A tap without a drag clears
                        // it in its own branch before reaching this point.
                        if (micButton.isSelected()) {
                            micButton.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Clamps in order: left to [0, screenWidth - width], then top to at least
                        // 0, then the lower bound, and minTop last, so minTop wins if the bounds
                        // conflict.
                        int left = x - dx;
                        int top = y - dy;
                        if (left < 0) {
                            left = 0;
                        }
                        if (top < 0) {
                            top = 0;
                        }
                        if (left > AppConfig.screenWidth - params.width) {
                            left = AppConfig.screenWidth - params.width;
                        }
                        // Example: fallbackWidth 1920, height 120, gridWidth 100 and bottomInset
                        // 150 cap top at 1550.
                        if (top > AppConfig.fallbackWidth - params.height - AppConfig.gridWidth - bottomInset) {
                            top = AppConfig.fallbackWidth - params.height - AppConfig.gridWidth - bottomInset;
                        }
                        if (top < minTop) {
                            top = minTop;
                        }
                        params.leftMargin = left;
                        // A non-negative lastX marks the gesture as a drag for ACTION_UP and is
                        // the start value of the snap animation.
                        lastX = left;
                        params.topMargin = top;
                        lastY = top;
                        micButton.setLayoutParams(params);
                        if (listener != null) {
                            listener.onMicButtonBoundsChanged(params.leftMargin, params.topMargin, params.width, params.height);
                        }
                        break;
                }
                // Every event is consumed, so the button gets the whole gesture sequence.
                return true;
            }

            // Animates only leftMargin, with topMargin kept. Bounds are reported on each frame and
            // once more when the animation ends.
            protected void animateTo(RelativeLayout.LayoutParams params, ValueAnimator animator) {
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onMicButtonBoundsChanged(params.leftMargin, params.topMargin, params.width, params.height);
                        }
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.leftMargin = (int) animation.getAnimatedValue();
                        micButton.setLayoutParams(params);
                        if (listener != null) {
                            listener.onMicButtonBoundsChanged(params.leftMargin, params.topMargin, params.width, params.height);
                        }
                    }
                });
                animator.start();
            }
        });
        // state is still -1 here, so this hides both views before they are placed.
        applyState(state);
        // Position the mic button at the bottom-right corner
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButton.getLayoutParams();
        // The button starts 9dp from the right edge and 150dp above fallbackWidth. The idle layout
        // starts 160dp above it.
        params.leftMargin = AppConfig.screenWidth - params.width - CommonUtil.dpToPx(9);
        params.topMargin = AppConfig.fallbackWidth - params.height - CommonUtil.dpToPx(150);
        micButton.setLayoutParams(params);
        // Position the idle layout at the bottom-right corner
        RelativeLayout.LayoutParams idleParams = (RelativeLayout.LayoutParams) idleLayout.getLayoutParams();
        idleParams.leftMargin = AppConfig.screenWidth - idleParams.width - CommonUtil.dpToPx(9);
        idleParams.topMargin = AppConfig.fallbackWidth - idleParams.height - CommonUtil.dpToPx(160);
        idleLayout.setLayoutParams(idleParams);
        // The bounds reported here are the idle layout's, not the button's.
        if (listener != null) {
            listener.onMicButtonBoundsChanged(idleParams.leftMargin, idleParams.topMargin, idleParams.width, idleParams.height);
        }
        hideAll();
    }

    /**
     * Drops this viewer's pending mic request, as the cancel button does.
     */
    public void cancelMic() {
        if (listener != null) {
            listener.cancelMicRequest();
        }
    }

    public void markPending() {
        pending = true;
    }

    public void setMicLocked(boolean locked) {
        micLocked = locked;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Ignored while suspended (set by onMicClosed, cleared by resume). For a non-host, both views
     * always end hidden.
     */
    public void refresh(boolean isHost, int state) {
        if (!suspended) {
            applyState(state);
            if (!isHost) {
                hideAll();
            }
        }

    }

    // 0: idle, 1: requesting, 2: on mic, anything else hides both views
    public void applyState(int mode) {
        // The state is stored before the visibility checks, so a later call such as onShow can use
        // it even if the views are hidden now.
        state = mode;
        if (!available || hidden) {
            hideAll();
            return;
        }

        switch (mode) {
            case 0:
                showIdle();
                break;
            case 1:
                showRequesting();
                break;
            case 2:
                // The button shows in state 2 only after one of these flags is set. Because
                // requestSent and pending are cleared, a repeat call with state 2 hides both views
                // unless micLocked is true.
                if (micLocked || requestSent || pending) {
                    showActive();
                    requestSent = false;
                    pending = false;
                } else {
                    hideAll();
                }
                break;
            default:
                hideAll();
                break;
        }
    }

    private void showIdle() {
        // The idle layout needs fewer than 3 users. userCount stays 0 until a special-template
        // list arrives.
        if (!hidden && available && userCount < 3) {
            micButton.setVisibility(View.INVISIBLE);
            idleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showRequesting() {
        idleLayout.setVisibility(View.INVISIBLE);
        micButton.setVisibility(View.VISIBLE);
        floatBottomLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
    }

    private void showActive() {
        idleLayout.setVisibility(View.INVISIBLE);
        micButton.setVisibility(View.VISIBLE);
        floatBottomLayout.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
    }

    private void hideAll() {
        idleLayout.setVisibility(View.INVISIBLE);
        micButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNewRoom(GiftBundle micInfo) {
        this.micInfo = micInfo;
        // layoutAt takes the right and bottom edges, so this repeats the default corner placement.
        layoutAt(AppConfig.screenWidth - CommonUtil.dpToPx(9), AppConfig.fallbackWidth - CommonUtil.dpToPx(150));
        applyState(state);
    }

    private boolean userBusy = false;
    private int minTop = 0;
    private int bottomInset = 0;

    public void setUserBusy(boolean userBusy) {
        this.userBusy = userBusy;
    }

    /**
     * x and y are the right and bottom edges, from which width and height are subtracted. Portrait
     * moves both views up by half widthOffset, otherwise down. Example: x 1053 and width 120 give
     * leftMargin 933. Only the button's bounds are reported.
     */
    private void layoutAt(int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButton.getLayoutParams();
        params.leftMargin = x - params.width;
        params.topMargin = y - params.height ;
        if (portrait) {
            params.topMargin -= (AppConfig.widthOffset / 2);
        } else {
            params.topMargin += (AppConfig.widthOffset / 2);
        }
        micButton.setLayoutParams(params);
        if (listener != null) {
            listener.onMicButtonBoundsChanged(params.leftMargin, params.topMargin, params.width, params.height);
        }
        RelativeLayout.LayoutParams idleParams = (RelativeLayout.LayoutParams) idleLayout.getLayoutParams();
        idleParams.leftMargin = x - idleParams.width;
        idleParams.topMargin = y - idleParams.height;
        if (portrait) {
            idleParams.topMargin -= (AppConfig.widthOffset / 2);
        } else {
            idleParams.topMargin += (AppConfig.widthOffset / 2);
        }
        idleLayout.setLayoutParams(idleParams);
    }

    @Override
    public void onResume4() {
        // Replays the stored list with owner 0 and no snapshot, so the layout is recomputed with
        // the new portrait value.
        portrait = true;
        if (users != null) {
            onMicListUpdated(0, users, null);
        }
    }

    @Override
    public void onPause4() {
        portrait = false;
        if (users != null) {
            onMicListUpdated(0, users, null);
        }
    }

    @Override
    public void onMicMessage(String info) {
        requestSent = true;
    }

    @Override
    public void onMicIndexChanged(int micMode) {
        this.micMode = micMode;
    }

    @Override
    public void onMicToggled(boolean available) {
        // The flag is stored at once, while visibility changes are posted. Turning the mic on
        // resets the state to idle (0).
        this.available = available;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (hidden) {
                    hideAll();
                } else {
                    if (available) {
                        state = 0;
                        applyState(state);
                    } else {
                        hideAll();
                    }
                }
            }
        });
    }

    private int userCount = 0;
    private boolean portrait = true;

    @Override
    public void onMicListUpdated(long ownerId, ArrayList<Long> newUsers, ArrayList<Long> snapshotUsers) {
        users = newUsers;
        // Acts only for a special template when the list lacks the id returned by AppSettings
        // bindingMarket(). userCount is refreshed from that list.
        if (MicTemplateManager.isSpecialTemplateId(micMode) && !users.contains(AppSettings.getInstance().bindingMarket())) {
            if (newUsers != null) {
                userCount = newUsers.size();
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // With 3 or more users the idle view is hidden. Otherwise the state is
                    // reapplied unless setUserBusy(true) was called.
                    if (newUsers.size() >= 3 && state == 0) {
                        hideAll();
                    } else if (!userBusy) {
                        applyState(state);
                    }
                    // With more than one user the views go 20dp above the region's y. On large
                    // screens in portrait, y is first raised by half widthOffset. One user
                    // restores the default place, and an empty list leaves the position unchanged.
                    if (newUsers.size() > 1) {
                        listener.queryMicRegion(new MicTemplateManager.RegionCallback() {
                            @Override
                            public void onRegion(MicTemplateManager.Region region) {
                                if (AppConfig.isLargeScreen()) {
                                    if (portrait) {
                                        region.y -= AppConfig.widthOffset / 2;
                                    }
                                }
                                layoutAt(AppConfig.screenWidth - CommonUtil.dpToPx(9), region.y - CommonUtil.dpToPx(20));
                            }
                        });
                    } else if (newUsers.size() == 1) {
                        layoutAt(AppConfig.screenWidth - CommonUtil.dpToPx(9), AppConfig.fallbackWidth - CommonUtil.dpToPx(150));
                    }
                }
            });
        }
    }

    @Override
    public void onMicRoleChanged(int newIndex) {
        // no-op
    }

    private boolean suspended = false;

    @Override
    public void onMicStateChanged(long seatKey, int seatIndex) {
        // no-op
    }

    public void resume() {
        suspended = false;
    }

    @Override
    public void onMicReset() {
        // no-op
    }

    @Override
    public void onMicClosed() {
        // suspended blocks refresh until resume(), but the posted reset to idle still runs through
        // applyState.
        suspended = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                state = 0;
                applyState(state);
            }
        });
    }

    @Override
    public void onMicTextReceived(String json) {
        // no-op
    }

    @Override
    public void onMicSeatChanged(long seatKey, int seatIndex) {
        // no-op
    }

    @Override
    public void onHide() {
        hidden = true;
        // hidden is set at once so any applyState hides everything, while hideAll itself is
        // posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideAll();
            }
        });
    }

    @Override
    public void onShow() {
        hidden = false;
        // Only restores the idle layout. Other states stay hidden until the next applyState.
        if (micInfo != null && micInfo.getType() == 11) {
            if (available && state == 0) {
                showIdle();
            }
        }
    }

    @Override
    public void onPageChanged(int newSize) {
        // no-op
    }

    @Override
    public void onPageShown() {
        // no-op
    }

    @Override
    public void onPageHidden() {
        // no-op
    }

    @Override
    public void onKeyboardShown(int bottomMargin) {
        super.onKeyboardShown(bottomMargin);
        // While the keyboard is up, the idle layout is hidden, and only when idle and available.
        if ((idleLayout != null || idleLayout.getVisibility() == View.VISIBLE) &&
                state == 0 && available) {
            idleLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        if ((idleLayout != null || idleLayout.getVisibility() != View.VISIBLE) &&
                state == 0 && available) {
            // showIdle checks hidden, available and userCount again before showing anything.
            showIdle();
        }
    }

    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        // state -1 keeps both views hidden, even through onNewRoom's applyState, until a real
        // state arrives.
        hideAll();
        state = -1;
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        hideAll();
        state = -1;
    }
}
