package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.RoomBannerWebManager;

/**
 * Manages the room banner web view in the vertical room.
 * <p>
 * The banner is hidden while the keyboard is shown or the controller is paused.
 */
public class RoomBannerController extends BaseRoomPresenter implements RoomEventListener.VisibilityListener, RoomEventListener.HostListener {

    /** WebView-based banner manager; may be null. */
    private RoomBannerWebManager bannerWeb;
    private long roomId;
    /** Cached show state: true if the room mode allows the banner. */
    private boolean showEnabled;
    /** True if the soft keyboard is currently shown (banner should hide). */
    private boolean isHidden;
    /** True if the banner is paused. */
    private boolean isPaused;
    /** Callback for banner events; may be null. */
    private RoomCallbacks.MarkerCallback bannerListener;
    /** Task posted on resume and removed on pause and destroy. */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshBanner();
        }
    };

    public void setModel(int adstatus) {
        if (this.bannerWeb != null) {
            this.bannerWeb.setAutoPlayPaused(adstatus);
        }
    }

    /**
     * Sets whether the banner may be loaded when room info arrives.
     *
     * @param show true to enable the banner, false to disable
     */
    public void setShowEnabled(boolean show) {
        showEnabled = show;
    }

    /**
     * Cleans up the banner WebView and listener references on destroy.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (null != bannerWeb) {
            bannerWeb.release();
            bannerWeb = null;
        }
        if (null != bannerListener) {
            bannerListener = null;
        }
        if (mainHandler != null) {
            // Removing refreshTask on destroy prevents it from running after bannerWeb has been
            // released.
            mainHandler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Reloads the banner WebView on the main thread.
     */
    public void refreshBanner() {
        if (bannerWeb != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (bannerWeb != null) {
                        bannerWeb.reload();
                    }
                }
            });
        }
    }

    /**
     * Immediately sets the banner visibility without delay.
     *
     * @param visible true to show the banner, false to hide it
     */
    public void setBannerVisible(boolean visible) {
        if (bannerWeb != null) {
            if (visible) {
                bannerWeb.showContainer();
            } else {
                bannerWeb.hideContainer();
            }
        }
    }

    /**
     * Called when full room info is received from the server.
     * Updates the banner cache flag, resets the banner and loads it when allowed.
     *
     * @param bundle the full room info bundle from the server
     */
    @Override
    public void onNewRoom(GiftBundle bundle) {
        if (!isHidden()) {
            if (bundle != null) {
                roomId = bundle.getRoomId();
                int kind = bundle.getRoomMode();
                // The banner is disabled for room modes 19, 12 and 20 and for the modes
                // isKindEight accepts; every other mode enables it.
                setShowEnabled(kind != 19
                        && kind != 12
                        && !RoomConstants.RoomModes.isKindEight(kind)
                        && kind != 20);
            }
            if (bannerWeb != null) {
                // The banner is always reset first, so a room without the banner flag does not
                // keep the previous room's banner.
                bannerWeb.reset();
            }
            // showEnabled is the cached value when bundle is null, but then the banner does not
            // load anyway.
            if (bannerWeb != null && bundle != null && bundle.getBannerFlag() == 1 && showEnabled) {
                // roomId is the value set just above from this bundle.
                bannerWeb.loadBanners(roomId, bundle.userId2);
            }
        }
    }

    /**
     * Hides the banner on the main thread.
     */
    public void hideBanner() {
        if (bannerWeb != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // bannerWeb is read again when the task runs and is checked for null
                    // there, so a destroy that runs in between does not break it.
                    if (bannerWeb != null) {
                        bannerWeb.hideContainer();
                    }
                }
            });
        }
    }

    /**
     * Shows the banner on the main thread unless the banner is paused.
     */
    public void showBanner() {
        // isPaused is checked when the call is made, not when the posted task runs.
        if (!isPaused && bannerWeb != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (bannerWeb != null) {
                        bannerWeb.showContainer();
                    }
                }
            });
        }
    }

    /**
     * Clears the keyboard-shown flag.
     */
    public void onKeyboardReset() {
        isHidden = false;
    }

    /**
     * Not used by the banner.
     *
     * @param roomId the room ID
     */
    @Override
    public void onHostIdChanged(long roomId) {
    }

    /**
     * Resets the banner state before showing a new room.
     */
    @Override
    public void onBeforeShow() {
        if (bannerWeb != null) {
            bannerWeb.reset();
        }
    }

    /**
     * Called when the soft keyboard is dismissed.
     * Shows the banner if it is not paused.
     */
    @Override
    public void onKeyboardHidden() {
        isHidden = false;
        // The banner stays hidden if it was paused while the keyboard was up.
        if (bannerWeb != null && !isPaused) {
            bannerWeb.showContainer();
        }
    }

    /**
     * Called when the soft keyboard is shown. Hides the banner
     * so it does not overlap the keyboard.
     *
     * @param keyboardHeight the height of the keyboard in pixels
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        isHidden = true;
        if (bannerWeb != null) {
            bannerWeb.hideContainer();
        }
    }

    /**
     * Stores the paused state and hides or shows the banner accordingly.
     *
     * @param isPaused true to pause and hide the banner, false to show it again
     */
    @Override
    public void setGameDisabled(boolean isPaused) {
        this.isPaused = isPaused;
        if (bannerWeb != null) {
            if (isPaused) {
                bannerWeb.hideContainer();
            } else {
                bannerWeb.showContainer();
            }
        }
    }

    /**
     * Posts the refresh task after a short delay.
     */
    @Override
    public void onShow() {
        if (mainHandler != null) {
            // The 300 ms delay gives onHide a chance to cancel the refresh if the pause comes
            // soon after the resume.
            mainHandler.postDelayed(refreshTask, 300L);
        }
    }

    /**
     * Removes the pending refresh task and hides the banner unless the
     * keyboard has already hidden it.
     */
    @Override
    public void onHide() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(refreshTask);
        }
        // If the keyboard already hid the banner, it is not hidden a second time.
        if (bannerWeb != null && !isHidden) {
            bannerWeb.hideContainer();
        }
    }
}
