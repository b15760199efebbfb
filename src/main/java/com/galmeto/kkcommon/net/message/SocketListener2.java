/*
 * Declares the full set of socket and room callbacks. SocketEventDispatcher implements it and
 * forwards each call, with the same arguments, to RoomManager entries that also implement it.
 * Callbacks cover connection state, raw payloads (text, JSON, lists, numbers) and parsed room
 * events, several of them split into add, update and remove. onJsonWithCode is the only callback
 * that returns a value.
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

public interface SocketListener2 {
    public void onPause3();

    public void onResume3();

    public void onClose();

    public void onTimeout();

    public void onHeartbeat();

    public void onRefresh();

    /**
     * The dispatcher passes its own w and h parameters here as i and j.
     */
    public void onSizeChanged(int i, int j);

    void onReconnecting();

    void onConnected();

    void onDisconnected();

    void onError(Exception e);

    void onText(String msg);

    void onList(ArrayList<UserCard> list);

    void onJson(JSONObject msg);

    void onFlagged(boolean deleted, long expireTime);

    /**
     * Return true when the code was handled; the dispatcher ORs the answers of every listener into
     * one result.
     */
    boolean onJsonWithCode(int opCode, JSONObject json);

    void onStatusCode(int statusCode);

    void onCount(int usersCount);

    /**
     * The dispatcher passes both ints through in this order.
     */
    void onIntPair(int usersCount, int newRand);

    void onTimestamp(long timestamp);

    void onTimeRange(long beginTS, long endTS);

    /**
     * The dispatcher passes its start and end values here as min and max.
     */
    void onIntRange(int min, int max);

    void onUserLevel(UserLevelParser parser);

    void onUserLevelUpdate(UserLevelParser parser);

    void onUserLevelRemove(UserLevelParser parser);

    void onRoomMember(RoomMemberParser parser);

    void onRoomMemberUpdate(RoomMemberParser parser);

    /**
     * Deprecated, yet SocketEventDispatcher still forwards it, so implementations get called.
     */
    @Deprecated
    void onRoomOwner(RoomOwnerParser parser);

    void onAudienceCount(AudienceCountParser parser);

    void onAudienceCountUpdate(AudienceCountParser parser);

    /**
     * Add, update and remove of a chat message arrive as three separate calls that share one
     * parser type.
     */
    void onChatMessage(ChatMessageParser2 parser);

    void onChatMessageUpdate(ChatMessageParser2 parser);

    void onChatMessageRemove(ChatMessageParser2 parser);

    void onGiftMessage(GiftMessageParser parser);

    void onGiftMessage2(GiftMessageParser2 parser);

    void onGift(GiftParser parser);

    void onGiftUpdate(GiftParser parser);

    void onContentMessage(ContentMessage parser);

    void onContentMessageUpdate(ContentMessage message);

    void onContentParser(ContentParser parser);

    void onContentMessageRemove(ContentMessage message);

    void onConfirmDialog(ConfirmDialogParser parser);

    void onDialogInfo(DialogInfo dialogInfo);

    void onGiftWithCount(Gift gift, int count);

    /**
     * GiftHitMessage is declared in this package, unlike the room parser types imported above.
     */
    void onGiftHit(GiftHitMessage giftHitMessage);

    void onGiftSend(GiftSendParser parser);

    void onBalance(BalanceParser parser);

    void onBalance2(BalanceParser2 parser);

    void onMsg(MsgParser parser);

    void onPmc(PmcParser parser);

    void onRoomConfig(RoomConfig roomConfig);

    void onRoomConfigUpdate(RoomConfig roomConfig);

    void onRedPacket(RedPacketDetail redPacketDetail);

    void onProgRoomChange(ProgRoomChangeParser parser);

    /**
     * Takes a RoomMember struct, unlike onRoomMember and onRoomMemberUpdate, which take a
     * RoomMemberParser.
     */
    void onRoomMemberInfo(RoomMember roomMember);
}
