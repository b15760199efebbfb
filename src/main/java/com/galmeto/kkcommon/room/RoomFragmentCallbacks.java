package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.widget.RelativeLayout;

public interface RoomFragmentCallbacks {
    void onCreateView();

    void onPause2();

    void onResume2();

    void onShow();

    void onHide();

    void onEnterRoom();

    void onLeaveRoom();

    void onDestroyView2();

    void onRoomReleased();

    RelativeLayout.LayoutParams adjustLayoutParams(RelativeLayout.LayoutParams lp);

    void onMessageReceived(int respCode, String label);

    void onRoomInfoChanged(int lastRoomState, boolean manageOff, long lastManagerId, int lastRoomType);

    void onOtherRoomChanged(long roomId, int roomStatus, int stopPlayFlag);

    void onStart2();

    void onStop2();

    void setPageIndex(int pageIndex);

    void onAttach();

    void onRoomDetached();

    void onResumeState();

    boolean canHandleBack(boolean requestStart);

    void setPanelOpen(boolean start);

    void onRoomSwitched(long uid);

    void onRoomInfoInited();

    void onIntentReceived(Intent intent, boolean changed);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
