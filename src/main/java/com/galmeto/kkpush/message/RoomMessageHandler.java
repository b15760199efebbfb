/*
 * Implements every socket callback as an empty method except the raw JSON-with-opcode path, which
 * goes through handleRoomMessage and reports whether the opcode was consumed. The handler keeps
 * the fragment it was built for and that fragment's room id, read once in the constructor.
 * Subclasses override the typed callbacks they need and can extend handleRoomMessage to accept
 * more opcodes, keeping the default false result for the rest.
 */
package com.galmeto.kkpush.message;

import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.gift.Gift;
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
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.room.BaseRoomFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomMessageHandler implements SocketListener2 {

    private final String TAG = RoomMessageHandler.class.getSimpleName();
    protected BaseRoomFragment room;
    protected long roomId;

    /**
     * The fragment's getRoom2 must return a non-null room here, or construction throws.
     * BaseRoomFragment's own getRoom2 returns null, so the fragment passed in has to override it.
     * The room id is captured once, so it does not follow a later change of room on the fragment.
     */
    public RoomMessageHandler(BaseRoomFragment r) {
        room = r;
        roomId = r.getRoom2().getRoomId();
    }

    /**
     * The typed callbacks from here on have empty bodies. A message delivered through any of them
     * has no effect unless a subclass overrides that callback.
     */
    @Override
    public void onContentMessage(ContentMessage contentMessage) {

    }

    @Override
    public void onContentMessageUpdate(ContentMessage contentMessage) {

    }

    @Override
    public void onContentMessageRemove(ContentMessage contentMessage) {

    }

    @Override
    public void onContentParser(ContentParser contentParser) {

    }

    @Override
    public void onChatMessage(ChatMessageParser2 chatMessageParser) {

    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 chatMessageParser) {

    }

    @Override
    public void onChatMessageRemove(ChatMessageParser2 chatMessageParser) {

    }

    @Override
    public void onBalance(BalanceParser balanceParser) {

    }

    @Override
    public void onText(String msg) {

    }

    @Override
    public void onIntPair(int i, int i1) {

    }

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
    public void onIntRange(int i, int i1) {

    }

    @Override
    public void onError(Exception e) {

    }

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
    public void onRoomOwner(RoomOwnerParser roomOwnerParser) {

    }

    @Override
    public void onGiftMessage2(GiftMessageParser2 giftMessageParser2) {

    }

    @Override
    public void onStatusCode(int statusCode) {

    }

    @Override
    public void onTimestamp(long timestamp) {

    }

    @Override
    public void onGiftMessage(GiftMessageParser giftMessageParser) {

    }

    @Override
    public void onUserLevel(UserLevelParser userLevelParser) {

    }

    @Override
    public void onUserLevelUpdate(UserLevelParser userLevelParser) {

    }

    @Override
    public void onUserLevelRemove(UserLevelParser userLevelParser) {

    }

    @Override
    public void onRoomMember(RoomMemberParser roomMemberParser) {

    }

    @Override
    public void onRoomMemberUpdate(RoomMemberParser roomMemberParser) {

    }

    @Override
    public void onAudienceCount(AudienceCountParser audienceCountParser) {

    }

    @Override
    public void onAudienceCountUpdate(AudienceCountParser audienceCountParser) {

    }

    @Override
    public void onGiftHit(GiftHitMessage giftHitMessage) {

    }

    @Override
    public void onBalance2(BalanceParser2 balanceParser2) {

    }

    @Override
    public void onConfirmDialog(ConfirmDialogParser confirmDialogParser) {

    }

    @Override
    public void onDialogInfo(DialogInfo dialogInfo) {

    }

    @Override
    public void onCount(int usersCount) {

    }

    @Override
    public void onTimeRange(long beginTS, long endTS) {

    }

    @Override
    public void onPmc(PmcParser pmcParser) {

    }

    @Override
    public boolean onJsonWithCode(int opCode, JSONObject jsonObject) {
        // The returned boolean tells the dispatcher whether this handler consumed the message, and
        // it comes only from handleRoomMessage.
        return handleRoomMessage(opCode, jsonObject);
    }

    @Override
    public void onSizeChanged(int i, int i1) {

    }

    @Override
    public void onGiftWithCount(Gift gift, int count) {

    }

    @Override
    public void onGiftSend(GiftSendParser giftSendParser) {

    }

    @Override
    public void onMsg(MsgParser msgParser) {

    }

    @Override
    public void onRedPacket(RedPacketDetail redPacketDetail) {

    }

    @Override
    public void onRoomConfig(RoomConfig roomConfig) {

    }

    @Override
    public void onRoomConfigUpdate(RoomConfig roomConfig) {

    }

    /**
     * Unlike onJsonWithCode, this code-less JSON callback does nothing here. JSON that arrives
     * without an opcode is therefore dropped unless a subclass overrides it.
     */
    @Override
    public void onJson(JSONObject jsonObject) {

    }

    @Override
    public void onList(ArrayList<UserCard> arrayList) {

    }

    @Override
    public void onFlagged(boolean deleted, long expireTime) {

    }

    @Override
    public void onRoomMemberInfo(RoomMember roomMember) {

    }

    @Override
    public void onProgRoomChange(ProgRoomChangeParser progRoomChangeParser) {

    }

    /**
     * Returns true only for opcodes 10010206 and 10010223, which are accepted with no further
     * action. Any other value reaches the default branch and returns false. For example, opcode
     * 10010204 yields false.
     */
    protected boolean handleRoomMessage(int i, JSONObject msg) {
        boolean processed = true;
        // The whole message is logged before the switch, so msg must not be null: a null msg
        // throws NullPointerException here, before any opcode check.
        DebugLog.verbose(TAG, "hand : " + msg.toString());
        switch (i) {
            case 10010206:
            case 10010223:
                break;
            default:
                processed = false;
                break;
        }

        return processed;
    }
}
