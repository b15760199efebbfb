/*
 * Gives empty bodies to the SocketListener2 callbacks it overrides, except onJsonWithCode, which
 * routes numbered JSON messages into dispatchMessage. For five tags, dispatchMessage builds a date
 * parser, calls parse() and hands the parser to an abstract callback, all inside one try block.
 * Any exception there is logged and makes the method return false. A sixth tag fills a
 * FansListParser through parseFans() with no try block and passes it to onFansList. onFansList
 * does nothing unless a subclass overrides it. Every other tag returns false.
 */
package com.galmeto.meshow.room.sns.listener;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.net.message.GiftHitMessage;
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
import com.galmeto.meshow.room.sns.date.DateCatchResultParser;
import com.galmeto.meshow.room.sns.date.DatePortraitUserParser;
import com.galmeto.meshow.room.sns.date.DateStateParser;
import com.galmeto.meshow.room.sns.date.DateUserParser;
import com.galmeto.meshow.room.sns.date.FansListParser;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the interface directly, with no delegate to forward to, so each event below is
 * dropped unless a subclass overrides its callback.
 */
public abstract class SnsMessageListener implements SocketListener2 {
    @Override
    public void onTimestamp(long l) {

    }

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
    public void onChatMessage(final ChatMessageParser2 chatMessageParser) {

    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 chatMessageParser) {

    }

    @Override
    public void onBalance(BalanceParser balanceParser) {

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

    /**
     * Exceptions reported through this callback are discarded unless a subclass overrides it.
     */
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
    public void onChatMessageRemove(ChatMessageParser2 chatMessageParser) {

    }

    @Override
    public void onGiftMessage2(GiftMessageParser2 giftMessageParser) {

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
    public void onGiftHit(GiftHitMessage giftMessageParser) {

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
    public void onCount(int i) {

    }

    @Override
    public void onTimeRange(long l, long l1) {

    }

    @Override
    public void onText(String msg) {

    }

    @Override
    public void onStatusCode(int statusCode) {

    }

    @Override
    public void onIntPair(int usersCount, int newRand) {

    }

    @Override
    public void onPmc(PmcParser pmcParser) {

    }

    @Override
    public void onSizeChanged(int i, int i1) {

    }

    @Override
    public void onGiftWithCount(Gift gift, int i) {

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
     * Returns dispatchMessage's result unchanged. It is true only when a listed tag was delivered.
     * A failure in the first five cases gives false, while one in the fans-list case propagates
     * out of this method.
     */
    @Override
    public boolean onJsonWithCode(int tag, JSONObject json) {
        return dispatchMessage(tag, json);
    }

    /**
     * JSON that arrives through this callback, rather than onJsonWithCode, never reaches
     * dispatchMessage.
     */
    @Override
    public void onJson(JSONObject json) {

    }

    @Override
    public void onList(ArrayList<UserCard> result) {

    }

    @Override
    public void onFlagged(boolean toFlag, long target) {

    }

    @Override
    public void onRoomMemberInfo(RoomMember member) {

    }

    @Override
    public void onProgRoomChange(ProgRoomChangeParser progRoomChangeParser) {

    }

    /**
     * In the first five cases, the parser constructor, parse() and the subclass callback share one
     * try block. An exception thrown by the callback itself is therefore also caught and turned
     * into false.
     */
    private boolean dispatchMessage(int tag, JSONObject json) {
        switch (tag) {
            case 10010422: {
                try {
                    DateStateParser parser = new DateStateParser(json);
                    parser.parse();
                    onGuestStatusChanged(parser);
                } catch (Exception e) {
                    // After logging and printing the trace, returning false reports the tag as
                    // unhandled, even if the callback had already partly run.
                    ImLogger.error("qzt", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }

                // Reached only when the constructor, parse() and onGuestStatusChanged have all
                // completed.
                return true;
            }
            case 10010206: {
                try {
                    RoomMemberListParser parser = new RoomMemberListParser(json);
                    parser.parse();
                    onGuestListReceived(parser);
                } catch (Exception e) {
                    ImLogger.error("qzt", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            case 10010833: {
                try {
                    DateUserParser parser = new DateUserParser(json);
                    parser.parse();
                    onGuestInfoReceived(parser);
                } catch (Exception e) {
                    ImLogger.error("qzt", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            case 10010832: {
                try {
                    DateCatchResultParser catchResultParser = new DateCatchResultParser(json);
                    catchResultParser.parse();
                    onGuestSnapshotReceived(catchResultParser);
                } catch (Exception e) {
                    ImLogger.error("qzt", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }

                return true;
            }
            case 10010831: {
                try {
                    DatePortraitUserParser guestParser = new DatePortraitUserParser(json);
                    guestParser.parse();
                    onGuestFollowed(guestParser);

                } catch (Exception e) {
                    ImLogger.error("qzt", "810==== " + e.getStackTrace().toString());
                    e.printStackTrace();
                    return false;
                }

                return true;
            }
            case 10010233: {
                // No try/catch wraps this case, so an exception from the constructor, parseFans()
                // or onFansList reaches the caller of onJsonWithCode.
                FansListParser parser = new FansListParser(json);
                parser.parseFans();
                // Because onFansList has an empty default body, this tag still returns true for
                // subclasses that ignore it.
                onFansList(parser);
                return true;
            }
            // Unlisted tags are reported as not handled.
            default:
                return false;
        }
    }

    /** The room's fans list (10010233, which the room rank's today tab asks for); nothing by default. */
    public void onFansList(FansListParser parser) {
    }


    /**
     * Each of these receives the parser after parse() has run, so the subclass reads its getters.
     * They run inside the try blocks above, so an exception they throw makes onJsonWithCode return
     * false.
     */
    public abstract void onGuestStatusChanged(DateStateParser stateParser);

    public abstract void onGuestListReceived(RoomMemberListParser roomMemberListParser);

    public abstract void onGuestInfoReceived(DateUserParser dateUserParser);

    public abstract void onGuestSnapshotReceived(DateCatchResultParser parser);

    public abstract void onGuestFollowed(DatePortraitUserParser guestParser);
}
