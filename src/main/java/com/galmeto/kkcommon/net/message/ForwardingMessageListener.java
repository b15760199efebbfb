/*
 * Implements every SocketListener2 callback by passing the same arguments, unchanged, to one
 * wrapped delegate. A subclass can override only the events it wants to intercept and inherit
 * pass-through behaviour for the rest. No callback filters, reorders or buffers events. Each call
 * runs synchronously on the caller's thread and returns when the delegate returns. Every method
 * dereferences the delegate without a null check, so it must be set before any event arrives.
 */
package com.galmeto.kkcommon.net.message;

import com.galmeto.kkcommon.room.parser.AudienceCountParser;
import com.galmeto.kkcommon.room.parser.BalanceParser;
import com.galmeto.kkcommon.room.parser.BalanceParser2;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.ConfirmDialogParser;
import com.galmeto.kkcommon.room.parser.ContentMessage;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.DialogInfo;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.parser.MsgParser;
import com.galmeto.kkcommon.room.parser.PmcParser;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.room.parser.RoomOwnerParser;
import com.galmeto.kkcommon.room.parser.UserLevelParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserCard;

import java.util.ArrayList;

import org.json.JSONObject;

public class ForwardingMessageListener implements SocketListener2{

    /**
     * Target of every forwarded call. It is public, so it can be replaced after construction. It
     * is read again on each call, so a swap takes effect with the next event.
     */
    public SocketListener2 delegate;

    /**
     * Stores del as given. Passing null is accepted here but makes the first forwarded event throw
     * a NullPointerException.
     */
    public ForwardingMessageListener(SocketListener2 del) {
        delegate = del;
    }

    /**
     * The three content callbacks correspond to MessageInThread's tags 40000002, 40000003 and
     * 40000001, which all share one parsed ContentMessage.
     */
    @Override
    public void onContentMessage(ContentMessage parser) {
        delegate.onContentMessage(parser);
    }

    @Override
    public void onContentMessageUpdate(ContentMessage parser) {
        delegate.onContentMessageUpdate(parser);
    }

    @Override
    public void onContentMessageRemove(ContentMessage parser) {
        delegate.onContentMessageRemove(parser);
    }

    @Override
    public void onContentParser(ContentParser parserBase) {
        delegate.onContentParser(parserBase);
    }

    @Override
    public void onChatMessage(ChatMessageParser2 parserBase) {
        delegate.onChatMessage(parserBase);
    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 parserBase) {
        delegate.onChatMessageUpdate(parserBase);
    }

    @Override
    public void onBalance(BalanceParser parserBase) {
        delegate.onBalance(parserBase);
    }

    @Override
    public void onText(String text) {
        delegate.onText(text);
    }

    @Override
    public void onIntPair(int left, int right) {
        delegate.onIntPair(left, right);
    }

    /**
     * MessageInThread also uses onDisconnected as an end marker after gift-list and catalog
     * parsing, sometimes paired with an opening onConnected, so an override here sees both parsing
     * markers and real connection changes.
     */
    @Override
    public void onDisconnected() {
        delegate.onDisconnected();
    }

    @Override
    public void onConnected() {
        delegate.onConnected();
    }

    @Override
    public void onPause3() {
        delegate.onPause3();
    }

    @Override
    public void onReconnecting() {
        delegate.onReconnecting();
    }

    @Override
    public void onRefresh() {
        delegate.onRefresh();
    }

    /**
     * MessageInThread passes a message tag and -1 here. MessageOutThread passes 101 and the tag of
     * a message it failed to send. Both reach the delegate unchanged.
     */
    @Override
    public void onIntRange(int a, int b) {
        delegate.onIntRange(a,b);
    }

    @Override
    public void onError(Exception e) {
        delegate.onError(e);
    }

    @Override
    public void onGift(GiftParser parser) {
        delegate.onGift(parser);
    }

    @Override
    public void onGiftUpdate(GiftParser parser) {
        delegate.onGiftUpdate(parser);
    }

    @Override
    public void onResume3() {
        delegate.onResume3();
    }

    @Override
    public void onClose() {
        delegate.onClose();
    }

    @Override
    public void onTimeout() {
        delegate.onTimeout();
    }

    @Override
    public void onHeartbeat() {
        delegate.onHeartbeat();
    }

    @Override
    @Deprecated
    public void onRoomOwner(RoomOwnerParser parser) {
        delegate.onRoomOwner(parser);
    }

