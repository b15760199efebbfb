/*
 * Base for room page fragments, generic over the controller type T that the constructor creates
 * and the hosting room activity type K. It reads room state through the host activity and starts a
 * gift load when the gift list is empty. When room info changes, it posts to its handler to either
 * refresh or update the page; when the room type changed, it also resends three requests through
 * the controller. Tasks queued with addViewCreatedCallback wait until notifyViewCreated runs each
 * once, in order. Most RoomFragmentCallbacks methods here are empty hooks for subclasses.
 */
package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseRoomFragment<T extends RoomEventListener, K extends CommonRoom> extends Fragment implements RoomFragmentCallbacks {
    private static final String TAG = BaseRoomFragment.class.getSimpleName();
    /**
     * Tasks waiting for the view; notifyViewCreated runs and removes them in insertion order.
     * addViewCreatedCallback always queues, even after the view is ready, so a task added later
     * waits for the next notifyViewCreated call.
     */
    List<DelayedTask> pendingCallbacks = new ArrayList<DelayedTask>();
    /**
     * Set true only by notifyViewCreated and reset to false in onActivityCreated, so a re-created
     * activity reads false until notifyViewCreated runs again.
     */
    protected boolean viewCreated = false;
    /**
     * Assigned by the subclass's createRoomController during this constructor, before any
     * lifecycle call. Because a superclass constructor runs before subclass field initializers,
     * that override must not rely on the subclass's own fields.
     */
    public T roomController;
    /**
     * Gates the gift requests in onRoomInfoInited and onRoomInfoChanged, and is what canShowPopup
     * returns.
     */
    protected boolean roomInfoInited;
    /**
     * While null, onMessageReceived shows nothing; it has to be assigned from outside this class.
     */
    public RoomPopper popupHelper;
    public abstract int getRoomMode();

    public abstract T createRoomController();

    public abstract SocketListener2 createRoomPresenter();

    protected abstract void onRoomRefresh();

    protected abstract void onRoomUpdate();

    public T getRoomController() {
        return roomController;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * onRoomInfoChanged posts its work here.
     */
    private Handler mainHandler = new Handler();

    public BaseRoomFragment() {
        roomController = createRoomController();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = false;
        loadGiftsIfEmpty();
    }

    protected void loadGiftsIfEmpty() {
        HashMap<Integer, Gift> giftsById = GiftManager.getInstance().getGiftsById();
        // A gift load starts only when GiftManager's map is null or empty; a non-empty map is left
        // as it is.
        if (null == giftsById || giftsById.size() == 0)
            CommonUtil.loadGiftInfoAsync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The room activity that hosts this fragment. */
    @SuppressWarnings("unchecked")
    public K getRoom() {
        return (K) getActivity();
    }

    public int getMaskedType(int originalType) {
        return getRoomMode() & 0x3;
    }

    public void setRoomInfoInited(boolean roomInfoInited) {
        this.roomInfoInited = roomInfoInited;
    }

    public int getRoomType() {
        // Gives 0 when there is no host activity; the getters below call the host directly with no
        // such fallback.
        return getRoom() != null ? getRoom().getRoomType() : 0;
    }

    public int getRoomState() {
        return getRoom().getRoomState();
    }

    public long getRoomId() {
        return getRoom().getRoomId();
    }

    public GiftBundle getRoomInfo2() {
        return getRoom().getRoomInfo();
    }

    public String getStringRes(int id) {
        return ResUtil.getStringById(id);
    }

    public String getFormattedString(int id, Object... placeHolders) {
        return ResUtil.getFormattedString(id, placeHolders);
    }

    protected int getTopMarginOffset() {
        return 0;
    }

    public void onKeyboardHide(int keyboardHeight, int visibleHeight) {
        if (getSurfaceView() != null) {
            DebugLog.info("hsw", "onkeyboardhide +surfaceView height" + getSurfaceView().getHeight() + ",visibleH=" + visibleHeight);
        }
    }

    @Override
    public void onRoomInfoInited() {
        if (roomInfoInited) {
            DebugLog.info(TAG, TAG + "on room info inted get gift data");
            loadRoomGifts();
        }
    }

    @Override
    public void onRoomInfoChanged(int lastRoomState, boolean manageOn, long lastManagerId, int lastRoomType) {
        // The work is posted rather than run inline, so it runs on the handler's thread after the
        // caller returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A previous state of 0 while the room is not refreshing leads to a full refresh.
                // Any other case updates the page and, once room info is inited, reloads gifts
                // only if the type changed, e.g. from 1 to 14.
                if (lastRoomState == 0 && !getRoom().isRefreshing()) {
                    onRoomRefresh();
                } else {
                    onRoomUpdate();
                    if (roomInfoInited && getRoomType() != lastRoomType) {
                        loadRoomGifts();
                    }
                }
            }
        });
    }

    /**
     * Sends the three MessageJson requests in this order through the controller's onTitleChanged.
     */
    public void loadRoomGifts() {
        getRoomController().onTitleChanged(MessageJson.requestVersion());
        getRoomController().onTitleChanged(MessageJson.requestIconConfig());
        getRoomController().onTitleChanged(MessageJson.requestSessionInfo());
    }

    public boolean canShowPopup() {
        return roomInfoInited;
    }

    @Override
    public void onMessageReceived(int respStatus, String toastTag) {
        // Nothing happens without a popup helper or room info, or while a SharePopup is already
        // showing. Otherwise a SharePopup is built and its close button dismisses the helper,
        // while its back and screen buttons call the two action hooks. The popup is then shown
        // aligned to the top with bottom gravity, and onGiftPopupShown runs.
        if (popupHelper != null && getRoom().getRoomInfo() != null) {
            if (popupHelper == null || !popupHelper.isShowing() || !(popupHelper.getContent() instanceof SharePopup)) {
                SharePopup sharePopup;
                if (respStatus == 2) {
                    sharePopup = new SharePopup(getRoom(), getRoom().getRoomInfo(), 4);
                } else {
                    sharePopup = new SharePopup(getRoom(), getRoom().getRoomInfo(), 4);
                }
                sharePopup.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupHelper.dismiss();
                    }
                });
                sharePopup.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFirstActionClick();
                    }
                });
                sharePopup.setScreenListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatRemark.insertPage(getRoom(), "21", "2116");
                        onSecondActionClick();
                    }
                });
                popupHelper.setContent(sharePopup);

                popupHelper.setStatInfo(StatRemark.getPageName("300"), "21", getRoom());
                popupHelper.showAlignedTop(Gravity.BOTTOM);
                // The dismiss hook fires only if the helper still holds a SharePopup when
                // dismissed, so content replaced in the meantime skips onPopupDismissed.
                popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (popupHelper.getContent() instanceof SharePopup) {
                            onPopupDismissed();
                        }
                    }
                });
                onGiftPopupShown();
            }
        }
    }

    protected void onPopupDismissed() {

    }

    protected void onGiftPopupShown() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two fixed request codes go to the imported Tencent class with CommonUtil's share or
        // login listener; other codes get only the superclass handling above.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqShareListener);
        } else if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqLoginListener);
        }
    }

    /**
     * Marks the view ready, then tells the controller onLoaded, then drains pendingCallbacks. Each
     * task is removed only after it runs, so a task that throws stays queued and the tasks after
     * it do not run.
     */
    public void notifyViewCreated() {
        DebugLog.debug("roomlife", getClass().getSimpleName() + " tellParentViewCreated");
        viewCreated = true;
        getRoomController().onLoaded();
        Iterator<DelayedTask> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
            iterator.remove();
        }
    }

    public void addViewCreatedCallback(DelayedTask task) {
        pendingCallbacks.add(task);
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    protected void onFirstActionClick() {

    }

    protected void onSecondActionClick() {

    }

    protected void onPlayerStateChanged() {

    }

    @Override
    public RelativeLayout.LayoutParams adjustLayoutParams(RelativeLayout.LayoutParams lp) {
        RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (RoomConstants.RoomCategories.hasFlagTwo(getRoomMode())) {
            wlp.topMargin = getTopMarginOffset();
        } else if (getRoomState() != 2) {
            wlp.topMargin = getTopMarginOffset();
            if (getRoomType() == 2 || getRoomType() == 9) {
                wlp.bottomMargin = (int) (AppConfig.fallbackWidth - AppConfig.gridWidth - (AppConfig.screenWidth * 9f / 16f) - getTopMarginOffset());
            } else if (getRoomType() == 1 || getRoomType() == 14 || getRoomType() == 17) {
                wlp.bottomMargin = (int) (AppConfig.fallbackWidth - AppConfig.gridWidth - (AppConfig.screenWidth * 3f / 4f) - getTopMarginOffset());
            }
        }
        return wlp;
    }

    public Drawable getBackgroundDrawable() {
        return RoomBackgrounds.getBackgroundDrawable(getRoomType());
    }

    public void onLeftPanelToggled(boolean open) {
    }

    public void onRightPanelToggled(boolean open) {
    }

    /**
     * Any exception, a missing host included, is swallowed and yields null, so callers such as
     * onKeyboardHide check for null.
     */
    public View getSurfaceView() {
        View sv = null;
        try {
            sv = getRoom().findViewById(getRoom().getSurfaceViewId());
        } catch (Exception e) {
        }
        return sv;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onRoomDetached() {

    }

    @Override
    public void onResumeState() {

    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onOtherRoomChanged(long roomId, int roomStatus, int stopPlayFlag) {
        DebugLog.debug("hsw", "isOtherRoom " + roomId + ",rs=" + roomStatus + ",st=" + stopPlayFlag);
    }

    public boolean onRoomKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onResume2() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onEnterRoom() {

    }

    @Override
    public void onLeaveRoom() {

    }

    @Override
    public void onDestroyView2() {

    }

    @Override
    public void setPageIndex(int pageIndex) {

    }

    /** Whether the fragment takes the back key itself; by default the room handles it. */
    @Override
    public boolean canHandleBack(boolean requestStart) {
        return false;
    }

    @Override
    public void setPanelOpen(boolean start) {

    }

    @Override
    public void onRoomSwitched(long uid) {

    }

    @Override
    public void onIntentReceived(Intent intent, boolean changed) {

    }

    @Override
    public void onDataRefresh() {

    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void onVideoPrepareStart() {

    }

    @Override
    public void onPlayerProgress(int progress) {

    }
}
