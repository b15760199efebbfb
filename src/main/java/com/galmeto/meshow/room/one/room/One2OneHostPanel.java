/*
 * Runs one side of a one-to-one video call room. It uses a guest bottom bar as the presenter,
 * fills the header from room data and later from the peer's UserInfo2, and turns server callbacks
 * into UI and streaming steps. The constructor loads gifts if needed, moves viewerRole to 2 and
 * turns on mic push. onConfigReady then requests the call, and onChargeInfo stores roomFlag and
 * requiredBalance, moves to role 3, starts pushing and enables the camera. Failure and close
 * callbacks send a cancel or end message, then call finishRoom. resetRoomState stops pushing and
 * reports customerClose to the server.
 */
package com.galmeto.meshow.room.one.room;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.app.common.CallLauncher;
import com.galmeto.bangim.app.common.VideoCallMessageSender;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.struct.GiftInfo;

import java.util.HashMap;

public class One2OneHostPanel extends BaseOne2OneRoomPanel {
    private TextView nameText;
    private TextView followButton;

    @Override
    protected One2OneBottomBar createPresenter() {
        // The presenter is always the One2OneGuestBottomBar built by showMoneyNotEnoughDialog.
        // Many methods below cast presenter to that type, so returning another type here would
        // break those casts.
        return showMoneyNotEnoughDialog();
    }

    public One2OneHostPanel(One2OneRoom room, View rootView, RoomNode room2) {
        // The fourth argument is passed as false to the base panel.
        super(room, rootView, room2, false);

        HashMap<Integer, Gift> gifts = GiftManager.getInstance()
                .getGiftsById();
        // The async gift load starts only when the cached map is null or empty, so a filled cache
        // is never reloaded here.
        if (gifts == null || gifts.size() == 0) {
            CommonUtil.loadGiftInfoAsync();
        }

        // showReportOptions casts presenter without a null check, so presenter must already hold
        // the guest bar when the constructor reaches this call.
        showReportOptions();
        setPushMicOn(true);
    }

    @Override
    protected void onConfigReady() {
        // Both requests wait for the configuration: the call request for userId, and then the gift
        // list.
        PomeloMsgSender.requestVideo(userId);
        PomeloMsgSender.getGiftList();
    }

