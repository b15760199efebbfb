/*
 * Callbacks for socket connection state and for each server message kind that PomeloMsgDispatcher
 * decodes. PomeloManager and the dispatcher invoke them for every registered listener on the main
 * looper. Implementations must supply every method, or extend PomeloListenerAdapter and override
 * only the ones they need.
 */
package com.galmeto.meshow.room.one.pomelo;

import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.struct.GiftInfo;

public interface PomeloListener {

    public void onConnected();

    /**
     * Socket start connect
     */
    public void onConnectStart();

    /**
     * Forwarded from PomeloClient's onSocketRelease callback.
     */
    public void onSocketRelease();

    /**
     * Forwarded client error; PomeloManager destroys the connection right after posting it.
     */
    public void onError(int type, int functionId);

    public void onError(Exception e);

    // MsgTag: 71100000
    public void onBindUserFailed(int code);

    // MsgTag: 71100000
    public void onBindUserSuccess();

    // MsgTag: 71100001
    public void onJoinRoom(long userId, String channelId, String appId);

    /**
     * Called instead of onJoinRoom when the 71100001 reply has a positive code.
     */
    public void onJoinRoomFailed(int code);

    // MsgTag: 71100006
    public void onUserInfo(UserInfo2 userInfo);

    // MsgTag: 71100002
    public void onNotifyLiveFailed(int code);

    /**
     * Counterpart of onNotifyLiveFailed, called for a 71100002 reply whose code is zero or
     * negative.
     */
    public void onNotifyLiveSuccess();

    // MsgTag: 71100004
    public void onJoinRoomRefused(long userId, String reason);

    //MsgTag: 71100017
    public void onComment();

    // MsgTag: 71100005
    public void onChargeInfo(int chargeType, int price);

    /**
     * Called instead of onChargeInfo when a 71100005 reply has a positive code.
     */
    public void onRequestVideoFailed(int code);

    // MsgTag: 71100007
    public void onCostNotify(int leftTime, int price);

    // MsgTag: 71100008
    public void onInsufficientBalance(int price, int chargeType);

    // MsgTag: 70000001
    public void onMsgError(int code, String content);

    // MsgTag: 71100009
    public void onBalanceChanged(long leftMoney);

    // 70000002
    public void onSystemMessage(String content);

    // MsgTag: 71100010
    public void onCustomerClose(int code, long earnTotal, int totalTime);

    // MsgTag: 71100011
    public void onActorClose(int code, long earnTotal);

    // MsgTag: 71100013
    public void onGiftListUpdated();

    // MsgTag: 71100014
    void onGiftReceived(GiftInfo gift);

    // MsgTag: 71100019
    public void onCameraOpened();

    /**
     * Called for a 71100019 message whose state is 0, including a missing state; any other state
     * calls onCameraOpened.
     */
    public void onCameraClosed();

    // MsgTag: 71100018
    public void onVideoProceedTime(long proceedTime);

    // MsgTag: 71100020
    void onUserFollow();
}
