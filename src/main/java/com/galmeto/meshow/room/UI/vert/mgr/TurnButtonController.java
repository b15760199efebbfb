package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.activity.BaseActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * Manages the turn (orientation switch) button visibility.
 * <p>
 * The turn button is shown only for certain room modes when the size ratio
 * is closer to 9:16 than to 3:4. It is hidden while the keyboard is shown.
 */
public class TurnButtonController extends BaseRoomPresenter implements BaseActivity.KeyboardListener, RoomEventListener.VisibilityListener {

    /** The turn button view (null if the room layout does not include it). */
    private View turnButton;

    /** Guard field: true if the turn button exists in the layout. */
    private boolean hasButton;

    /**
     * True when {@link #onKeyboardChange} determined the button should be visible
     * due to the size ratio and room mode.
     */
    private boolean shownByRatio;

    /**
     * Cached keyboard-shown state. When true, onKeyboardShown has fired and
     * showing the button is suppressed.
     */
    private boolean suppressed;

    /** True after {@link #hideTurnButton} until {@link #showTurnButton} is called. */
    private boolean hiddenExplicitly;

    /** The kind of the current room mode. */
    private int kind;
    /** The sub-style of the current room mode. */
    private int roomStyle;

    public TurnButtonController(View rootView, int kind, int roomStyle, RoomCallbacks.TurnListener listener) {
        turnButton = rootView.findViewById(R.id.btn_turn);
        this.kind = kind;
        this.roomStyle = roomStyle;
        hasButton = (turnButton != null);
        if (isTurnButtonAvailable()) {
            turnButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onTurnClick();
                    }
                }
            });
            turnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Guard method: returns true only when the turn button view exists in the layout.
     *
     * @return true if the turn button is available to the controller
     */
    private boolean isTurnButtonAvailable() {
        return hasButton;
    }

    /**
     * Decides whether the turn button should be visible based on the size ratio
     * and room style. When the ratio is closer to 9:16 and the room style qualifies,
     * the button is shown and positioned relative to the given height.
     *
     * @param w    the width
     * @param h    the height
     */
    @Override
    public void onKeyboardChange(int w, int h) {
        super.onKeyboardChange(w, h);
        if (isTurnButtonAvailable()) {
            float ratio = (float) h / (float) w;
            // Picks whichever of 3:4 (0.75) or 9:16 (0.5625) is closer to h/w. For example, w=1080
            // and h=608 gives about 0.563, which is closer to 0.5625.
            float mainRatio = Math.abs(0.75F - ratio) < Math.abs(0.5625F - ratio) ?
                    0.75F : 0.5625F;
            boolean isShortMain = (mainRatio == 0.5625F);
            // The button is shown only for a short main area and only in these room styles; style
            // 9 also needs kind 1.
            if (isShortMain &&
                    (roomStyle == 1
                    || (roomStyle == 9 && kind == 1)
                    || roomStyle == 2
                    || roomStyle == 7
                    || RoomConstants.RoomModes.isKindEight(roomStyle))) {
                turnButton.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) turnButton.getLayoutParams();
                // The top margin grows with h. For example, with h=600 px the margin is 600 px
                // plus dp(83) minus dp(39).
                layoutParams.topMargin = CommonUtil.dpToPx(83.0F) + h - CommonUtil.dpToPx(34.0F) - CommonUtil.dpToPx(5.0F);
                turnButton.setLayoutParams(layoutParams);
                // shownByRatio is what the show, hide and keyboard handlers check before they
                // change visibility.
                shownByRatio = true;
            } else {
                shownByRatio = false;
                turnButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the turn button if it was shown by the ratio check.
     */
    public void hideTurnButton() {
        hiddenExplicitly = true;
        if (isTurnButtonAvailable() && shownByRatio) {
            turnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the turn button if the ratio check allows it and the keyboard is not shown.
     */
    public void showTurnButton() {
        // While the keyboard is up, suppressed blocks showing the button; onKeyboardHidden
        // restores it later.
        hiddenExplicitly = false;
        if (isTurnButtonAvailable() && shownByRatio && !suppressed) {
            turnButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reacts to keyboard appearance by hiding the turn button if it is currently visible.
     *
     * @param height the height of the keyboard in pixels
     */
    @Override
    public void onKeyboardShown(int height) {
        suppressed = true;
        // isShown is false when any ancestor is hidden, so in that case the button is left
        // unchanged.
        if (isTurnButtonAvailable() && shownByRatio && turnButton.isShown()) {
            turnButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardHidden() {
        suppressed = false;
        // Restore visibility only if the ratio-based logic says the button should be shown
        if (isTurnButtonAvailable() && shownByRatio && !hiddenExplicitly && !turnButton.isShown()) {
            turnButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (isTurnButtonAvailable()) {}
    }

    /**
     * Called when full room info is received. Nothing is done with the data here
     * because the visibility logic in {@link #onKeyboardChange} does not use it.
     *
     * @param bundle the full room info bundle
     */
    @Override
    public void onNewRoom(GiftBundle bundle) {
        if (isTurnButtonAvailable()) {}
    }

    @Override
    public void onHide() {
        if (isTurnButtonAvailable()) {}
    }

    @Override
    public void onShow() {
        if (isTurnButtonAvailable()) {}
    }

    public void onModeChanged(int mode) {}
}