    @Override
    protected void initViews() {
        super.initViews();

        nameText = (TextView) userInfoLayout.findViewById(R.id.name);
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(activity, "505", "50508");
            }
        });
        // The nickname is cut to at most 10 characters by truncateText before display.
        nameText.setText(CommonUtil.truncateText(roomData.nickName, 10));

        TextView levelText = (TextView) userInfoLayout.findViewById(R.id.online_info);
        // The online_info view shows the room's cityName.
        levelText.setText(roomData.cityName);

        CircleImageView avatarView = (CircleImageView) userInfoLayout.findViewById(R.id.avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRankPopup(roomData.userId);
                StatRemark.insertPage(activity, "505", "50508");
            }
        });

        // Only sex 1 picks the men placeholder; any other value, including 0, picks the women one.
        int defaultAvatarRes = roomData.sex == 1 ? R.drawable.kk_head_avatar_men :
                R.drawable.kk_head_avatar_women;
        Glide.with(KKCommonApplication.getInstance())
                .load(roomData.avatar).asBitmap()
                .placeholder(defaultAvatarRes)
                .into(avatarView);

        followButton = (TextView) userInfoLayout.findViewById(R.id.follow);
        // The follow button is hidden when the room's userId is the logged-in user.
        if (AppSettings.getInstance().isCurrentUser(userId)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same userId is passed as both ids of the RoomPairTask.
                    TaskRegistry.getInstance().submit(new RoomPairTask(activity, userId, userId,
                            new ResultCallback<FollowFansParser>() {
                                @Override
                                public void onResult(FollowFansParser result) throws Exception {
                                    // Only result code 0 hides the button and shows the success
                                    // toast; other codes leave the button as it is.
                                    if (result.getCode() == 0) {
                                        TextView f = (TextView) userInfoLayout.findViewById(R.id.follow);
                                        f.setVisibility(View.GONE);
                                        CommonUtil.showShortToastById(activity, R.string.kk_follow_success);
                                    }
                                }
                            }));
                }
            });
            // This stat page is recorded once, when the views are set up for another user, not on
            // each click.
            StatRemark.insertPage(activity, "505", "50506");
        }
    }

    protected One2OneGuestBottomBar showMoneyNotEnoughDialog() {
        // Only builds a new guest bottom bar from the panel's activity, root view, popup manager,
        // streamer and player callback; no dialog is shown.
        return new One2OneGuestBottomBar(activity, rootView, popupManager, pushStreamer, playerCallback);
    }

    @Override
    protected void initRoom() {
        super.initRoom();

        if (presenter != null) {
            ((One2OneGuestBottomBar) presenter).setGuestListener(new One2OneGuestBottomBar.GuestActionListener() {
                @Override
                public void onGuestPopupOpened() {
                    if (chatInputBar != null) {
                        chatInputBar.hide();
                    }
                }

                @Override
                public void onGuestPopupClosed() {
                    if (chatInputBar != null) {
                        chatInputBar.show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The event is delivered before super.onDestroy, so the base teardown runs after it.
        registerMessageListener();
        super.onDestroy();
    }

    @Override
    protected void onReportSuccess() {
        // A successful report, an incoming call, a stopped player and a stopped room all end the
        // push and notify the server, but they do not close the panel.
        resetRoomState();
    }

    @Override
    protected void showInvalidDialog() {
        // No dialog is shown here: the state is reset and the room is finished at once.
        resetRoomState();

        finishRoom();
    }

    @Override
    protected void onIncomingCall() {
        resetRoomState();
    }

    @Override
    protected void onPlayStarted() {
        anchorPanel.onShowGiftPanel();
    }

    private void showReportOptions() {
        // The guard keeps repeated calls from showing the connecting notice again once viewerRole
        // is 2.
        if (viewerRole != 2) {
            viewerRole = 2;

            ((One2OneGuestBottomBar) presenter).showConnectingNotice();
        }
    }

    private void enterRoleThree() {
        // onChargeInfo can arrive more than once. The guard makes the notice reset, the guest
        // info, the live timer, the chat hide and the scroll start run only on the first move to
        // role 3.
        if (viewerRole != 3) {
            viewerRole = 3;

            ((One2OneGuestBottomBar) presenter).resetNotice();
            ((One2OneGuestBottomBar) presenter).setGuestInfo(roomFlag, requiredBalance);
            ((One2OneGuestBottomBar) presenter).startLiveTimer();

            hideChatInput();
            chatHelper.startScroll();
        }
    }

    private void enableCameraPreview() {
        // The camera is switched on in the bar only when PushSettings reports video as off and a
        // presenter exists.
        if (!PushSettings.getInstance().isVideoEnabled() && presenter != null) {
            ((One2OneGuestBottomBar) presenter).setCameraEnabled(true);
        }
    }

    /**
     * onCostNotify passes leftime and guestLeftime here, so width and height carry the two
     * remaining-time values that go to startCountdown.
     */
    private void applyVideoSize(int width, int height) {
        ((One2OneGuestBottomBar) presenter).startCountdown(width, height);
    }

    @Override
    public void onPlayStopped() {
        resetRoomState();
    }

    protected void onRoomStopped() {
        resetRoomState();
    }

    private void resetRoomState() {
        // Push is stopped before customerClose is sent to the server.
        stopPush();

        PomeloMsgSender.customerClose();
    }

    private void registerMessageListener() {
        // Despite its name, this registers nothing: it delivers a BaseRequest with id -65470 to
        // the target named "One2OneFragment".
        TaskManager.getInstance().deliverEvent("One2OneFragment", new BaseRequest() {
            @Override
            public int getId() {
                return -65470;
            }
        });
    }

    @Override
    protected void startPush() {
        // Nothing happens if there is no streamer or it has already joined a channel, so repeated
        // calls never join twice.
        if (pushStreamer != null && !pushStreamer.isJoined()) {
            if (!pushStreamer.isStreaming()) {
                // If appId or channelId is still missing, a DelayedTask is stored in
                // runAfterConfig and the method returns without joining.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
                    // retry once the push configuration has arrived
                    runAfterConfig = new DelayedTask() {
                        @Override
                        public void run() {
                            startPush();
                        }
                    };

                    return;
                }

                // The stream info is set only when the streamer is not already streaming, so a
                // running stream keeps its earlier app and channel.
                pushStreamer.setStreamInfo(appId, channelId);
            }

            // The channel is joined on both paths: right after initialisation, or directly when
            // the streamer was already ready.
            pushStreamer.joinChannel(null);
        }
    }

    @Override
    protected void stopPush() {
        // The float tip is hidden even when no channel is joined.
        if (presenter != null) {
            ((One2OneGuestBottomBar) presenter).hideFloatTip();
        }

        // The channel is left only while joined. The streamer is released only when the mic
        // state is not 1, so it can be reused when it is 1.
        if (pushStreamer != null && pushStreamer.isJoined()) {
            pushStreamer.leaveChannel();

            if (PushSettings.getInstance().getMicState() != 1) {
                pushStreamer.release();
            }
        }
    }

    @Override
    protected void onBackgroundEntered() {
        // Entering the background only shows the poor-network toast; the room stays open.
        CommonUtil.showShortToastById(activity.getApplicationContext(), R.string.kk_one2one_network_poor);
    }

    @Override
    protected void onForegroundEntered() {
        // Entering the foreground shows the bad-network message and closes the room.
        CommonUtil.showShortToastById(activity.getApplicationContext(), R.string.kk_one2one_network_bad_and_finish);
        finishRoom();
    }

    @Override
    protected void onLiveStarted2() {
        if (activity != null) {
            // The camera permission message is shown first. The bar then disables camera switching
            // and marks the camera enabled.
            CommonUtil.showMessageDialog(activity, R.string.kk_permission_camera);
            if (presenter != null) {
                ((One2OneGuestBottomBar) presenter).setCameraSwitchEnabled(false);
                ((One2OneGuestBottomBar) presenter).setCameraEnabled(true);
            }
        }
    }

    @Override
    protected void onRoomClosed() {
        // do nothing
    }

    @Override
    public void onRequestVideoFailed(int reason) {
        // The cancel message is sent before any reason-specific handling, so every failure reason
        // cancels the call.
        VideoCallMessageSender.sendVideoCancel(userId);
        switch (reason) {
            // Reason 4 offers two buttons that both finish the room. The charge button also sets
            // the pending tag "501" and opens the payment methods.
            case 4:
                CommonUtil.createDialog(activity, null,
                        CommonUtil.getStringRes(R.string.kk_money_not_enough),
                        CommonUtil.getStringRes(R.string.kk_charge_immediately),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishRoom();
                                CommonSettings.getInstance().setPendingTag("501");
                                CommonUtil.startPaymentMethods(activity);
                            }
                        },
                        CommonUtil.getStringRes(R.string.kk_s_i_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishRoom();
                            }
                        }, false);
                break;

            case 6: {
                // Reason 6 shows the busy dialog, and its button listener finishes the room.
                CallLauncher.showBusyDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finishRoom();
                    }
                });
                break;
            }

            case 5: {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                // Reason 5 uses a dialog that can be closed neither by back nor by an outside
                // touch, so only its button closes it. The button cancels the dialog and then
                // finishes the room.
                builder.setMessage(CommonUtil.getStringRes(R.string.kk_change_actor))
                        .setMessageGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .setPositiveButton(CommonUtil.getStringRes(R.string.kk_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finishRoom();
                            }
                        });

                Dialog errorDialog = builder.create();
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
                break;
            }

            case 8:
                // Reason 8 shows a single-button server error dialog that is not cancelable.
                CommonUtil.createDialog(activity, null,
                        CommonUtil.getStringRes(R.string.kk_server_exception),
                        CommonUtil.getStringRes(R.string.kk_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishRoom();
                            }
                        }, null, null, false);
                break;

            default:
                // Any other reason shows a generic toast and finishes the room at once, without a
                // dialog.
                CommonUtil.showShortToast(activity, CommonUtil.getStringRes(R.string.kk_have_a_problem));

                finishRoom();
                break;
        }
    }

    @Override
    public void onChargeInfo(int roomFlag, int requiredBalance) {
        super.onChargeInfo(roomFlag, requiredBalance);

        // The fields must be stored before enterRoleThree, because it passes roomFlag and
        // requiredBalance to setGuestInfo.
        this.roomFlag = roomFlag;
        this.requiredBalance = requiredBalance;

        enterRoleThree();
        // Push starts after the role change. If the config is not ready yet, startPush defers
        // itself through runAfterConfig.
        startPush();

        enableCameraPreview();
    }

    @Override
    public void onJoinRoom(long anchorId, String appId, String channelName) {
        super.onJoinRoom(anchorId, appId, channelName);
    }

    @Override
    public void onJoinRoomFailed(int errCode) {
        super.onJoinRoomFailed(errCode);

        // The error code is appended in parentheses, e.g. "(1001)".
        CommonUtil.showShortToast(activity, activity.getResources()
                .getString(R.string.kk_one2one_loginroom_failed) + "(" + errCode + ")");

        // The tip is hidden and the call cancelled before the room closes, as in
        // onRequestVideoFailed.
        if (presenter != null) {
            ((One2OneGuestBottomBar) presenter).hideFloatTip();
        }

        VideoCallMessageSender.sendVideoCancel(userId);

        finishRoom();
    }

    @Override
    public void onCustomerClose(int videoTime, long cost, int state) {
        super.onCustomerClose(videoTime, cost, state);

        // The end message carries the server's state and is sent for every videoTime value.
        VideoCallMessageSender.sendVideoEnd(userId, state);

        // videoTime selects only the toast. Values 1 to 3 show the actor-closed text, 4 the
        // bad-network text, 5 and 8 the actor-offline text, and 6 and 9 the you-offline text. Any
        // other value shows no toast, and the room is finished in every case.
        switch (videoTime) {
            case 1:
            case 2:
                CommonUtil.showShortToastById(activity, R.string.kk_onw2one_actor_close_talk);
                break;

            case 3:
                CommonUtil.showShortToastById(activity, R.string.kk_onw2one_actor_close_talk);
                break;

            case 4:
                CommonUtil.showShortToastById(activity, R.string.kk_one2one_network_bad_and_finish);
                break;

            case 5:
            case 8:
                CommonUtil.showShortToastById(activity, R.string.kk_actor_get_out_of_line);
                break;

            case 6:
            case 9:
                CommonUtil.showShortToastById(activity, R.string.kk_you_get_out_of_line);
                break;
        }

        finishRoom();
    }

    @Override
    public void onUserInfo(UserInfo2 guest) {
        super.onUserInfo(guest);

        // As in initViews, only gender 1 selects the men placeholder.
        int defaultRes = guest.getGender() == 1 ? R.drawable.kk_head_avatar_men :
                R.drawable.kk_head_avatar_women;

        CircleImageView avatarView = (CircleImageView) userInfoLayout.findViewById(R.id.avatar);

        // The region name is looked up from guest.getLevel(); an empty result falls back to the
        // default city string.
        String city = CommonUtil.getRegionName(activity, guest.getLevel(), false);
        if (TextUtils.isEmpty(city)) {
            city = activity.getString(R.string.kk_room_cityname_default);
        }

        // The name view gets guest.getCountry(), cut to 10 characters, and the avatar below loads
        // from guest.getDisplayName().
        nameText.setText(CommonUtil.truncateText(guest.getCountry(), 10));

        TextView cityText = (TextView) userInfoLayout.findViewById(R.id.online_info);
        cityText.setText(city);

        Glide.with(KKCommonApplication.getInstance())
                .load(guest.getDisplayName()).asBitmap()
                .placeholder(defaultRes)
                .into(avatarView);
    }

    @Override
    public void onSystemMessage(String from) {
        super.onSystemMessage(from);
    }

    @Override
    public void onBalanceChanged(long balance) {
        // The new balance is saved to AppSettings and then broadcast as AppMessage 10005030, with
        // the balance as a string in both text fields.
        AppSettings.getInstance().setMoney(balance);
        AppMessage message = new AppMessage(10005030,
                0L, 0, String.valueOf(balance), String.valueOf(balance), null);
        MessageCenter.getInstance().dispatch(message);
    }

    @Override
    public void onCostNotify(int leftime, int guestLeftime) {
        super.onCostNotify(leftime, guestLeftime);

        applyVideoSize(leftime, guestLeftime);
    }

    @Override
    public void onInsufficientBalance(int requiredBalance, int roomFlag) {
        // The arguments arrive in the reverse order of onChargeInfo: requiredBalance first, then
        // roomFlag.
        super.onInsufficientBalance(requiredBalance, roomFlag);

        this.roomFlag = roomFlag;
        this.requiredBalance = requiredBalance;

        // Only the bar's guest info is refreshed; viewerRole is left unchanged.
        if (presenter != null) {
            ((One2OneGuestBottomBar) presenter).setGuestInfo(this.roomFlag, this.requiredBalance);
        }
    }

    @Override
    public void onGiftListUpdated() {
        super.onGiftListUpdated();

        if (anchorPanel != null) {
            anchorPanel.refreshPopup();
        }
    }

    @Override
    public void onGiftReceived(GiftInfo giftInfo) {
        super.onGiftReceived(giftInfo);

        // The gift message is shown only when both the anchor panel and currentUser exist. It
        // passes the app's logged-in user and currentUser.
        if (anchorPanel != null && currentUser != null) {
            anchorPanel.showGiftMessage(activity, giftInfo,
                    AppSettings.getInstance().getCurrentUser(), currentUser);
        }
    }

    @Override
    protected void onFollowSuccess() {
        super.onFollowSuccess();

        // A follow done elsewhere hides the button, and a cancelled follow shows it again.
        followButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCancelFollowSuccess() {
        super.onCancelFollowSuccess();

        followButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStreamEvent(String msg, int percent) {
    }

    @Override
    protected void onRemoteVideo(long uid, SurfaceView surfaceView) {
    }

    @Override
    protected void onLocalVideo(long uid, SurfaceView surfaceView) {
        // The anchor id is checked first, so if it equals userId the surface goes to the small
        // view with flag 1. A uid matching neither id is ignored.
        if (uid == AppSettings.getInstance().getAnchorId()) {
            pushStreamer.setLittleSurface(surfaceView, 1);
        } else if (uid == userId) {
            pushStreamer.setBigSurface(surfaceView);
        }
    }

    @Override
    protected Region getRoomUser(long id) {
        return null;
    }

    @Override
    protected void onStatusChanged(int status) {
    }

    @Override
    public void onRoomModeChanged(long mode, int type) {
        // Only a mode equal to this room's userId ends the room; any other value is ignored.
        // pushStreamer is used here without a null check.
        if (mode == userId) {
            registerMessageListener();
            if (presenter != null) {
                ((One2OneGuestBottomBar) presenter).hideFloatTip();
            }

            pushStreamer.leaveChannel();

            finishRoom();
        }
    }

    @Override
    public void clearKeyboardShown() {
        super.clearKeyboardShown();
        if (anchorPanel != null) {
            anchorPanel.onKeyboardHidden();
        }

        // The gift count layout returns to a zero bottom margin when the keyboard hides; the cast
        // requires RelativeLayout params.
        LinearLayout gn = (LinearLayout) activity.findViewById(R.id.gift_num_layout);
        if (gn != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gn.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            gn.setLayoutParams(lp);
        }
    }

    @Override
    public void setKeyboardShown(int bottom) {
        super.setKeyboardShown(bottom);
        if (anchorPanel != null) {
            anchorPanel.onKeyboardShown(bottom);
        }

        LinearLayout gn = (LinearLayout) activity.findViewById(R.id.gift_num_layout);
        if (gn != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gn.getLayoutParams();
            // The keyboard's bottom offset becomes the layout's bottom margin. For example, bottom
            // 600 gives margins (0, 0, 0, 600), lifting it above the keyboard.
            lp.setMargins(0, 0, 0, bottom);
            gn.setLayoutParams(lp);
        }
    }
}