    @Override
    public void onChatMessageRemove(ChatMessageParser2 parser) {
        delegate.onChatMessageRemove(parser);
    }

    @Override
    public void onGiftMessage2(GiftMessageParser2 parser2) {
        delegate.onGiftMessage2(parser2);
    }

    @Override
    public void onStatusCode(int statusCode) {
        delegate.onStatusCode(statusCode);
    }

    @Override
    public void onTimestamp(long cur) {
        delegate.onTimestamp(cur);
    }

    @Override
    public void onGiftMessage(GiftMessageParser parser) {
        delegate.onGiftMessage(parser);
    }

    /**
     * MessageInThread calls clear on the UserLevelParser once this and the Update and Remove
     * variants return, so a delegate should read what it needs during the call rather than keep
     * the parser.
     */
    @Override
    public void onUserLevel(UserLevelParser parser) {
        delegate.onUserLevel(parser);
    }

    @Override
    public void onUserLevelUpdate(UserLevelParser parser) {
        delegate.onUserLevelUpdate(parser);
    }

    @Override
    public void onUserLevelRemove(UserLevelParser parser) {
        delegate.onUserLevelRemove(parser);
    }

    @Override
    public void onRoomMember(RoomMemberParser parser) {
        delegate.onRoomMember(parser);
    }

    @Override
    public void onRoomMemberUpdate(RoomMemberParser parser) {
        delegate.onRoomMemberUpdate(parser);
    }

    @Override
    public void onAudienceCount(AudienceCountParser parser) {
        delegate.onAudienceCount(parser);
    }

    @Override
    public void onAudienceCountUpdate(AudienceCountParser parser) {
        delegate.onAudienceCountUpdate(parser);
    }

    /**
     * MessageInThread resets this GiftHitMessage right after the call returns, which sets its
     * nickname and gift name to null for a delegate that keeps the object.
     */
    @Override
    public void onGiftHit(GiftHitMessage parser) {
        delegate.onGiftHit(parser);
    }

    @Override
    public void onBalance2(BalanceParser2 parser) {
        delegate.onBalance2(parser);
    }

    @Override
    public void onConfirmDialog(ConfirmDialogParser parser) {
        delegate.onConfirmDialog(parser);
    }

    @Override
    public void onDialogInfo(DialogInfo dialog) {
        delegate.onDialogInfo(dialog);
    }

    @Override
    public void onCount(int count) {
        delegate.onCount(count);
    }

    @Override
    public void onTimeRange(long all, long total) {
        delegate.onTimeRange(all, total);
    }

    @Override
    public void onPmc(PmcParser parser) {
        delegate.onPmc(parser);
    }

    /**
     * The only callback with a result: the delegate's boolean is returned as is. MessageInThread,
     * the shown caller, ignores it.
     */
    @Override
    public boolean onJsonWithCode(int code, JSONObject json) {
        return delegate.onJsonWithCode(code, json);
    }

    @Override
    public void onSizeChanged(int i, int leftTime) {
        delegate.onSizeChanged(i, leftTime);
    }

    @Override
    public void onGiftWithCount(Gift gift, int count) {
        delegate.onGiftWithCount(gift, count);
    }

    @Override
    public void onGiftSend(GiftSendParser parser) {
        delegate.onGiftSend(parser);
    }

    @Override
    public void onMsg(MsgParser parser) {
        delegate.onMsg(parser);
    }

    @Override
    public void onRedPacket(RedPacketDetail info) {
        delegate.onRedPacket(info);
    }

    @Override
    public void onRoomConfig(RoomConfig info) {
        delegate.onRoomConfig(info);
    }

    @Override
    public void onRoomConfigUpdate(RoomConfig info) {
        delegate.onRoomConfigUpdate(info);
    }

    @Override
    public void onJson(JSONObject jsonObject) {
        delegate.onJson(jsonObject);
    }

    /**
     * list may be null, because MessageInThread forwards the result of
     * RoomEmoInfoParser.getEmoInfos without a null check.
     */
    @Override
    public void onList(ArrayList<UserCard> list) {
        delegate.onList(list);
    }

    @Override
    public void onFlagged(boolean flagged, long token) {
        delegate.onFlagged(flagged, token);
    }

    @Override
    public void onRoomMemberInfo(RoomMember info) {
        delegate.onRoomMemberInfo(info);
    }

    @Override
    public void onProgRoomChange(ProgRoomChangeParser parser) {
        delegate.onProgRoomChange(parser);
    }
}
