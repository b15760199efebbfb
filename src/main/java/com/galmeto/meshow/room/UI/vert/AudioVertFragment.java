/*
 * Sets up the vertical room screen for audio rooms that have a mic queue, and turns mic events
 * into changes to seats, gift records, menu items and live controls. initManagers builds the
 * AudioMicManager around a callback that drives the banner mic icon and switch, the live mic state
 * and user cards. The socket handler made in createRoomPresenter forwards most mic events to the
 * VertGroupManager singleton, and it records micMode, which both the menu and the audience toggle
 * read. Closing the room or finishing a slide while the mic state is 1 or 2 opens the end-mic
 * dialog instead, and confirming it runs exitMic.
 */
package com.galmeto.meshow.room.UI.vert;

import com.galmeto.meshow.room.util.RoomCommonUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.PendingRoomQueue;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.MicViewHelper;
import com.galmeto.meshow.room.UI.vert.mgr.GiftRecordController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.AudioMicManager;
import com.galmeto.meshow.room.onmic.OnMicManager2;
import com.galmeto.meshow.room.sns.listener.RoomMicMessageHandler;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;

import java.util.ArrayList;

public class AudioVertFragment extends VertRoomFragment {
    private static final String TAG = AudioVertFragment.class.getSimpleName();

    /**
     * Assigned only in createWaveMgr. onMicUserAdded and onToggle use it without a null check, so
     * both depend on createWaveMgr having run first.
     */
    private OnMicManager2 onMicManager;
    /**
     * Created in initManagers and released in onDestroy. Most callers check it for null because
     * socket events, slides or pop-up actions can arrive before it exists.
     */
    private AudioMicManager audioMicManager;
    /**
     * Holds the handler that createRoomPresenter returns, so the wrapped presenter stays reachable
     * from this fragment.
     */
    private RoomMicMessageHandler socketListener;

    /**
     * Built at most once by initAudioMicCallback. It must already exist when the AudioMicManager
     * constructor receives it.
     */
    private AudioMicManager.AudioMicCallback audioMicCallback;

    /**
     * Keeps the most recently shown end-mic dialog so that its cancel button can dismiss it.
     */
    private Dialog micDialog;

    /**
     * Package-private and false until the first onMicToggled call. It picks between the mic branch
     * and the base branch in onToggle.
     */
    boolean micMode = false;

