package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.widget.RelativeLayout;

public interface RoomFragmentCallbacks {
    void onPause2();

    void onResume2();

    void onShow();

    void onHide();

    void onEnterRoom();

    void onLeaveRoom();

    void onDestroyView2();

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

    /** The room data should be loaded again. */
    void onDataRefresh();

    /** The player left the stream of the room it played. */
    void onVideoStop();

    /** The player started preparing a stream. */
    void onVideoPrepareStart();

    /** Buffering progress of the stream, in percent. */
    void onPlayerProgress(int progress);
}
