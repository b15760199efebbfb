/*
 * Shows a GoldTaskPopup through the shared RoomPopper and resumes it when the room is shown again;
 * the other lifecycle hooks add nothing beyond the superclass.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.goldtask.GoldTaskPopup;

public class GoldTaskManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {
    private Context context;
    private RoomPopper popupHost;

    private static final String TAG = GoldTaskManager.class.getSimpleName();
    private GoldTaskPopup goldTask;

    public GoldTaskManager(Context context, RoomPopper popper) {
        this.context = context;
        this.popupHost = popper;
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);

    }

    @Override
    public void onShow() {
        // Resumes only when the host is showing and a popup already exists, so an onShow before
        // the first showGoldTask does nothing.
        if (popupHost != null && popupHost.isShowing() && goldTask != null) {
            goldTask.onResume();
        }
    }

    public void showGoldTask() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The popup is built once and reused; each call still sets it as content and
                // replaces the dismiss listener.
                if (goldTask == null) {
                    goldTask = new GoldTaskPopup(context);
                }
                popupHost.setContent(goldTask);
                popupHost.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Each dismiss calls release3 on the kept popup, and the next showGoldTask
                        // shows that same instance again without rebuilding it.
                        goldTask.release3();
                    }
                });
                popupHost.show();
            }
        });
    }

    @Override
    public void onBeforeShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    @Override
    public void onNewRoom(GiftBundle config) {

    }

    public void onHiddenChanged(boolean hidden) {

    }

    public void onVisibilityChanged(boolean visible) {

    }
}