    @Override
    protected VertGameLayoutManager ensureMenuManager() {
        // Calls the factory on every request, so a subclass that overrides createGameLayoutManager
        // also changes the menu manager.
        return createGameLayoutManager();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_for_audio, container, false);
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        ImLogger.info(TAG, "AudioVertFragment  initManagers this = " + this);
        // This must come before the constructor below, because the callback field is passed in as
        // an argument and would otherwise still be null.
        initAudioMicCallback();
        // roomController is cast to RoomView here, so this fails with a ClassCastException if the
        // controller is any other type.
        audioMicManager = new AudioMicManager(getRoom(), getRootView(), getRoomId(), getRoomSource(), (RoomView) roomController, popupHelper, audioMicCallback);
        // The user card (popMgr) opens in audio mode: showUserInfo passes isAudioMode true.
    }

    protected VertGameLayoutManager createGameLayoutManager() {
        return new VertGameLayoutManager(getRoom(), getRootView());
    }

    @Override
    protected RoomGiftManager createGiftMgr() {
        // Later mic handlers cast giftMgr to GiftRecordController without checking, so they rely
        // on this factory returning that type.
        return new GiftRecordController(getRoom(), rootView, createRoomMgrListener(), popupHelper, tipDialog, getRoomId(), getRoomType(), getRoomController());
    }

    @Override
    public void onRoomInfoChanged(int type, boolean result, long mid, int showId) {
        super.onRoomInfoChanged(type, result, mid, showId);
        ImLogger.info(TAG, "AudioVertFragment  onRoomOnlineOrOffline");
        // Only type 0 resumes the app state and turns the live controls back on. Every other type
        // gets just the base handling.
        if(type == 0){
            KKCommonApplication.getInstance().markResumed();
            liveMgr.enableLiveControls(true);
        }
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        ImLogger.info(TAG, "AudioVertFragment  onRoomInfoInted getRoomSource()" + getRoomSource());
        // The chat list height is adjusted on the main handler. On large screens with a positive
        // width offset, it is 225dp minus that offset (setListHeight adds the offset back).
        mainHandler4.post(new Runnable() {
            @Override
            public void run() {
                // Worked example: at density 3, dpToPx(225) gives 675 px, so a widthOffset of 30
                // sets the value passed in to 645. When the offset is 0 or the screen is not
                // large, the height is left unchanged.
                if(AppConfig.isLargeScreen() && AppConfig.widthOffset > 0){
                    topBarMgr.setListHeight(CommonUtil.dpToPx(225.0F) - AppConfig.widthOffset);
                }
            }
        });
    }

    @Override
    protected RoomAudienceManager createWaveMgr() {
        // The instance is both kept in the field and returned, so the base class and the mic
        // handlers share the same seat manager.
        onMicManager = new OnMicManager2(getRoom(), rootView, (RoomView) roomController, createNobleListCallback());
        return onMicManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImLogger.info(TAG, "AudioVertFragment  onDestroy");
        // Marks the app state as resumed after base teardown, even if this user was on the mic,
        // and then releases the mic manager if one was built.
        KKCommonApplication.getInstance().markResumed();
        if(audioMicManager != null){
            audioMicManager.release();
        }

    }

    @Override
    public SocketListener2 createRoomPresenter() {
        ImLogger.info(TAG, "AudioVertFragment  initSocketListener");
        // Wraps the base presenter. Each override below reacts to one mic event, and most of them
        // just pass it on to VertGroupManager.
        socketListener = new RoomMicMessageHandler(super.createRoomPresenter()) {
            @Override
            public void onMicIndexChanged(int category) {
                VertGroupManager.getInstance().onMicIndexChanged(category);
            }

            @Override
            public void onMicToggled(boolean bEnable) {
                ImLogger.info(TAG, "isMicMode ** isMicMode = " + bEnable);
                VertGroupManager.getInstance().onMicToggled(bEnable);
                // micMode is stored before the menu is rebuilt because createRoomMenuItems and
                // onLiveNotify read the new value. Turning mic mode on hides the gift panel, if the
                // room has one, and turning it off resumes the app state.
                micMode = bEnable;
                menuMgr.setMenuItems(buildMenuItems());
                if (bEnable) {
                    if (giftPanelMgr != null)
                        giftPanelMgr.setHidden(true);
                }else{
                    KKCommonApplication.getInstance().markResumed();
                }
            }

            @Override
            public void onMicListUpdated(long userId, ArrayList<Long> userids, ArrayList<Long> gids) {
                VertGroupManager.getInstance().onMicListUpdated(userId, userids, gids);
            }

            @Override
            public void onMicMessage(String msg) {
                VertGroupManager.getInstance().onMicMessage(msg);
            }

            @Override
            public void onMicRoleChanged(int status) {
                VertGroupManager.getInstance().onMicRoleChanged(status);
            }

            @Override
            public void onMicStateChanged(long uid,int seatNum) {
                VertGroupManager.getInstance().onMicStateChanged(uid,seatNum);
                ((GiftRecordController) giftMgr).removeGiftRecord(uid);
                if (uid == AppSettings.getInstance().getUserId()) {
                    KKCommonApplication.getInstance().markResumed();
                    liveMgr.enableLiveControls(true);
                }
            }

            @Override
            public void onMicClosed() {
                // Once the mic session is closed, the menu is rebuilt after the resume so that it
                // reflects the cleared mic state.
                VertGroupManager.getInstance().onMicClosed();
                KKCommonApplication.getInstance().markResumed();
                menuMgr.setMenuItems(buildMenuItems());
                liveMgr.enableLiveControls(true);
            }

            @Override
            public void onMicReset() {
            }

            @Override
            public void onMicTextReceived(String msg) {
                VertGroupManager.getInstance().onMicTextReceived(msg);
            }

            @Override
            public void onMicSeatChanged(long requestRoomId, int result) {
                VertGroupManager.getInstance().onMicSeatChanged(requestRoomId, result);
            }

            @Override
            protected void onSessionEnded() {
                // When the session ends, the whole room closes through closeRoom(true).
                AudioVertFragment.this.closeRoom(true);
            }



            @Override
            public void onMicUserAdded(RoomMember roomMember) {
                // The order is: merge seat data, update the mic manager, then add a gift record.
                // Only when the added user is the current one does the app pause, live controls
                // turn off and the menu get rebuilt.
                onMicManager.mergeSeatInfo(roomMember);
                if (audioMicManager != null) {
                    audioMicManager.setMicUserInfo(roomMember);
                }
                ((GiftRecordController) giftMgr).addGiftRecord(roomMember);
                if (roomMember.getUserId() == AppSettings.getInstance().getUserId()) {
                    KKCommonApplication.getInstance().markPaused();
                    liveMgr.enableLiveControls(false);
                    menuMgr.setMenuItems(buildMenuItems());
                }
            }

            @Override
            public void onUserTypeChanged(long userId, int result) {
                if (audioMicManager != null) {
                    // A result of 0 enables the mic flag for that user, and any other value
                    // disables it. onMicOn and onMicOff follow the same mapping with types 1 and
                    // 0.
                    audioMicManager.setMicEnabled(userId, result == 0);
                }
            }
        };
        return socketListener;
    }

    @Override
    protected RoomCallbacks.GiftCallback createRoomMgrListener() {
        ImLogger.info(TAG, "AudioVertFragment  initRoomGiftListener");
        return new RoomCallbacks.GiftCallbackWrapper(super.createRoomMgrListener()) {
            @Override
            public void onUserChanged(long userId) {
                // The gift target changes only after the room data for userId loads. Here the
                // instanceof check guards the cast, unlike the direct casts in the socket handler.
                PendingRoomQueue.requestRoom(new PendingRoomQueue.PendingRequest(userId), new PendingRoomQueue.RoomDataCallback() {
                    @Override
                    public void onRoomLoaded(RoomMember roomMember) {
                        if (giftMgr instanceof GiftRecordController) {
                            ((GiftRecordController) giftMgr).setCurrentGift(roomMember);
                        }
                    }
                });
            }
        };
    }

    private void initAudioMicCallback(){
        // Calling initManagers again reuses the existing callback instead of replacing it.
        if(audioMicCallback == null){
            audioMicCallback = new AudioMicManager.AudioMicCallback() {

                @Override
                public void onMicOn() {
                    if (bannerMgr != null) {
                        bannerMgr.setMicIcon(true);
                    }
                    if (audioMicManager != null ) {
                        // After the mic turns on, the current user's mic flag is set to false and
                        // a user-type message with type 1 updates the title. onMicOff does the
                        // reverse with true and type 0.
                        audioMicManager.setMicEnabled(AppSettings.getInstance().getUserId(), false);
                    }
                    ((RoomView) roomController).onTitleChanged(SnsMessages.buildUserTypeMsg(AppSettings.getInstance().getUserId(), 1));
                }

                @Override
                public void onMicOff() {
                    if (bannerMgr != null) {
                        bannerMgr.setMicIcon(false);
                    }
                    if (audioMicManager != null ) {
                        audioMicManager.setMicEnabled(AppSettings.getInstance().getUserId(), true);
                    }
                    ((RoomView) roomController).onTitleChanged(SnsMessages.buildUserTypeMsg(AppSettings.getInstance().getUserId(), 0));
                }

                @Override
                public void onMicLayoutChanged(int onMicStatus) {
                    // Trace: status 2 shows the mic switch and marks the live mic active. Status 1
                    // hides the switch but keeps the mic active. Any other value hides the switch
                    // and marks the mic inactive.
                    if(onMicStatus == 2){
                        if (bannerMgr != null) {
                            bannerMgr.setMicSwitchVisible(true);
                        }
                        liveMgr.setMicActive(true);
                    }else {
                        if (bannerMgr != null) {
                            bannerMgr.setMicSwitchVisible(false);
                        }
                        if(onMicStatus == 1){
                            liveMgr.setMicActive(true);
                        }else {
                            liveMgr.setMicActive(false);
                        }
                    }
                }

                @Override
                public void onBackRequested() {
                    // The post is one step, and showEndMicDialog posts again, so the dialog
                    // appears two main-loop turns after the back request.
                    mainHandler4.post(new Runnable() {
                        @Override
                        public void run() {
                            showEndMicDialog(true);
                        }
                    });
                }

                @Override
                public void onMemberCountChanged(int count) {
                    if (bannerMgr != null) {
                        // The queue info shows only when more than one member is counted. A count
                        // of 1 or 0 hides it.
                        bannerMgr.showQueueInfo(count > 1);
                    }
                }

                @Override
                public void onMemberAvatarClick(long userId) {
                    // Opens the user card for the tapped avatar with the flag set to true.
                    showUserCard(userId,true);
                }

                @Override
                public void onMemberSlotClick(int channel) {
                    if (audioMicManager != null) {
                        // The tapped slot's channel number goes straight through as the new mic
                        // layout.
                        audioMicManager.setMicLayout(channel);
                    }
                }
            };
        }
    }

    @Override
    protected RoomCallbacks.NobleListCallback createNobleListCallback() {
        ImLogger.info(TAG, "AudioVertFragment  initRoomAudienceListener");
        return new RoomCallbacks.NobleListCallbackWrapper(super.createNobleListCallback()) {

            @Override
            public void onToggle(boolean isLive) {
                // In mic mode, toggling clears every seat and leaves the audio channel instead of
                // running the base toggle. Outside mic mode the base behaviour is kept.
                if (micMode) {
                    onMicManager.getListener().clearSeats();
                    if (audioMicManager != null) {
                        audioMicManager.leaveChannel();
                    }
                } else {
                    super.onToggle(isLive);
                }
            }

        };
    }

    @Override
    protected MicViewHelper createRoomMenuMgr(View root) {
        ImLogger.info(TAG, "AudioVertFragment  newTopLineManager");
        // Wraps chatActionListener. Only close-request, execute and close behave differently here.
        RoomCloseCallback chatRoomTopLineManager = new RoomCloseCallback(chatActionListener){
            @Override
            public void onCloseRequest() {
                liveMgr.pause();
                seatMgr.showUserPop(getRoomId());
                StatRemark.onEvent(getRoom(), "300", "30005");
            }

            @Override
            public void execute() {
                showUserInfo(getRoomId());
            }

            @Override
            public void close() {
                // Closing during mic state 1 or 2 asks first through the end-mic dialog, which can
                // also finish the task. Other states close straight away.
                if (audioMicManager != null && (audioMicManager.getMicState() == 2 || audioMicManager.getMicState() == 1)) {
                    showEndMicDialog(true);
                } else {
                    super.close();
                }
            }
        };
        return new MicViewHelper((RoomView) getRoomController(), getActivity(), root, chatRoomTopLineManager);
    }

    @Override
    protected void onRoomEnter() {
        // Sharing hides open panels first, then opens the seat view for this room and records the
        // event. onCloseRequest in the top line does the same steps.
        liveMgr.pause();
        seatMgr.showUserPop(getRoomId());
        StatRemark.onEvent(getRoom(), "300", "30005");
    }

    @Override
    protected int getInitTab() {
        // The initial tab index is 0.
        return 0;
    }

    @Override
    protected RoomCallbacks.SlideCallback createSlideListener() {
        return new RoomCallbacks.SlideCallbackWrapper(super.createSlideListener()) {
            @Override
            public void onSlideMove(float offset, float bottomDist) {
                // Any slide movement hides the keyboard or emoji panel. The offset values take no
                // part in this.
                handleKeyboardBack();
            }

            @Override
            public void onSlideEnd() {
                // Ending a slide during mic state 1 or 2 shows the end-mic dialog rather than
                // finishing the slide, just as close does.
                if (audioMicManager != null && (audioMicManager.getMicState() == 2 || audioMicManager.getMicState() == 1)) {
                    showEndMicDialog(true);
                } else {
                    super.onSlideEnd();
                }
            }
        };
    }

    @Override
    protected boolean handleKeyboardBack() {
        boolean handled = false;
        // Returns true only when the keyboard or the input line's emoji panel was shown. A slide
        // always calls this, and the result is ignored there.
        if (keyboardShown || topBarMgr.getInputPanel().isEmotionShown()) {
            hideKeyboard();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onRequestExitMic() {
        // Delegates to exitMic, so the request does nothing unless the mic state is active.
        exitMic();
    }

    @Override
    public void onResponse(BaseParser p) throws Exception {
        ImLogger.info(TAG, "AudioVertFragment  onResponse p.getType() = " + p.getType());
        // The base response handling runs first. After that, a ParseResult of type -65497 removes
        // the current user from the mic.
        super.onResponse(p);
        if(p instanceof ParseResult ){
            switch (p.getType()) {
                case -65497:
                    exitMic();
                    break;
            }
        }
    }

    /**
     * 退出连麦
     */
    private void exitMic() {
        // Acts for any mic state other than 0 and 3, and removes only the current user, never
        // another seat.
        if( audioMicManager != null &&
                !(audioMicManager.getMicState() == 0 ||
                audioMicManager.getMicState() == 3)) {
            audioMicManager.removeUserFromMic(AppSettings.getInstance().getUserId());
        }
    }

    /**
     * @param closeRoom 确认下麦后是否同时退出房间
     * 显示下麦对话框
     */
    private void showEndMicDialog(final boolean closeRoom) {
        ImLogger.info(TAG, "AudioVertFragment  showEndMicDialog");
        mainHandler4.post(new Runnable() {
            @Override
            public void run() {
                // Confirming exits the mic, finishes the task when closeRoom is true and records
                // 31802. Cancelling dismisses the stored dialog and records 31801. Every caller in
                // this fragment passes true.
                micDialog = RoomCommonUtils.showConfirmDialog(getRoom(), null, getStringRes(R.string.kk_meshow_mic_end_mic),
                        getStringRes(R.string.kk_meshow_mic_end_mic_done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitMic();
                                if (closeRoom) {
                                    chatActionListener.onTaskFinish();
                                }
                                StatRemark.onEvent("318", "31802");
                            }
                        }, getStringRes(R.string.kk_meshow_mic_end_mic_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (micDialog != null) {
                                    micDialog.dismiss();
                                }
                                StatRemark.onEvent("318", "31801");
                            }
                        }, true);
            }
        });
    }

    @Override
    public void showUserInfo(UserInfo2 info) {
        // Records the card event, then hides the popup's close button only in mic state 2. The
        // popup opens with isMine false and the last argument true.
        StatRemark.onEvent(getContext(), "300", "30011");
        if (audioMicManager != null) {
            popMgr.setHideCloseButton(audioMicManager.getMicState() == 2);
        }

        if (info.getUserId() == getRoomId()) {
            popMgr.showRankPopup(info, false, true);
        } else {
            popMgr.showRankPopup(info, false, true);
        }
    }

    @Override
    public void showUserInfo(UserInfo2 info, boolean isMine) {
        // Same as the single-argument overload, except that the caller's isMine is passed on to
        // the popup.
        StatRemark.onEvent(getContext(), "300", "30011");
        if (audioMicManager != null) {
            popMgr.setHideCloseButton(audioMicManager.getMicState() == 2);
        }

        if (info.getUserId() == getRoomId()) {
            popMgr.showRankPopup(info, isMine, true);
        } else {
            popMgr.showRankPopup(info, isMine, true);
        }
    }

    @Override
    protected RoomMemMenuPop.ActionListener getPopLayoutListener() {
        // The base listener is captured once, and every delegated call below goes to that same
        // instance.
        final RoomMemMenuPop.ActionListener originAudienceListener = super.getPopLayoutListener();
        return new RoomMemMenuPop.DelegatingActionListener(originAudienceListener) {

            @Override
            public void onMemberAction(int type, long suid, String nickname, boolean isLive, String portrait, boolean isFollow) {
                // The base action always runs first, even when the restricted tip is shown
                // afterwards.
                originAudienceListener.onMemberAction(type, suid, nickname, isLive, portrait, isFollow);
                // only actions -1, 5, 8 and 9 stay available in restricted mode
                if (AppSettings.getInstance().isStealth() && type != -1 && type != 8 && type != 9 && type != 5) {
                    showRestrictedTip();
                } else {
                    switch (type) {
                        case 16:
                            if (audioMicManager != null) {
                                audioMicManager.removeUserFromMic(suid);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onSelfInfoClick(RecordInfo recordInfo) {
                originAudienceListener.onSelfInfoClick(recordInfo);
            }

            @Override
            public void onOtherInfoClick(RecordInfo recordInfo) {
                originAudienceListener.onOtherInfoClick(recordInfo);
            }

            @Override
            public void onCancel() {
                originAudienceListener.onCancel();
            }

            @Override
            public void onPkAreaClick(long aLong) {
                // A tap on this area mentions the user in chat and records event 30316 instead of
                // delegating to the base listener.
                AudioVertFragment.this.mentionUser(aLong);
                StatRemark.onEvent("303", "30316");
            }
        };
    }


    @Override
    public int getRoomMode() {
        ImLogger.info(TAG, "AudioVertFragment  getFragmentType");
        // Computes the mode on every call by converting 17 through toCategoryCode.
        return RoomConstants.RoomCategories.toCategoryCode(17);
    }
}
