/*
 * Wraps one ImDetailView for a peer as popup content. The constructors build the view, attach an
 * optional close listener and enable live mode. createView hands the stored content listener to
 * the view and returns its root, so setContentListener must come first. Most other methods forward
 * to the view; some check it for null and some do not. release posts requestLiveStatus, which
 * destroys the view, 100ms later. destroy tears the view down at once after detaching the content
 * listener.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.app.common.view.BaseIMSettingPanel;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.frame.model.IMBillModel;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ImPopup implements PopupContent {
    public static final String TAG = ImPopup.class.getSimpleName();

    protected ImDetailView detailView;
    protected String peerId;

    protected BaseCallback contentView;
    private Context context;

    public void setKeyboardVisible(boolean visible) {

        if (detailView != null) {
            // The flag goes to the view's live setting, not directly to the keyboard.
            detailView.setLiveEnabled(visible);
        }
    }

    public void setBill(IMBillModel bill) {
        if (detailView != null) {
            detailView.sendBill(bill);
        }
    }

    public ImPopup(String peerId, Context context, ImDetailView.CloseListener listener) {

        this.peerId = peerId;
        this.context = context;
        detailView = new ImDetailView(context, peerId);
        detailView.setCloseListener(listener);
        detailView.setLiveEnabled(true);
    }

    public ImPopup(String peerId, Context context) {

        this.peerId = peerId;
        this.context = context;
        detailView = new ImDetailView(context, peerId);
        detailView.setLiveEnabled(true);
    }

    public void hideKeyboard() {
        detailView.hideKeyboard();
    }


    @Override
    public View createView() {
        // Takes whatever content listener is set at this moment; setting one later does not reach
        // the view.
        detailView.setListener(contentView);
        return detailView.getRootView();
    }

    public void pauseView() {
        // Pausing drops the loaded messages from the view.
        detailView.clearMessages();
    }

    public void setRightButtonListener(ImDetailView.RightButtonListener rightButtonListener) {
        detailView.setRightButtonListener(rightButtonListener);
    }

    public void setFocusable(boolean focusable) {
        detailView.showSystemTip(focusable);
    }

    public void setContentListener(BaseCallback listener) {
        this.contentView = listener;
    }

    private BaseIMSettingPanel.SettingListener popupListener;

    public void setPopupListener(BaseIMSettingPanel.SettingListener popupListener) {
        this.popupListener = popupListener;
    }

    public void releaseView() {
        // Releasing the view marks the conversation read.
        detailView.markRead();
    }

    /**
     * Tears the view down at once, without telling the content listener (the owner is the one
     * ending it).
     */
    public void destroy() {
        detailView.setListener(null);
        detailView.onDestroy();
    }

    @Override
    public void release() {

        // A Handler made without a Looper binds to the calling thread's looper, so release has to
        // be called on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                detailView.requestLiveStatus();
            }
        }, 100);
    }

    @Override
    public int getWidth() {
        // Width 0 here; the default width is MATCH_PARENT.
        return 0;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return null;
    }

    @Override
    public boolean isFocusable() {
        // The popup is not focusable.
        return false;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {

        int h = 0;
        if(CommonUtil.hasSmartBar()){
            h = AppConfig.gridWidth;
        }

        // Example: fallbackWidth 1920 and density 3 leave 1920 minus 480 = 1440, and gridWidth is
        // also subtracted on devices with a smart bar.
        return AppConfig.fallbackWidth - (int) (160.0f * AppConfig.density)-h;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void handleActivityResult(long requestCode, int resultCode, Intent data) {
        if (detailView != null) {
            // Forwards results such as the one from the settings activity the view opened with
            // request code 11.
            detailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setViewMode(BaseImDetailView.DetailMode mode) {
        detailView.setViewMode(mode);
    }

    public void onKeyboardChanged(boolean shown, int height) {
        if (detailView != null) {
            // Passes keyboard show/hide and height straight to the view's per-mode layout logic.
            detailView.onPanelStateChanged(shown, height);
        }
    }

    public void appendMessage(GiftBundle gift) {
        if (detailView != null) {
            detailView.onRoomInfoChanged(gift);
        }
    }

    public void hideRightButton() {
        // Hides the title bar's right button.
        detailView.initLiveEntry();
    }
}
