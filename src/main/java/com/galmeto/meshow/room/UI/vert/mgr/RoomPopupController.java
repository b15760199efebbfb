/*
 * Wraps a RoomPopRightFade layout in a PopupController attached to the R.id.room_root view.
 * setText2 passes a URL into the layout and setHint passes a title, and showPopup places the
 * layout in the window at the bottom. Closing from inside the layout dismisses the window, which
 * runs the dismiss listener set in showPopup. onDestroy2 sets popupWindow and popLayout to null,
 * and each method that uses them checks for null first, so calls after destroy do nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.H5WebPage;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.room.poplayout.RoomPopRightFade;

/**
 * Manages a popup layout shown at the bottom of the room content and
 * notifies a callback when it is shown and dismissed.
 */
public class RoomPopupController extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {

    private View rootView;
    private RoomPopper popupWindow;
    private RoomPopRightFade popLayout;
    private Context context;
    private RoomCallbacks.PopupCallback listener;

    public RoomPopupController(View rootView, Context context, long roomId, RoomCallbacks.PopupCallback listener) {
        this.rootView = rootView;
        this.listener = listener;
        this.context = context;
        // rootView must not be null, since findViewById is called on it here.
        popupWindow = new PopupController(this.rootView.findViewById(R.id.room_root));
        // popupWindow is read when the close fires, not when the listener is built, so a close
        // after onDestroy2 finds null and does nothing.
        popLayout = new RoomPopRightFade(context, roomId, new H5WebPage.CloseListener() {
            @Override
            public void onClose() {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void setText2(String text) {
        if (null != popLayout) {
            popLayout.setUrl(text);
        }
    }

    public void setHint(String text) {
        if (null != popLayout) {
            popLayout.setTitle(text);
        }
    }

    public void showPopup() {
        if (popupWindow != null && null != popLayout) {
            popupWindow.setContent(popLayout);
            // showPopup sets a new dismiss listener each time it runs, so only one listener is
            // active and it always sees the current popLayout.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (null != popLayout) {
                        // The layout is paused on dismiss and resumed only by onShow.
                        popLayout.onPause();
                    }
                    if (null != listener) {
                        listener.onHide();
                    }
                }
            });
            // The callback's onShow is sent right after the show request and does not wait for a
            // dismiss.
            popupWindow.showWithGravity(Gravity.BOTTOM);
            if (null != listener) {
                listener.onShow();
            }
        }
    }

    @Override
    public void onDestroy2() {
        // The window is dismissed before popLayout is cleared. If the dismiss listener runs during
        // dismiss, it can still pause the layout and report onHide.
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popLayout = null;
        super.onDestroy2();
    }

    @Override
    public void onShow() {
        if (null != popLayout) {
            // The layout is resumed whenever the room becomes visible, whether or not the popup is
            // open.
            popLayout.resume();
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
    }
}
