/*
 * Supplies a do-nothing socket event handler. Each override here ignores its argument, so an
 * instance reacts to no connection, chat, gift, balance, room or JSON event, and a subclass can
 * override just the callbacks it needs. The only state is a private SparseArray of SocketListener2
 * objects. It starts empty, and listeners() hands it out by reference; nothing in this class adds
 * to it. onJsonWithCode is the one callback here with a result, and it always answers false.
 */
package com.galmeto.meshow.room.answer;

import android.util.SparseArray;

import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.net.message.SocketEventDispatcher;
import com.galmeto.kkcommon.net.message.SocketListener2;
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

/**
 * SocketEventDispatcher 的空实现
 */
public class AnswerDefaultListener extends SocketEventDispatcher {

    /**
     * Created once per instance and never reassigned, so every caller of listeners() gets this
     * same map and sees entries that other callers put in.
     */
    private SparseArray<SocketListener2> handlers = new SparseArray<>();

    /**
     * Returns the field itself, not a copy, so changes a caller makes show up in later calls.
     */
    @Override
    public SparseArray<SocketListener2> listeners() {
        return handlers;
    }

    /**
     * Content callbacks (add, update, remove and parser) drop their messages. Nothing is stored or
     * forwarded.
     */
    @Override
    public void onContentMessage(ContentMessage message) {

    }

    @Override
    public void onContentMessageUpdate(ContentMessage message) {

    }

    @Override
    public void onContentMessageRemove(ContentMessage message) {

    }

    @Override
    public void onContentParser(ContentParser message) {

    }

    /**
     * Chat callbacks ignore their messages, and this listener keeps no chat list.
     */
    @Override
    public void onChatMessage(ChatMessageParser2 message) {

    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 message) {

    }

    @Override
    public void onBalance(BalanceParser message) {

    }

    /**
     * Connection lifecycle callbacks (connect, disconnect, reconnect, pause, resume, close,
     * timeout, heartbeat) have empty bodies, so this listener holds no connection state to reset.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onPause3() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onIntRange(int min, int max) {

    }

    /**
     * The exception is dropped here: it is neither logged nor rethrown.
     */
    @Override
    public void onError(Exception e) {

    }

    /**
     * Gift, gift message, gift hit and gift send callbacks all ignore their payloads.
     */
    @Override
    public void onGift(GiftParser giftParser) {

    }

    @Override
    public void onResume3() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onHeartbeat() {

    }

    @Override
    public void onGiftUpdate(GiftParser giftParser) {

    }

    @Override
    public void onRoomOwner(RoomOwnerParser msg) {

    }

    @Override
    public void onChatMessageRemove(ChatMessageParser2 message) {

    }

    @Override
    public void onGiftMessage2(GiftMessageParser2 giftMessage) {

    }

    @Override
    public void onGiftMessage(GiftMessageParser giftMessage) {

    }

    /**
     * User level and room member callbacks, including their update and remove forms, do nothing.
     */
    @Override
    public void onUserLevel(UserLevelParser userLevelMessage) {

    }

    @Override
    public void onUserLevelUpdate(UserLevelParser userLevelMessage) {

    }

    @Override
    public void onUserLevelRemove(UserLevelParser userLevelMessage) {

    }

    @Override
    public void onRoomMember(RoomMemberParser roomMember) {

    }

    @Override
    public void onRoomMemberUpdate(RoomMemberParser roomMember) {

    }

    @Override
    public void onAudienceCount(AudienceCountParser message) {

    }

    @Override
    public void onAudienceCountUpdate(AudienceCountParser message) {

    }

    @Override
    public void onGiftHit(GiftHitMessage msg) {

    }

    @Override
    public void onBalance2(BalanceParser2 message) {

    }

    @Override
    public void onConfirmDialog(ConfirmDialogParser confirmDialog) {

    }

    @Override
    public void onDialogInfo(DialogInfo dialogInfo) {

    }

    @Override
    public void onCount(int count) {

    }

    @Override
    public void onTimeRange(long seconds, long start) {

    }

    @Override
    public void onPmc(PmcParser message) {

    }

    /**
     * Answers false for every response code and payload, without reading either.
     */
    @Override
    public boolean onJsonWithCode(int response, JSONObject jsonData) {
        return false;
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onGiftWithCount(Gift gift, int figureKey) {

    }

    @Override
    public void onGiftSend(GiftSendParser message) {

    }

    @Override
    public void onMsg(MsgParser msg) {

    }

    @Override
    public void onRedPacket(RedPacketDetail packetDetail) {

    }

    @Override
    public void onRoomConfig(RoomConfig roomConfig) {

    }

    @Override
    public void onRoomConfigUpdate(RoomConfig roomConfig) {

    }

    /**
     * Unlike onJsonWithCode, this has no result, so the payload is simply ignored.
     */
    @Override
    public void onJson(JSONObject jsonData) {

    }

    @Override
    public void onList(ArrayList<UserCard> userCardList) {

    }

    @Override
    public void onFlagged(boolean flagged, long duration) {

    }

    @Override
    public void onRoomMemberInfo(RoomMember roomMember) {

    }

    /**
     * The last callback is empty like the rest; there is no cleanup to do, since only the listener
     * map is held.
     */
    @Override
    public void onProgRoomChange(ProgRoomChangeParser progRoomChangeParser) {

    }
}
