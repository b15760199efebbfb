/*
 * Decodes auction socket messages into typed callbacks and passes each overridden mic, user and
 * session callback through to the handler given at construction. That handler goes to the parent
 * constructor and is also kept in delegate2, and every override here calls delegate2 directly.
 * onJsonWithCode lets the parent try each tag first and only then switches over seven auction
 * tags. Three of them read plain fields from the JSON. The other four turn the whole object back
 * into a string for Gson to map onto AuctionInfo or AuctionResult.
 */
package com.galmeto.meshow.room.sns.listener;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.sns.bean.AuctionResult;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AuctionListener extends RoomMicMessageHandler {

    /**
     * Same object that was passed to super; it is kept here so the overrides below can forward to
     * it.
     */
    RoomMicMessageHandler delegate2;

    public AuctionListener(RoomMicMessageHandler delegate) {
        super(delegate);
        delegate2 = delegate;
    }

    @Override
    public void onMicIndexChanged(int count) {
        delegate2.onMicIndexChanged(count);
    }

    @Override
    public void onMicToggled(boolean shouldBeMute) {
        delegate2.onMicToggled(shouldBeMute);
    }

    @Override
    public void onMicListUpdated(long ownerId, ArrayList<Long> memberIds, ArrayList<Long> mutedIds) {
        delegate2.onMicListUpdated(ownerId, memberIds, mutedIds);
    }

    @Override
    public void onMicMessage(String newNotice) {
        delegate2.onMicMessage(newNotice);
    }

    @Override
    public void onMicRoleChanged(int state) {
        delegate2.onMicRoleChanged(state);
    }

    @Override
    public void onMicStateChanged(long userId, int state) {
        delegate2.onMicStateChanged(userId, state);
    }

    @Override
    public void onMicReset() {
        delegate2.onMicReset();
    }

    @Override
    public void onMicClosed() {
        delegate2.onMicClosed();
    }

    @Override
    public void onMicTextReceived(String newTitle) {
        delegate2.onMicTextReceived(newTitle);
    }

    @Override
    public void onMicSeatChanged(long userId, int joinType) {
        delegate2.onMicSeatChanged(userId, joinType);
    }

    @Override
    public void onUserTypeChanged(long userId, int userType) {
        delegate2.onUserTypeChanged(userId, userType);
    }

    @Override
    public void onMicUserAdded(RoomMember newUser) {
        delegate2.onMicUserAdded(newUser);
    }

    /**
     * This is protected, yet it can be called on delegate2 because RoomMicMessageHandler is in
     * this same package.
     */
    @Override
    protected void onSessionEnded() {
        delegate2.onSessionEnded();
    }


    @Override
    public boolean onJsonWithCode(int tag, JSONObject json) {
        // 父类已处理的消息在这里返回 false
        if(super.onJsonWithCode(tag, json))
            return false;

        switch (tag) {
            case 10010447: {
                //竞拍状态改变
                onAuctionStateChanged(json.optLong("saleId"), json.optInt("state"), json.optInt("leftTime"));
                return true;
            }
            case 10010444: {
                // Re-serialises the JSONObject so Gson can match its keys to the bean's public
                // fields by name.
                onAuctionInfoReceived(GsonUtil.fromJson(json.toString(), AuctionInfo.class));
                return true;
            }
            case 10010443: {
                onAuctionCodeReceived(json.optInt("code"));
                return true;
            }
            case 10010445: {
                onAuctionResultReceived(GsonUtil.fromJson(json.toString(), AuctionResult.class));
                return true;
            }
            case 10010449: {
                // Tags 10010445, 10010449 and 10010872 all build an AuctionResult and differ only
                // in which callback receives it.
                onAuctionUpdated(GsonUtil.fromJson(json.toString(), AuctionResult.class));
                return true;
            }
            case 10010442: {
                onBargainAmountReceived(json.optInt("bargainAmount"));
                return true;
            }
            case 10010872: {
                onAuctionSaleResult(GsonUtil.fromJson(json.toString(), AuctionResult.class));
                return true;
            }
        }
        // Tags outside the switch fall through to false.
        return false;
    }

    protected abstract void onAuctionStateChanged(long saleId, int state, int leftTime);
    protected abstract void onAuctionInfoReceived(AuctionInfo auctionInfo);
    protected abstract void onAuctionResultReceived(AuctionResult auctionResult);
    protected abstract void onAuctionUpdated(AuctionResult auctionResult);
    protected abstract void onAuctionSaleResult(AuctionResult auctionResult);

    public abstract void onAuctionCodeReceived(int code);
    public abstract void onBargainAmountReceived(int bargainAmount);
}
