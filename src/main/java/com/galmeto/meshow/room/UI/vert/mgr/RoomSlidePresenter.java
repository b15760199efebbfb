/*
 * Turns touches on the room's root view into swipes between neighbouring rooms and a lockable
 * clear-screen layer. SlipTouchHandler reports drags, releases and taps back through onSlipScroll,
 * onSlipEnd and onPress. SlipView holds the previous and next rooms taken from the
 * RoomDataCollection singleton, and when a swipe completes its listener enters that room and
 * records a statistic. lockSlide and unlockSlide share a counter, so nested locks hide the clear
 * layer only on the first lock and restore it only on the last unlock. The presenter registers
 * itself with RoomDataCollection on construction, and onDestroy2 clears that listener.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ScreenHelper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.SlipTouchHandler;
import com.galmeto.meshow.room.collection.RoomDataCollection;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.room.widget.SlipView;

import java.util.concurrent.atomic.AtomicInteger;

public class RoomSlidePresenter extends BaseRoomPresenter implements SlipTouchHandler.SlipCallback, RoomEventListener.HostListener, RoomDataCollection.RoomDataListener {
    private static final String TAG = RoomSlidePresenter.class.getSimpleName();
    private SlipTouchHandler touchHandler;
    View clearView;
    View rootView;
    private View exitView;
    Context context;
    private SlipView slipView;
    boolean slideEnabled = true;
    RoomCallbacks.SlideCallback slideCallback;
    private boolean slideLocked;
    long lastRoomId;
    /**
     * Counts outstanding locks; the layer is hidden on the step from 0 to 1 and restored on the
     * step from 1 to 0.
     */
    AtomicInteger lockCount = new AtomicInteger(0);
    private long roomKey;
    private boolean roomVisible;
    /**
     * Set true by showClear and false by hideClear; onNewRoom reads it to decide whether to show
     * the layer again.
     */
    boolean roomChanged = false;

    public static RoomSlidePresenter create(Context context, View rootView, long host, RoomCallbacks.SlideCallback slideCallback){
        return new RoomSlidePresenter(context,rootView,host,slideCallback);
    }

    private RoomSlidePresenter(Context context, View rootView, long roomId, final RoomCallbacks.SlideCallback callback){
        RoomDataCollection.getInstance().setListener(this);
        this.context = context;
        this.rootView = rootView;
        this.slideCallback = callback;
        clearView = rootView.findViewById(R.id.can_clear);
        exitView = rootView.findViewById(R.id.btn_exit_in_clear);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSlideEnd();
            }
        });
        slipView = (SlipView) rootView.findViewById(R.id.slip_view);
        slipView.init(RoomDataCollection.getInstance().getPreviousItem(roomId), RoomDataCollection.getInstance().getNextItem(roomId));

        touchHandler = new SlipTouchHandler(clearView, this);
        touchHandler.setFullScreenListener(new ScreenHelper.FullScreenListener() {
            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                DebugLog.debug("hsw", "screen show " + fullScreen);
                // Entering full screen goes through hideClear, which adds a lock, and leaving it
                // goes through showClear, which removes one.
                if (fullScreen) {
                    hideClear();
                    StatRemark.insertPage(null, "300", "30023");
                } else {
                    showClear();
                    StatRemark.insertPage(null, "300", "30024");
                }
            }
        });
        touchHandler.setFullScreen(false);
        rootView.setOnTouchListener(touchHandler);
        slipView.setSlipListener(new SlipView.SlipListener() {
            @Override
            public void onPrevItem(RoomNode room, Bitmap bitmap) {
                if (slideCallback != null){
                    slideCallback.onItemShown(room,bitmap);
                }
                AppConfig.loginCount = 20;
                CommonUtil.enterRoomFresh(RoomSlidePresenter.this.context, room.userId, room.roomId, room.roomSource, room.streamType,
                        CommonUtil.buildChannelPath(null, "Room.Slide"));
                RoomDataSource roomDataSource = RoomDataCollection.getInstance().getRoomSource();
                String fromChannel = null;
                // The statistic's channel is the source id as text for CHANNEL, e.g. 5 gives "5",
                // the fixed "00" for HOT, and null for any other source.
                if (roomDataSource == RoomDataSource.CHANNEL)
                    fromChannel = roomDataSource.sourceId + "";
                else if (roomDataSource == RoomDataSource.HOT)
                    fromChannel = "00";
                StatRemark.insertRoom2Remark(null, "300", "30025", room.roomId, fromChannel, null);
            }

            @Override
            public void onNextItem(RoomNode room, Bitmap bitmap) {
                if (slideCallback != null){
                    slideCallback.onItemHidden(room,bitmap);
                }
                AppConfig.loginCount = 20;
                CommonUtil.enterRoomFresh(RoomSlidePresenter.this.context, room.userId, room.roomId, room.roomSource, room.streamType,
                        CommonUtil.buildChannelPath(null, "Room.Slide"));
                RoomDataSource roomDataSource = RoomDataCollection.getInstance().getRoomSource();
                String fromChannel = null;
                if (roomDataSource == RoomDataSource.CHANNEL)
                    fromChannel = roomDataSource.sourceId + "";
                else if (roomDataSource == RoomDataSource.HOT)
                    fromChannel = "00";
                StatRemark.insertRoom2Remark(null, "300", "30026", room.roomId, fromChannel, null);
            }

        });
    }


    public void enableSlideTouch(boolean enable) {
        touchHandler.setSlideEnabled(enable);
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (slipView != null) {
            slipView.release();
        }
        RoomDataCollection.getInstance().clearListener();
    }

    @Override
    public void onNewRoom(final GiftBundle roomInfo) {
        // The layer is shown again for a different room id, or when it is still hidden by
        // hideClear, so the lock taken in onBeforeNewRoom gets its matching unlock; a repeat call
        // for the same room after showClear does not unlock again.
        if (lastRoomId != roomInfo.getRoomId() || !roomChanged) {
            this.onShowByChangeRoom();
        }
        lastRoomId = roomInfo.getRoomId();

        long targetRoomId = roomInfo.getRoomId();
        RoomNode roomNode = new RoomNode();
        roomNode.roomSource = roomInfo.getRoomSource();
        roomNode.streamType = roomInfo.getStreamType();
        roomNode.roomId  = roomInfo.getRoomId();
        roomNode.userId = roomInfo.getRoomId();
        roomNode.roomThumbBig = roomInfo.avatarUrl;

        RoomDataCollection.getInstance().addItem(roomNode);
        slipView.init(RoomDataCollection.getInstance().getPreviousItem(targetRoomId), RoomDataCollection.getInstance().getNextItem(targetRoomId));

        // If the touch handler is still locked, checkPendingSlide unlocks it and reports
        // onSlideReset.
        if (null != touchHandler && touchHandler.getLocked()) {
            checkPendingSlide();
        }
    }

    public void lockSlide() {
        // Only the first lock acts: it marks the handler cleared, notifies onSlideStart and
        // scrolls clearView's content by AppConfig.fallbackWidth, which unlockSlide scrolls back
        // to 0, 0; later locks only raise the count.
        if (lockCount.incrementAndGet() == 1) {
            touchHandler.setCleared(true);
            slideCallback.onSlideStart();
            clearView.scrollTo(AppConfig.fallbackWidth, 0);
        }
    }

    /**
     * holdSlide and releaseSlide are aliases of lockSlide and unlockSlide, so each hold needs one
     * release.
     */
    public void holdSlide() {
        lockSlide();
    }

    public void releaseSlide() {
        unlockSlide();
    }

    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        // Locks the layer before the room switch; onNewRoom normally performs the matching unlock
        // through onShowByChangeRoom.
        onCleanByChangeRoom();
    }

    public void onCleanByChangeRoom() {
        DebugLog.error(TAG, "123===cleanByChangeRoom");
        roomVisible = false;
        hideClear();
    }

    public void onShowByChangeRoom() {
        DebugLog.error(TAG, "123===showByChangeRoom");
        roomVisible = true;
        showClear();
    }

    public void hideClear() {
        roomChanged = false;
        lockSlide();
        exitView.setVisibility(View.VISIBLE);
    }

    public void showClear() {
        roomChanged = true;
        unlockSlide();
    }

    public void unlockSlide() {
        // The local keeps the raw decrement while the field is clamped at 0: 2 becomes 1 with no
        // restore, 1 becomes 0 and restores, and an extra unlock at 0 gives -1, is clamped, and
        // does nothing.
        int lockCount = this.lockCount.decrementAndGet();
        if (this.lockCount.intValue() < 0) this.lockCount.set(0);
        if (lockCount == 0) {
            // The exit button is hidden only when the unlock follows showClear; an unlock through
            // releaseSlide after hideClear leaves it visible.
            if (roomChanged) {
                exitView.setVisibility(View.GONE);
                roomChanged = true;
            }
            touchHandler.setCleared(false);
            // While the application is paused, the layer is also raised to the front of its
            // parent.
            if (KKCommonApplication.getInstance().isPaused()) {
                clearView.bringToFront();
            }
            clearView.setVisibility(View.VISIBLE);
            clearView.scrollTo(0, 0);
            slideCallback.onSlideCancel();
            if (context instanceof BaseKKRoom) {
                ((BaseKKRoom) context).refreshLayout();
            }
        }
    }

    @Override
    public boolean onSlipScroll(float delX) {
        if (!slideEnabled || slideLocked) {
            // While sliding is disabled or locked nothing scrolls, but a move whose magnitude is
            // over 50 still returns true, e.g. -60 gives true and 30 gives false.
            return Math.abs(delX) > 50;
        }

        if (!touchHandler.getLocked()) {
            if (slideCallback != null)
                slideCallback.onSlideBegin(delX);

            // A scroll that the slip view accepts returns true at once; otherwise the same
            // threshold of 50 decides.
            if (slipView.slideScroll((int) delX)) {
                return true;
            }
        }

        return Math.abs(delX) > 50;
    }

    public void setSlideEnabled(boolean enable) {
        slideEnabled = enable;
    }

    @Override
    public void onSlipEnd(float delX) {
        // A release is ignored under the same conditions that block onSlipScroll, so a drag that
        // could not scroll is never completed.
        if (slideEnabled && !slideLocked && !touchHandler.getLocked()) {
            if (slideCallback != null)
                slideCallback.onSlideOffset(delX);
            slipView.onSlipUp(delX);
        }
    }

    public void enableTouch() {
        if (touchHandler != null)
            touchHandler.setTouchEnabled(true);
    }

    public void setTouchEnabled(boolean enable) {
        if (touchHandler != null)
            touchHandler.setTouchEnabled(enable);

    }

    @Override
    public void onPress(float x, float y) {
        DebugLog.debug("hsw", "touch >> click x=" + x + ",y=" + y);
        // Taps are ignored while any lock is held.
        if (lockCount.get() > 0) {
            return;
        }
        slideCallback.onSlideMove(x, y);
    }


    public void checkPendingSlide() {
        if (touchHandler.getLocked()) {
            touchHandler.setLocked(false);
            slideCallback.onSlideReset();
        }
    }

    @Override
    public void onKeyboardShown(int KeyboardHeight) {
        super.onKeyboardShown(KeyboardHeight);
        // Swipes are turned off while the soft keyboard is shown and turned back on when it hides.
        enableSlideTouch(false);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        enableSlideTouch(true);
    }

    @Override
    public void onCurrentChanged(RoomNode roomNode, RoomNode roomNode1) {
        slipView.init(roomNode, roomNode1);
    }

    @Override
    public void onHostIdChanged(long roomId) {
        roomKey = roomId;
    }

    @Override
    public void setGameDisabled(boolean locked) {
        // slideLocked blocks onSlipScroll and onSlipEnd; the same flag is passed to the touch
        // handler, and any pending touch lock is released.
        slideLocked = locked;
        if (null != touchHandler) {
            touchHandler.setTouchEnabled(locked);
            checkPendingSlide();
        }
    }
}
