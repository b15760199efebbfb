/*
 * Gives every PomeloListener method an empty body, so a listener can subclass it and override only
 * the events it handles; any event left unoverridden is ignored.
 */
package com.galmeto.meshow.room.one.pomelo;

import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.struct.GiftInfo;

/**
 * Holds no state of its own, so each subclass instance is registered independently;
 * PomeloManager.addListener rejects an instance that equals one already in the list.
 */
public class PomeloListenerAdapter implements PomeloListener {
    private static final String logTag = PomeloListenerAdapter.class.getSimpleName();

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectStart() {

    }

    @Override
    public void onSocketRelease() {

    }

    /**
     * Empty by default; PomeloManager still calls destroy after posting this, so an override is
     * not needed to tear the connection down.
     */
    @Override
    public void onError(int type, int functionId) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onBindUserFailed(int code) {

    }

    @Override
    public void onBindUserSuccess() {

    }

    @Override
    public void onJoinRoom(long userId, String channelId, String appId) {

    }

    /**
     * Left empty, so a subclass that overrides only onJoinRoom is not told about failed joins.
     */
    @Override
    public void onJoinRoomFailed(int code) {

    }

    @Override
    public void onUserInfo(UserInfo2 userInfo) {

    }

    @Override
    public void onNotifyLiveFailed(int code) {

    }

    @Override
    public void onNotifyLiveSuccess() {

    }

    @Override
    public void onJoinRoomRefused(long userId, String reason) {

    }

    @Override
    public void onComment() {

    }

    @Override
    public void onChargeInfo(int chargeType, int price) {

    }

    /**
     * Left empty, so a subclass that overrides only onChargeInfo gets no signal when a video
     * request fails.
     */
    @Override
    public void onRequestVideoFailed(int code) {

    }

    @Override
    public void onCostNotify(int leftTime, int price) {

    }

    @Override
    public void onInsufficientBalance(int price, int chargeType) {

    }

    @Override
    public void onMsgError(int code, String content) {

    }

    @Override
    public void onBalanceChanged(long leftMoney) {

    }

    @Override
    public void onSystemMessage(String content) {

    }

    @Override
    public void onCustomerClose(int code, long earnTotal, int totalTime) {

    }

    @Override
    public void onActorClose(int code, long earnTotal) {

    }

    @Override
    public void onGiftListUpdated() {

    }

    @Override
    public void onGiftReceived(GiftInfo gift) {

    }

    @Override
    public void onCameraOpened() {

    }

    /**
     * Left empty; the dispatcher reports state 0 here, so overriding only onCameraOpened misses
     * every close.
     */
    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onVideoProceedTime(long proceedTime) {

    }

    @Override
    public void onUserFollow() {

    }
}
