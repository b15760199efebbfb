/*
 * Loading overlay for switching VR rooms that relays loading events to a slip callback and moves
 * to the next room when a slip finishes. It extends LoadingOverlay, handling some message codes
 * itself and passing the rest to the base class, and as a slip listener it either reports no next
 * room or opens the chosen one.
 */
package com.galmeto.game.room.vr;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.game.room.GameRoomFragment;
import com.galmeto.game.room.LoadingOverlay;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 切换直播间时显示的背景View
 */

public class VRRoomHolder extends LoadingOverlay implements VRSlipView.SlipListener {

    private String TAG=getClass().getSimpleName();
    private VRHoriFragment.SlipCallback listener;
    private RoomNode room;
    private View stubView;

    public VRRoomHolder(GameRoomFragment fragment, View rootView, ViewStub backStub, VRHoriFragment.SlipCallback slipListener, View stubView) {
        super(fragment, rootView, backStub);
        this.listener=slipListener;
        this.stubView = stubView;
    }

    @Override
    protected void handleLoadingMessage(Message msg) {
        boolean handled=true;
        switch (msg.what){

            case 20:
                // Progress is forwarded only within 1 to 100; at 100 or more the overlay's root
                // view is hidden.
                if(listener!=null&&loadingPercent>0&&loadingPercent<=100) {
                    listener.onLoadingProgress(loadingPercent);
                }

                if(loadingPercent>=100){
                    rootView.setVisibility(View.GONE);
                }
                break;
            // Codes 16 and 17 are swallowed here so the base class never sees them.
            case 16:
            case 17:

                break;
            case 19:
            case 21:
                listener.onPrepare();
                break;
            case 22:
                if (stubView != null) {
                    stubView.setVisibility(View.GONE);
                }
                break;

            default:
                handled=false;
                break;

        }

        if(!handled){
            super.handleLoadingMessage(msg);
        }
    }

    @Override
    protected int getLoadingBackground() {
        return 0;
    }

    @Override
    public void onSlipResult(RoomNode room, Bitmap targetBg) {
            // A null room means no next room was found; otherwise the callback hears the new id
            // and source before the room is entered with its user, room, source and stream type.
            if(room==null){
                listener.onNoNextRoom();
                return;
            }
        listener.onShowNext(room.roomId, room.roomSource);
        this.room=room;
        CommonUtil.enterRoomById(context, room.userId, room.roomId, room.roomSource, room.streamType);
    }


}
