/*
 * Fans every socket event out to the listeners that RoomManager holds, and implements the same
 * SocketListener2 interface that those listeners implement. An instance of it is passed to
 * RoomSocketManager.connect, which gives it to the new SocketMessageBase. It keeps no state of its
 * own: each callback fetches the current registry through listeners() and forwards its arguments
 * unchanged to every entry. The only value it returns is from onJsonWithCode, which combines the
 * results of all listeners.
 */
package com.galmeto.kkcommon.net.message;

import android.util.SparseArray;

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
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SocketEventDispatcher implements SocketListener2 {

    // 所有已注册的监听，每个事件都转发给它们
    public SparseArray<SocketListener2> listeners() {
        // Nothing is cached: every call asks RoomManager again, so each loop step re-reads
        // whatever getEntries returns at that moment for the size check, keyAt and get.
        return RoomManager.getInstance().getEntries();
    }

    /**
     * Same pattern as every forwarding method below: the size guard only skips a loop that would
     * run zero times anyway, and each entry receives the same message object.
     */
    @Override
    public void onContentMessage(ContentMessage parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                // SparseArray keeps its keys sorted, so with entries under keys 7 and 3, i=0 gives
                // key 3 and i=1 gives key 7, and listener 3 is called first.
                int key = listeners().keyAt(i);
                listeners().get(key).onContentMessage(parser);
            }
        }
    }

    /**
     * Forwards the removal as is; the dispatcher does not track which content messages were added
     * earlier.
     */
    @Override
    public void onContentMessageRemove(ContentMessage message) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onContentMessageRemove(message);
            }
        }
    }

    /**
     * The update arrives as its own callback and is not linked to an earlier onContentMessage.
     */
    @Override
    public void onContentMessageUpdate(ContentMessage message) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onContentMessageUpdate(message);
            }
        }
    }

    /**
     * Takes a ContentParser rather than the ContentMessage used by the three content callbacks
     * above.
     */
    @Override
    public void onContentParser(ContentParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onContentParser(parser);
            }
        }

    }

    /**
     * Chat messages use the same add, update and remove split as content messages, each forwarded
     * on its own.
     */
    @Override
    public void onChatMessage(ChatMessageParser2 parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onChatMessage(parser);
            }
        }
    }

    @Override
    public void onChatMessageRemove(ChatMessageParser2 parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onChatMessageRemove(parser);
            }
        }
    }

    /**
     * Connection state callbacks take no arguments and go to every entry the same way.
     */
    @Override
    public void onConnected() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onConnected();
            }
        }
    }

    @Override
    public void onDisconnected() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onDisconnected();
            }
        }
    }

    /**
     * Forwarded as is; the dispatcher keeps no paused or resumed state between this and onResume3.
     */
    @Override
    public void onPause3() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onPause3();
            }
        }
    }

    /**
     * Both bounds are passed through unchecked, so a start greater than end reaches the listeners
     * as is.
     */
    @Override
    public void onIntRange(int start, int end) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onIntRange(start, end);
            }
        }
    }

    /**
     * The error is logged and its stack trace printed before any listener runs, so both appear
     * even when no listeners are registered.
     */
    @Override
    public void onError(Exception e) {
        // getMessage may return null, and the string concatenation then logs the word null.
        DebugLog.error("soccket", "==========onerror  1" + e.getMessage());
        e.printStackTrace();
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onError(e);
            }
        }
    }

    @Override
    public void onResume3() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onResume3();
            }
        }
    }

    /**
     * Close, timeout and heartbeat are separate callbacks, so a listener that needs all three must
     * handle each one.
     */
    @Override
    public void onClose() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onClose();
            }
        }
    }

    @Override
    public void onTimeout() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onTimeout();
            }
        }
    }

    @Override
    public void onHeartbeat() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onHeartbeat();
            }
        }
    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onChatMessageUpdate(parser);
            }
        }
    }

    /**
     * onGiftMessage and onGiftMessage2 take different parser types and are forwarded
     * independently.
     */
    @Override
    public void onGiftMessage2(GiftMessageParser2 parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGiftMessage2(parser);
            }
        }
    }

    /**
     * The status code is passed as a plain int with no mapping or filtering here.
     */
    @Override
    public void onStatusCode(int statusCode) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onStatusCode(statusCode);
            }
        }
    }

    /**
     * Timestamps travel as long values and are not converted here.
     */
    @Override
    public void onTimestamp(long timestamp) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onTimestamp(timestamp);
            }
        }
    }

    @Override
    public void onGiftMessage(GiftMessageParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGiftMessage(parser);
            }
        }
    }

    /**
     * User level events come as add, update and remove, all carrying a UserLevelParser.
     */
    @Override
    public void onUserLevel(UserLevelParser userLevelMessage) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onUserLevel(userLevelMessage);
            }
        }
    }

    @Override
    public void onUserLevelRemove(UserLevelParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onUserLevelRemove(parser);
            }
        }
    }

    @Override
    public void onUserLevelUpdate(UserLevelParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onUserLevelUpdate(parser);
            }
        }
    }

    /**
     * Room member add and update share RoomMemberParser; onRoomMemberInfo further down carries a
     * RoomMember struct instead.
     */
    @Override
    public void onRoomMember(RoomMemberParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRoomMember(parser);
            }
        }
    }

    @Override
    public void onRoomMemberUpdate(RoomMemberParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRoomMemberUpdate(parser);
            }
        }
    }

    @Override
    public void onAudienceCount(AudienceCountParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onAudienceCount(parser);
            }
        }
    }

    @Override
    public void onAudienceCountUpdate(AudienceCountParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onAudienceCountUpdate(parser);
            }
        }
    }

    /**
     * GiftHitMessage belongs to this package, unlike the room parser types used by most other
     * callbacks.
     */
    @Override
    public void onGiftHit(GiftHitMessage giftHitMessage) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGiftHit(giftHitMessage);
            }
        }
    }

    @Override
    public void onBalance2(BalanceParser2 parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onBalance2(parser);
            }
        }
    }

    @Override
    public void onConfirmDialog(ConfirmDialogParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onConfirmDialog(parser);
            }
        }
    }

    @Override
    public void onDialogInfo(DialogInfo dialogInfo) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onDialogInfo(dialogInfo);
            }
        }
    }

    /**
     * A single count goes out here; onIntPair passes a count together with a second value.
     */
    @Override
    public void onCount(int usersCount) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onCount(usersCount);
            }
        }
    }

    /**
     * Both ends of the range are longs and are forwarded unchanged.
     */
    @Override
    public void onTimeRange(long beginTS, long endTS) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onTimeRange(beginTS, endTS);
            }
        }
    }

    @Override
    public void onPmc(PmcParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onPmc(parser);
            }
        }
    }

    @Override
    public void onBalance(BalanceParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onBalance(parser);
            }
        }
    }

    /**
     * Raw text is forwarded without parsing.
     */
    @Override
    public void onText(String msg) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onText(msg);
            }
        }
    }

    @Override
    public void onIntPair(int usersCount, int newRand) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onIntPair(usersCount, newRand);
            }
        }
    }

    @Override
    public void onGift(GiftParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGift(parser);
            }
        }
    }

    @Override
    public void onGiftUpdate(GiftParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGiftUpdate(parser);
            }
        }
    }

    /**
     * Still forwarded to every listener even though the interface marks it deprecated.
     */
    @Override
    public void onRoomOwner(RoomOwnerParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRoomOwner(parser);
            }
        }
    }

    /**
     * Example: three listeners that return false, true and false all run, and handled goes from
     * false to true and stays true, so the method returns true. With no listeners it returns
     * false.
     */
    @Override
    public boolean onJsonWithCode(int opCode, JSONObject json) {
        // Every listener is called even after one returns true, and the results are combined.
        boolean handled = false;
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                // The compound OR assignment always evaluates its right side, so later listeners
                // are called even after one has returned true.
                handled |= listeners().get(key).onJsonWithCode(opCode, json);
            }
        }
        // Returns true if any listener handled the code.
        return handled;
    }

    @Override
    public void onReconnecting() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onReconnecting();
            }
        }
    }

    /**
     * Unlike the other forwarding methods, this one looks up each entry into a local before using
     * it.
     */
    @Override
    public void onRefresh() {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                SocketListener2 dispatcher = listeners().get(key);
                // A null entry is skipped, and the remaining entries are still notified.
                if (null != dispatcher) {
                    dispatcher.onRefresh();
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onSizeChanged(w, h);
            }
        }
    }

    /**
     * The gift and its count go out as two arguments, not as one parser object.
     */
    @Override
    public void onGiftWithCount(Gift gift, int count) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGiftWithCount(gift, count);
            }
        }
    }

    @Override
    public void onGiftSend(GiftSendParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onGiftSend(parser);
            }
        }
    }

    @Override
    public void onMsg(MsgParser msg) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onMsg(msg);
            }
        }
    }

    @Override
    public void onRedPacket(RedPacketDetail msg) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRedPacket(msg);
            }
        }
    }

    @Override
    public void onRoomConfig(RoomConfig roomConfig) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRoomConfig(roomConfig);
            }
        }
    }

    @Override
    public void onRoomConfigUpdate(RoomConfig parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRoomConfigUpdate(parser);
            }
        }
    }

    /**
     * onJson carries only the object, while onJsonWithCode also passes an opcode and collects a
     * result.
     */
    @Override
    public void onJson(JSONObject msg) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onJson(msg);
            }
        }
    }

    /**
     * The same list instance goes to every listener, so a change one listener makes is seen by the
     * next.
     */
    @Override
    public void onList(ArrayList<UserCard> list) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onList(list);
            }
        }
    }

    /**
     * Both the flag and the expiry time are passed unchanged.
     */
    @Override
    public void onFlagged(boolean deleted, long expireTime) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onFlagged(deleted, expireTime);
            }
        }
    }

    @Override
    public void onRoomMemberInfo(RoomMember roomMember) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onRoomMemberInfo(roomMember);
            }
        }
    }

    /**
     * This is the last event the dispatcher forwards.
     */
    @Override
    public void onProgRoomChange(ProgRoomChangeParser parser) {
        if (listeners().size() > 0) {
            for (int i = 0; i < listeners().size(); i++) {
                int key = listeners().keyAt(i);
                listeners().get(key).onProgRoomChange(parser);
            }
        }
    }
}
