/*
 * Hosts a RoomPopNinetyPercent layout in a PopupController attached to the R.id.room_root view.
 * setText3 passes a URL into the layout, and showPopup shows it at the bottom. Closing from inside
 * the layout dismisses the window, and dismissing pauses the layout. Unlike a callback-based
 * controller, no outside listener is told about showing or hiding. onDestroy2 sets both
 * popupWindow and popLayout to null, and each method that uses them checks for null.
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
import com.galmeto.meshow.room.poplayout.RoomPopNinetyPercent;

/**
 * Manages a popup layout shown at the bottom of the room content.
 * <p>
 * Toggled via {@link #showPopup()}.
 */
public class SimplePopupController extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {

    private View rootView;
    private RoomPopper popupWindow;
    private RoomPopNinetyPercent popLayout;
    private Context context;

    public SimplePopupController(View rootView, Context context, long roomId) {
        this.rootView = rootView;
        this.context = context;
        popupWindow = new PopupController(this.rootView.findViewById(R.id.room_root));
        // popupWindow is read when the close fires, so after onDestroy2 a close does nothing.
        popLayout = new RoomPopNinetyPercent(context, roomId, new H5WebPage.CloseListener() {
            @Override
            public void onClose() {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void setText3(String text) {
        if (null != popLayout) {
            popLayout.setUrl(text);
        }
    }

    public void showPopup() {
        if (popupWindow != null && null != popLayout) {
            popupWindow.setContent(popLayout);
            // A new listener replaces the old one on each showPopup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (null != popLayout) {
                        // The layout is paused on dismiss and resumed only by onShow.
                        popLayout.onPause();
                    }
                }
            });
            popupWindow.showWithGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onDestroy2() {
        // Base cleanup runs first. The window is then dismissed while popLayout is still set, so a
        // dismiss listener that runs during dismiss can still pause it.
        super.onDestroy2();
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popLayout = null;
    }

    @Override
    public void onShow() {
        if (null != popLayout) {
            // This runs even while the popup is closed, and it is skipped once destroy has cleared
            // popLayout.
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
