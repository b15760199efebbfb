/*
 * Shows one HonorPopup at the centre of anchorView for the current room and reports its dismissal
 * through dismissCallback. onNewRoom stores the room info that the next newly built popup uses.
 * The dismiss listener clears popupWindow, so the next showPopup builds a fresh popup with
 * whatever room info is current then.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.HonorPopup;

public class PopupManager extends BaseRoomPresenter {

    private final Context context;
    private final View anchorView;
    private HonorPopup popupWindow;
    private RoomCallbacks.DismissCallback dismissCallback;


    /**
     * Stays null until onNewRoom runs, and is passed unchanged to HonorPopup.
     */
    private GiftBundle roomInfo;

    public PopupManager(Context context, View anchorView,RoomCallbacks.DismissCallback dismissCallback){
        this.context = context;
        this.anchorView = anchorView;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onNewRoom(GiftBundle info){
        this.roomInfo = info;
    }

    /**
     * An existing popup is reused with the room info it was built with. A newer onNewRoom takes
     * effect only after it has been dismissed.
     */
    public void showPopup(){
        if(popupWindow == null)
            popupWindow = new HonorPopup(context,roomInfo);
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER,0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field is what makes the next showPopup rebuild, and it lets
                // dismissPopup become a no-op afterwards.
                popupWindow = null;
                if(dismissCallback != null){
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    /**
     * Dismissal goes through the listener set in showPopup, so dismissCallback also fires for a
     * programmatic dismiss.
     */
    public void dismissPopup(){
        if(popupWindow != null)
            popupWindow.dismiss();
    }
}
