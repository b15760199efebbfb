/*
 * Holds one sized H5 popup for the room owner and shows it through a popup controller attached to
 * the room's root view, aligned to the top right. The popup's own close button dismisses the
 * controller, each dismissal pauses the popup, and showing the room again resumes it.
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
import com.galmeto.meshow.room.poplayout.SizedPopup;

public class PopupLayoutManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {


    private View rootView;
    private Context context;
    private SizedPopup popupView;
    private RoomPopper popupController;

    public PopupLayoutManager(View rootView, Context context, long ownerId) {
        this.rootView = rootView;
        this.context = context;
        // The root view must contain room_root when this is constructed, since the controller is
        // attached to it.
        this.popupController = new PopupController(this.rootView.findViewById(R.id.room_root));
        this.popupView = new SizedPopup(context, ownerId, new H5WebPage.CloseListener() {
            @Override
            public void onClose() {
                if (popupController != null)
                    popupController.dismiss();
            }
        });
    }

    public void showPopup() {
        if (popupController != null && popupView != null) {
            popupController.setContent(popupView);
            // The dismiss listener is set again on every call, replacing the one set before, and
            // pauses the page each time the popup closes.
            popupController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (popupView != null)
                        popupView.onPause();
                }
            });
            popupController.showAlignedTop(Gravity.RIGHT);
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    /**
     * Resumes the popup page when the room is shown again, while onHide does nothing.
     */
    @Override
    public void onShow() {
        if (popupView != null)
            popupView.resume();
    }

    @Override
    public void onHide() {

    }
}
