/*
 * Receives socket callbacks for a game room and forwards each one to the GameRoomFragment given at
 * construction, usually to a room method whose name differs from the callback's. Most callbacks do
 * nothing when room is null, and several are empty or only log. Coded JSON messages arrive through
 * onJsonWithCode and go to dispatchMessage, which switches on the numeric code, parses the payload
 * where needed, calls the room, and reports whether the code was handled. The room reference and
 * the roomId read from it are the only shared state.
 */
package com.galmeto.game.room.message;

import com.galmeto.game.room.GameRoomFragment;
import com.galmeto.game.room.message.parser.RoomMemberListParser;
import com.galmeto.game.room.message.parser.UserNoticeParser;
import com.galmeto.kkcommon.AppConfig;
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
import com.galmeto.kkcommon.room.parser.FlywayParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.parser.MsgParser;
import com.galmeto.kkcommon.room.parser.MinRunWayParser;
import com.galmeto.kkcommon.room.parser.PictureListParser;
import com.galmeto.kkcommon.room.parser.PmcParser;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.net.message.parser.GiftWinningParser;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.room.parser.RoomOwnerParser;
import com.galmeto.kkcommon.room.parser.UserLevelParser;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomMessageHandler implements SocketListener2 {
    /**
     * Always equals the simple name of this class, even in subclasses, because it is taken from
     * RoomMessageHandler.class rather than from getClass().
     */
    private final String tag = RoomMessageHandler.class.getSimpleName();
    /**
     * Set once in the constructor; nothing in this class updates it later.
     */
    protected long roomId;
    /**
     * Target of the forwarded events; most callbacks check it for null before use.
     */
    protected GameRoomFragment room;

    /**
     * The constructor dereferences room and casts room.getRoom() to BaseKKRoom, so room must be
     * non-null and its room object must be a BaseKKRoom, or construction throws.
     */
    public RoomMessageHandler(GameRoomFragment room) {
        this.room = room;
        this.roomId = ((BaseKKRoom) room.getRoom()).getRoomId();
    }

    @Override
    public void onContentMessage(ContentMessage message) {
        // The three content callbacks differ only in how the room shows the text: a tip for a new
        // message, a toast for an update, an error for a removal.
        if (room != null) {
            room.sendTipMessage(message.getContent());
        }
    }

    @Override
    public void onContentMessageUpdate(ContentMessage message) {
        if (room != null) {
            room.sendToastMessage(message.getContent());
        }
    }

    @Override
    public void onContentMessageRemove(ContentMessage message) {
        if (room != null) {
            room.sendErrorMessage(message.getContent());
        }
    }

    @Override
    public void onContentParser(ContentParser contentParser) {
        if (room != null) {
            room.onAnnouncement(contentParser);
        }
    }

    @Override
    public void onChatMessage(ChatMessageParser2 parser) {
        // The three chat callbacks reach different session methods: a new message goes to
        // onSessionUpdate, an update to onSessionEnd, a removal to onSessionEvent.
        if (room != null) {
            room.onSessionUpdate(parser);
        }
    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 parser) {
        if (room != null) {
            room.onSessionEnd(parser);
        }
    }

    @Override
    public void onBalance(BalanceParser balance) {
        if (room != null) {
            room.saveRoomId(balance.getLeftMoney());
        }
    }

    /**
     * Empty, so plain text frames have no effect unless a subclass overrides this.
     */
    @Override
    public void onText(String msg) {

    }

    @Override
    public void onIntPair(int request, int len) {

    }

    @Override
    public void onConnected() {
        if (room != null) {
            room.onLoginStart();
        }
    }

    @Override
    public void onDisconnected() {
        if (room != null) {
            room.onLoginEnd();
        }
    }

    @Override
    public void onReconnecting() {
        if (room != null) {
            room.onSocketConnectStart();
        }
    }

    /**
     * The connected event: the socket's open calls onPause3 right after onConnected, which starts
     * the login above.
     */
    @Override
    public void onPause3() {
        com.galmeto.kkcommon.util.DebugLog.verbose(tag, ">>onConnected");
        if (room != null) {
            room.onConnected();
        }
    }

    @Override
    public void onIntRange(int status, int err) {
        if (room != null) {
            room.onRoomError(status, err);
        }
    }

    @Override
    public void onError(Exception e) {
        if (room != null) {
            room.onSocketError(e);
        }
    }

    @Override
    public void onGift(GiftParser gift) {
        if (room != null) {
            // Only the id, quantity, unit and name are taken from the gift parser; nothing else in
            // it reaches the room.
            room.onRoomStatusUpdate(gift.getGiftId(), gift.getQuantity(), gift.getUnit(), gift.getGiftName());
        }
    }

    /**
     * onResume3 and onClose map to the start and end of room entry, and onTimeout and onHeartbeat
     * below map to the start and end of leaving.
     */
    @Override
    public void onResume3() {
        if (room != null) {
            room.onRoomEnterStart();
        }
    }

    @Override
    public void onClose() {
        if (room != null) {
            room.onRoomEnterEnd();
        }
    }

    @Override
    public void onTimeout() {
        if (room != null) {
            room.onRoomLeaveStart();
        }
    }

    @Override
    public void onHeartbeat() {
        if (room != null) {
            room.onRoomLeaveEnd();
        }
    }

    @Override
    public void onGiftUpdate(GiftParser giftParser) {
        if (room != null) {
            // The gift parser is not passed on: the room receives a null object event, so
            // onObjectEvent has to accept null.
            room.onObjectEvent(null);
        }
    }

    @Override
    public void onRoomOwner(RoomOwnerParser roomOwnerParser) {
    }

    @Override
    public void onChatMessageRemove(ChatMessageParser2 parser) {
        if (room != null) {
            room.onSessionEvent(parser);
        }
    }

    @Override
    public void onGiftMessage2(GiftMessageParser2 giftMessageParser2) {
        if (room != null) {
            room.onNoticeEvent(giftMessageParser2);
        }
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
    public void onUserLevel(UserLevelParser parser) {
        // The three user-level callbacks feed the room's gift methods: onGiftEvent for a new
        // level, onGiftSent for an update, onGiftCancelled for a removal.
        if (room != null) {
            room.onGiftEvent(parser);
        }
    }

    @Override
    public void onUserLevelUpdate(UserLevelParser parser) {
        if (room != null) {
            room.onGiftSent(parser);
        }
    }

    @Override
    public void onUserLevelRemove(UserLevelParser parser) {
        if (room != null) {
            room.onGiftCancelled(parser);
        }
    }

    @Override
    public void onRoomMember(RoomMemberParser roomMember) {
        if (room != null) {
            // Entry passes the user info, medal flag, car, both sort indexes and the guest count,
            // while onRoomMemberUpdate below passes only the user info, front sort index and guest
            // count.
            room.onUserEnterRoom(roomMember.getUserInfo(), roomMember.isHasMedal(), roomMember
                            .getCar(),
                    roomMember.getSortIndex(), roomMember.getFrontSortIndex(),
                    roomMember.getGuestCount());
        }
    }

    @Override
    public void onRoomMemberUpdate(RoomMemberParser roomMember) {
        if (room != null) {
            room.onUserAction(roomMember.getUserInfo(),
                    roomMember.getFrontSortIndex(), roomMember.getGuestCount());
        }
    }

    @Override
    public void onAudienceCount(AudienceCountParser event) {
        if (room != null) {
            // Both audience callbacks pass the same user and guest counts; the first reaches
            // onCountChanged and the update reaches onRankChanged.
            room.onCountChanged(event.getUserCount(), event.getGuestCount());
        }
    }

    @Override
    public void onAudienceCountUpdate(AudienceCountParser event) {
        if (room != null) {
            room.onRankChanged(event.getUserCount(), event.getGuestCount());
        }
    }

    @Override
    public void onGiftHit(GiftHitMessage event) {
        if (room != null) {
            room.onGiftHit(event);
        }
    }

    @Override
    public void onBalance2(BalanceParser2 balanceParser) {
        if (room != null) {
            room.updateCoins(balanceParser.getLeftMoney());
        }

    }

    @Override
    public void onConfirmDialog(ConfirmDialogParser event) {
        if (room != null) {
            // All seven dialog fields are forwarded in this order: error code, description, title,
            // confirm and its jump, cancel and its jump.
            room.onForceExit(event.getErrCode(),
                    event.getDesc(), event.getTitle(), event.getConfirm(),
                    event.getConfirmJump(), event.getCancel(),
                    event.getCancelJump());
        }
    }

    @Override
    public void onDialogInfo(DialogInfo dialogInfo) {
        if (room != null) {
            // Only title, description, confirm and confirm jump are forwarded; no cancel values
            // are passed.
            room.showRoomTipsDialog(dialogInfo.getTitle(), dialogInfo.getDesc(), dialogInfo.getConfirm(), dialogInfo.getConfirmJump());
        }
    }

    @Override
    public void onCount(int count) {
        // Only logs the count; nothing reaches the room.
        DebugLog.verbose(tag, ">>onGiftSendLimited : " + count);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onTimeRange(long end, long remain) {

    }

    @Override
    public void onMsg(MsgParser msgParser) {
        if (room != null) {
            // A parser whose getMsg() is null still reaches the room, with null content instead of
            // an exception.
            room.sendErrorMessage(msgParser.getMsg() != null ? msgParser.getMsg().content : null);
        }
    }

    @Override
    public void onRedPacket(RedPacketDetail redPacketDetail) {
        if (room != null) {
            room.onRoomMsgEvent(redPacketDetail);
        }
    }

    @Override
    public void onPmc(PmcParser pmcParser) {
        // Only logs; the parser is not forwarded.
        DebugLog.verbose(tag, ">>onRoomConfig ");
    }

    @Override
    public void onRoomConfig(RoomConfig roomConfig) {
    }

    @Override
    public void onRoomConfigUpdate(RoomConfig roomConfig) {
    }

    @Override
    public void onJson(JSONObject message) {
        if (room != null)
            room.onCustomMessage(message);
    }

    @Override
    public void onList(ArrayList<UserCard> cards) {

    }

    @Override
    public void onFlagged(boolean flagged, long now) {

    }

    @Override
    public void onRoomMemberInfo(RoomMember roomMember) {
    }

    @Override
    public void onProgRoomChange(ProgRoomChangeParser progRoomChangeParser) {
    }

    @Override
    public void onSizeChanged(int size, int screen) {
        if (room != null) {
            room.onDestroyView3(size, screen);
        }
    }

    @Override
    public void onGiftWithCount(Gift gift, int priceType) {
        if (room != null) {
            room.onGiftPanelEvent(gift, priceType);
        }
    }

    @Override
    public boolean onJsonWithCode(int code, JSONObject obj) {
        // Returns dispatchMessage's result: true for the codes it recognizes and false for any
        // other code.
        return dispatchMessage(code, obj);
    }

    @Override
    public void onGiftSend(GiftSendParser giftSendParser) {
        if (room != null) {
            room.onGiftBagEvent(giftSendParser);
        }
    }

    /**
     * Logging o.toString() first means o must be non-null. Codes 10010202 and 10010309 are
     * reported as handled with no other action; every other listed code hands o to a parser or
     * helper on its way to the room; unknown codes fall to default and return false.
     */
    protected boolean dispatchMessage(int status, JSONObject o) {

        boolean result = false;
        DebugLog.verbose(tag, "hand : " + o.toString());
        switch (status) {
            case 10010312:
                onUserKicked(o);
                result = true;
                break;
            case 10010313:
                onUserBanned(o);
                result = true;
                break;
            case 10010202:
                result = true;
                break;
            case 50010102: {
                // FlywayParser needs the application context of the room's BaseKKRoom as well as
                // the JSON.
                FlywayParser flyway = new FlywayParser(((BaseKKRoom) room.getRoom()).getApplicationContext(), o);
                flyway.parse();
                room.onFlyWayList(flyway.getFlywayMessages());
                result = true;
                break;
            }
            case 10010374: {
                PictureListParser pictureListParser = new PictureListParser(o);
                pictureListParser.parse();
                if (room != null) {
                    room.onPictureList(pictureListParser);
                }
                result = true;
                break;
            }
            case 10020011: {
                MinRunWayParser minRunWayParser = new MinRunWayParser(o);
                minRunWayParser.parse();
                room.onMinRunWayMessage(minRunWayParser.getMinRunWay());
                result = true;
                break;
            }
            case 10010324:
                GiftWinningParser info = new GiftWinningParser(o);
                info.parse();
                if(room != null){
                    room.onPrizeInfo(info.getPairImage(), info.getGiftImage(), info.getPrizeRate());
                }
                result = true;
                break;
            case 10010234:
                try {

                    if (room != null) {
                        // Missing keys fall back to 0 for userId and identity, null for nickname
                        // and 0 for the level inside bLevel; for example {"userId":5,"bLevel":{}}
                        // calls onRoomUserUpdate(5, null, 0, 0). A value that cannot be read as
                        // the expected type throws inside the try, is printed, and the code is
                        // still reported as handled.
                        int userId = o.has("userId") ? o.getInt("userId") : 0;
                        String nickname = o.has("nickname") ? o.getString("nickname") : null;
                        int identity = o.has("identity") ? o.getInt("identity") : 0;
                        JSONObject bLevelo = o.has("bLevel") ? o.getJSONObject("bLevel") : null;
                        int bLevelLevel = (bLevelo != null && bLevelo.has("level")) ? bLevelo.getInt("level") : 0;
                        room.onRoomUserUpdate(userId, nickname, bLevelLevel, identity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = true;
                break;
            case 10010235:
                try {
                    // Same field reading and defaults as 10010234, but the user goes to
                    // onRoomUserRemove.
                    if (!(room == null)) {
                        int userId = o.has("userId") ? o.getInt("userId") : 0;
                        String nickname = o.has("nickname") ? o.getString("nickname") : null;
                        int identity = o.has("identity") ? o.getInt("identity") : 0;
                        JSONObject bLevelo = o.has("bLevel") ? o.getJSONObject("bLevel") : null;
                        int bLevelLevel = (bLevelo != null && bLevelo.has("level")) ? bLevelo.getInt("level") : 0;
                        room.onRoomUserRemove(userId, nickname, bLevelLevel, identity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = true;
                break;
            case 10010206:
                RoomMemberListParser roomMemberListParser = new RoomMemberListParser(o);
                roomMemberListParser.parse();
                if (room != null) {
                    room.onRoomMemberList(roomMemberListParser);
                }
                // reset runs as soon as onRoomMemberList returns and clears the parser's JSON and
                // member list, so the room has to read what it needs during that call.
                roomMemberListParser.reset();
                result = true;
                break;
            case 10010223:
                UserNoticeParser noticeParser = new UserNoticeParser(o);
                noticeParser.parse();
                if (room != null) {
                    if (status == 10010223) {
                        // sender and receiver are RoomMember objects that UserNoticeParser builds
                        // from the s- and d-prefixed fields.
                        room.onUserForbidden(noticeParser.getSender(), noticeParser.getReceiver(), noticeParser.getContent(), noticeParser.getInterval());
                    } else {
                        room.onUserKicked(noticeParser.getSender(), noticeParser.getReceiver(), noticeParser.getContent());
                    }
                }
                // Returns straight away instead of setting result; the outcome, true, is the same.
                return true;
            case 10010309:
                result = true;
                break;
            case 10020001:
                // The three room-setting codes go through the public helpers at the end of the
                // class, which subclasses can override.
                onRoomStatus(o);
                result = true;
                break;
            case 10020003:
                onRoomNotice(o);
                result = true;
                break;
            case 10020004:
                onRoomSetting(o);
                result = true;
                break;
            default:
                break;

        }
        return result;
    }

    /**
     * Reads userId as a long, leaving 0 when the key is missing or unreadable, and acts only when
     * it equals AppConfig.lastUpdateTime, so a missing key matches only when that value is also 0.
     * On a match the room gets onRoomInfoChanged(4, false, 0, 0).
     */
    private void onUserKicked(JSONObject o) {
        long userId = 0;
        try {
            userId = o.has("userId") ? o.getLong("userId") : 0;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AppConfig.lastUpdateTime == userId) {
            if (room != null) {
                room.onRoomInfoChanged(4, false, 0, 0);
            }
        }
    }


    /**
     * Same check as onUserKicked; the only difference is the first argument to onRoomInfoChanged,
     * 6 instead of 4.
     */
    private void onUserBanned(JSONObject o) {
        long userId = 0;
        try {
            userId = o.has("userId") ? o.getLong("userId") : 0;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AppConfig.lastUpdateTime == userId) {
            if (room != null) {
                room.onRoomInfoChanged(6, false, 0, 0);
            }
        }
    }

    /**
     * Reached from code 10020004; the raw JSON goes unchanged to onPrivateVRKickOut.
     */
    public void onRoomSetting(JSONObject json) {
        if (room != null) {
            room.onPrivateVRKickOut(json);
        }
    }

    /**
     * Reached from code 10020001 and forwards the raw JSON to onPrivateVRModeSwitch.
     */
    public void onRoomStatus(JSONObject json) {
        if (room != null) {
            room.onPrivateVRModeSwitch(json);
        }
    }

    /**
     * Reached from code 10020003 and forwards the raw JSON to onPrivateVRApplyHandle.
     */
    public void onRoomNotice(JSONObject json) {
        if (room != null) {
            room.onPrivateVRApplyHandle(json);
        }
    }
}
