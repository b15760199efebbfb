/*
 * Turns each incoming socket text into listener callbacks. onMessage drops everything once
 * setState has set CLOSED, parses the text as JSON (malformed text is logged and dropped) and
 * reads its numeric tag with JsonBean.getMsgTag. It then offers the message to the interceptors in
 * the order they were added, and the first that returns true consumes it. Otherwise the tag
 * selects a parser or a few fields and the SocketListener2 callback that receives them, and tags
 * with no case go to onJsonWithCode. Many cases clear or reset their parser after the callback, so
 * listeners must read its data during the call.
 */
package com.galmeto.kkcommon.net.message;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.room.parser.AudienceCountParser;
import com.galmeto.kkcommon.room.parser.AwardInfoParser;
import com.galmeto.kkcommon.room.parser.BalanceParser;
import com.galmeto.kkcommon.room.parser.BalanceParser2;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.ConfirmDialogParser;
import com.galmeto.kkcommon.room.parser.ContentMessage;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.DialogInfo;
import com.galmeto.kkcommon.room.parser.GiftCatalogDownloadParser;
import com.galmeto.kkcommon.room.parser.GiftCatalogParser;
import com.galmeto.kkcommon.room.parser.GiftIdListParser;
import com.galmeto.kkcommon.room.parser.GiftListParser;
import com.galmeto.kkcommon.room.parser.GiftListParser2;
import com.galmeto.kkcommon.room.parser.GiftListParser3;
import com.galmeto.kkcommon.room.parser.GiftListRefreshParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.parser.GiftUnlockParser;
import com.galmeto.kkcommon.room.parser.MsgParser;
import com.galmeto.kkcommon.room.parser.PmcParser;
import com.galmeto.kkcommon.room.parser.RedPacketParser;
import com.galmeto.kkcommon.room.parser.RoomEmoInfoParser;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.room.parser.RoomOwnerParser;
import com.galmeto.kkcommon.room.parser.StockGiftParser;
import com.galmeto.kkcommon.room.parser.TreasureBoxParser;
import com.galmeto.kkcommon.room.parser.UserLevelParser;
import com.galmeto.kkcommon.room.parser.GiftIdListParser.UserInfoParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInThread extends MessageThread {
    /**
     * Handed only to the gift parsers that take it: GiftListParser3, GiftParser, GiftListParser2,
     * StockGiftParser and GiftIdListParser.
     */
    protected Context context;
    /**
     * Null-checked before each callback, so with no listener messages are still parsed, except tag
     * 30000003, which is then skipped entirely.
     */
    SocketListener2 listener;
    /**
     * Starts as CONNECTED; only CLOSED changes what onMessage does.
     */
    private SocketMessageBase.ConnectionState state = SocketMessageBase.ConnectionState.CONNECTED;
    /**
     * Created on the first addHandler and null until then, which onMessage treats as having no
     * interceptors.
     */
    private List<MessageInterceptor> handlers;

    /**
     * The SocketEventDispatcher is stored under its SocketListener2 type, so only that interface's
     * callbacks are used.
     */
    public MessageInThread(Context c,  SocketEventDispatcher listener) {
        threadName = "MessageInThread";
        context = c;
        this.listener = listener;
    }

    /**
     * Duplicates are kept, so an interceptor added twice sees each message twice unless its first
     * call returns true.
     */
    public void addHandler(MessageInterceptor handler){
        if(null == handlers){
            handlers = new ArrayList<>();
        }
        handlers.add(handler);
    }

    /**
     * Removes the first equal occurrence only; a handler that was never added is ignored.
     */
    public void removeHandler(MessageInterceptor handler){
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    @Override
    protected void onMessage(String msg) {
        // Logged before the CLOSED check, so even dropped messages appear in the log.
        DebugLog.info(threadName, "doTask->" + msg);
        if (state == SocketMessageBase.ConnectionState.CLOSED) {
            return;
        }
        JSONObject msgJson = null;
        int msgTag = -1;
        // Lowers the priority of whichever thread runs onMessage to background, on every message.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            msgJson = new JSONObject(msg);
        } catch (JSONException e) {
            DebugLog.error(threadName, "JSONObject format error:" + e.getMessage());
            e.printStackTrace();
        }
        // msgJson is still null only when the JSONException above was caught.
        if (msgJson == null) {
            DebugLog.error(threadName, "what msg ?!! ->" + msg);
            return;
        }
        msgTag = JsonBean.getMsgTag(msgJson);
        DebugLog.info(threadName, "msgTag->" + msgTag);

        // Interceptors run before the switch, so one returning true hides the message from the
        // listener entirely, including the default onJsonWithCode path.
        if (null != handlers) {
            for (MessageInterceptor handler : handlers) {
                if (handler.handleMessage(msgTag, msgJson)) {
                    return;
                }
            }
        }

        switch (msgTag) {
            case 10010204: {
                RoomOwnerParser parser = new RoomOwnerParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onRoomOwner(parser);
                }
                break;
            }
            // Tags ending in 13 and 12 go to the Update callbacks and those ending in 23 and 22 to
            // the plain ones; each pair builds the same parser type.
            case 20020113: {
                RoomMemberParser parser = new RoomMemberParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onRoomMemberUpdate(parser);
                }
                break;
            }
            case 20020123: {
                RoomMemberParser parser = new RoomMemberParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onRoomMember(parser);
                }
                break;
            }
            case 20020112: {
                AudienceCountParser parser = new AudienceCountParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onAudienceCountUpdate(parser);
                }
                break;
            }
            case 20020122: {
                AudienceCountParser parser = new AudienceCountParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onAudienceCount(parser);
                }
                break;
            }
            // onConnected and onDisconnected act here as begin and end markers around parsing, not
            // as connection events. The parser itself is not passed on, so listeners learn only
            // that the refresh ran. Tag 10010804 follows the same pattern.
            case 10010382: {
                if (listener != null) {
                    listener.onConnected();
                }

                GiftListRefreshParser parser = new GiftListRefreshParser(msgJson);
                parser.parse();

                if (listener != null) {
                    listener.onDisconnected();
                }
                break;
            }
            // clear runs after the callback, so a listener must copy what it needs during
            // onUserLevel. Tags 10010377 and 10010378 do the same.
            case 10010376: {
                UserLevelParser parser = new UserLevelParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onUserLevel(parser);
                }
                parser.clear();
                break;
            }
            case 10010377: {
                UserLevelParser parser = new UserLevelParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onUserLevelUpdate(parser);
                }
                parser.clear();
                break;
            }
            // Only onDisconnected follows parsing, with no opening onConnected. Tags 10010407,
            // 10010409 and, when versionCode is 1, 10010439 behave alike.
            case 10010438: {
                GiftCatalogParser parser = new GiftCatalogParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onDisconnected();
                }
                break;
            }
            case 10010407:
            case 10010409: {
                GiftCatalogDownloadParser parser = new GiftCatalogDownloadParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onDisconnected();
                }
                break;
            }
            // The leftCoins value travels through onTimestamp; a missing key gives 0.
            case 10040001: {
                long cur = msgJson.optLong("leftCoins");
                if (listener != null) {
                    listener.onTimestamp(cur);
                }
                break;
            }

            // An explicit empty case keeps this tag out of the default branch, so onJsonWithCode
            // never sees it.
            case 10010207:
                break;

            // The member from getUser is handed over first, and clearUser is called only after the
            // callback returns.
            case 10010320: {
                UserInfoParser parser = new UserInfoParser(msgJson);
                parser.parseUserInfo();
                RoomMember ru = parser.getUser();
                if (listener != null) {
                    listener.onRoomMemberInfo(ru);
                }

                parser.clearUser();
                break;
            }

            case 10010378: {
                UserLevelParser parser = new UserLevelParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onUserLevelRemove(parser);
                }
                parser.clear();
                break;
            }

            // Unlike the other cases, the parser is built only when a listener exists, and release
            // follows the callback.
            case 30000003: {
                if (listener != null) {
                    ConfirmDialogParser parser = new ConfirmDialogParser(msgJson);
                    parser.parse();
                    if (listener != null) {
                        listener.onConfirmDialog(parser);
                    }
                    parser.release();
                }


                break;
            }

            // reset nulls nickname and giftName after onGiftHit, so a listener that keeps the
            // message loses those two values. hitId and the numeric fields remain.
            case 20020132: {
                GiftHitMessage giftHitMsg = new GiftHitMessage(msgJson);
                giftHitMsg.parse();
                if (listener != null) {
                    listener.onGiftHit(giftHitMsg);
                }
                giftHitMsg.reset();
                break;
            }

            case 10010440:
                if (listener != null) {
                    listener.onText(msgJson.optString("nickname"));
                }
                break;

            // Missing counts arrive as 0.
            case 10010441:
                if (listener != null) {
                    listener.onIntPair(msgJson.optInt("userCount"), msgJson.optInt("guestCount"));
                }
                break;

            // AwardInfoParser is cleared after dispatch, while TreasureBoxParser in the next case
            // is not.
            case 10010824:
                AwardInfoParser cif = new AwardInfoParser(msgJson);
                cif.parse();
                RoomConfig rc1 = cif.getAwardInfo();
                if (listener != null) {
                    listener.onRoomConfig(rc1);
                }
                cif.clear();
                break;

            case 10010825:
                TreasureBoxParser cif1 = new TreasureBoxParser(msgJson);
                cif1.parse();
                RoomConfig rc2 = cif1.getBox();
                if (listener != null) {
                    listener.onRoomConfigUpdate(rc2);
                }

                break;

            case 10010373: {
                if (listener != null) {
                    listener.onJson(msgJson);
                }
                break;
            }
            // Both tags share one parser, and copying msgTag into the detail lets the listener
            // tell them apart. getRedPacket must not return null here, since msgTag is assigned
            // before any check.
            case 10010800:
            case 10010898:
                RedPacketParser redParser = new RedPacketParser(msgJson);
                redParser.parse();
                RedPacketDetail info = redParser.getRedPacket();
                info.msgTag = msgTag;
                if (listener != null) {
                    listener.onRedPacket(info);
                }
                redParser.clearJson();

                break;

            case 10010804: {
                if (listener != null) {
                    listener.onConnected();
                }
                GiftListParser parser = new GiftListParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
            break;

            // The parsed list is not passed on; onResume3 only signals that parsing finished.
            case 10010266: {
                GiftListParser3 parser = new GiftListParser3(msgJson, context);
                parser.parseGiftList();

                if (listener != null) {
                    listener.onResume3();
                }

                break;
            }

            // One parser serves both tags: 10010267 goes to onGift and 10010268 to onGiftUpdate.
            case 10010267:
            case 10010268: {
                GiftParser parser = new GiftParser(msgJson, context);
                parser.parseGift();
                if (listener != null) {
                    if (msgTag == 10010267) {
                        listener.onGift(parser);
                    } else {
                        listener.onGiftUpdate(parser);
                    }
                }
            }
            break;
            case 10010384:
                // When GlobalConfig.versionCode is not 1, this tag and the next three do nothing
                // and break out instead of reaching the default onJsonWithCode. When it is 1, each
                // ends with a different generic callback: onClose, onTimeout, onHeartbeat,
                // onDisconnected.
                if (GlobalConfig.versionCode == 1) {
                    GiftListParser2 parser = new GiftListParser2(msgJson, context);
                    parser.parse();
                    if (listener != null) {
                        listener.onClose();
                    }
                }
                break;

            case 10010385: {
                if (GlobalConfig.versionCode == 1) {
                    StockGiftParser parser = new StockGiftParser(msgJson, context);
                    parser.parse();
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
                break;
            }

            case 10010387: {
                if (GlobalConfig.versionCode == 1) {
                    GiftIdListParser parser = new GiftIdListParser(msgJson, context);
                    parser.parseGiftIds();

                    if (listener != null) {
                        listener.onHeartbeat();
                    }

                }
                break;
            }

            case 10010439:
                if (GlobalConfig.versionCode == 1) {
                    GiftUnlockParser parser = new GiftUnlockParser(msgJson);
                    parser.parseGiftUnlockList();
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
                break;

            // reset runs after onGiftSend, so the same read-during-the-call rule applies.
            case 10010300:
                GiftSendParser parser = new GiftSendParser(msgJson);
                parser.parse();
                if (listener != null) {
                    listener.onGiftSend(parser);
                }
                parser.reset();
                break;

            case 50010101:
                MsgParser msgParser = new MsgParser(msgJson);
                msgParser.parse();
                if (listener != null) {
                    listener.onMsg(msgParser);
                }
                break;

            case 10010265:
                PmcParser pmcParser = new PmcParser(msgJson);
                pmcParser.parse();
                if (listener != null) {
                    listener.onPmc(pmcParser);
                }
                break;
            // Builds a Gift straight from top-level fields: a missing giftId or count becomes 0,
            // and missing names become empty strings.
            case 10010354:
                Gift gift = new Gift();
                gift.setId(msgJson.optInt("giftId"));
                gift.setName(msgJson.optString("giftName"));
                gift.setUnit(msgJson.optString("unit"));
                int gitCount = msgJson.optInt("count");
                if (listener != null) {
                    listener.onGiftWithCount(gift, gitCount);
                }
                break;
            // reset follows the callback, as with the parsers above.
            case 21:
                DialogInfo dialog = new DialogInfo(msgJson);
                dialog.parseFields();
                if (listener != null) {
                    listener.onDialogInfo(dialog);
                }
                dialog.reset();
                break;
            // The tag itself is the count passed on, so onCount receives one of 5, 8, 9, 10 or 11.
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                if (listener != null) {
                    listener.onCount(msgTag);
                }
                break;

            // A null list leaves the recommend list in CommonSettings untouched but still reaches
            // onList as null.
            case 10010375: {
                RoomEmoInfoParser parser3 = new RoomEmoInfoParser(msgJson);
                parser3.parse();
                ArrayList<UserCard> list = parser3.getEmoInfos();
                if (list != null) {
                    CommonSettings.getInstance().setRecommendList(list);
                }
                if (listener != null) {
                    listener.onList(list);
                }
                break;
            }

            // One ContentMessage serves three callbacks: 40000002 goes to onContentMessage,
            // 40000003 to onContentMessageUpdate and 40000001 to onContentMessageRemove.
            case 40000002:
            case 40000003:
            case 40000001:
                ContentMessage contentMessage = new ContentMessage(msgJson);
                contentMessage.parseContent();
                if (listener != null) {
                    switch(msgTag){
                        case 40000002:
                            listener.onContentMessage(contentMessage);
                            break;

                        case 40000003:
                            listener.onContentMessageUpdate(contentMessage);
                            break;

                        case 40000001:
                            listener.onContentMessageRemove(contentMessage);
                            break;
                    }
                }
                break;
            case 30000001:
                ContentParser contentParser = new ContentParser(msgJson);
                contentParser.parseContent();
                DebugLog.debug("devlog", "addSystem msg get " + contentParser.getContent() + (listener != null));
                // TextUtils.isEmpty treats null as empty, so onContentParser only ever receives
                // non-empty content.
                if (listener != null && !TextUtils.isEmpty(contentParser.getContent())) {
                    listener.onContentParser(contentParser);
                }
                break;
            case 10010209:
                ChatMessageParser2 deleteMessageParser = new ChatMessageParser2(msgJson);
                deleteMessageParser.parse();
                if (listener != null) {
                    listener.onChatMessageRemove(deleteMessageParser);
                }
                break;
            // Though placed mid-switch, default still catches only tags with no case. The boolean
            // from onJsonWithCode is ignored, and the error is logged only when there is no
            // listener.
            default:
                if (listener != null) {
                    listener.onJsonWithCode(msgTag, msgJson);
                    break;
                }
                DebugLog.error(threadName, "uncache msgtag->" + msgTag);
                break;
            case 60000001: {
                ChatMessageParser2 parser3 = new ChatMessageParser2(msgJson);
                parser3.parse();
                if (listener != null) {
                    listener.onChatMessage(parser3);
                }
                break;
            }
            case 60000002: {
                ChatMessageParser2 parser3 = new ChatMessageParser2(msgJson);
                parser3.parse();
                if (listener != null) {
                    listener.onChatMessageUpdate(parser3);
                }
                break;
            }
            // these tags are passed on with the tag itself as the first value
            case 49:
            case 20020101:
            case 20020103:
            case 20020104:
            case 20020105:
            case 20020106:
            case 20020107:
            case 20020109:
            case 20020110:
            case 20020111:
            case 20020114:
            case 20020115:
            case 20020118:
            case 20020130:
            case 20020131:
            case 20020133:
            case 50010202:
                if (listener != null) {
                   // -1 fills the second slot. MessageOutThread uses this same callback with 101
                   // first and a message tag second.
                   listener.onIntRange(msgTag, -1);
                }
                break;
            case 10010201: {
                BalanceParser balanceParser = new BalanceParser(msgJson);
                balanceParser.parse();
                if (listener != null) {
                    listener.onBalance(balanceParser);
                }
                balanceParser.reset();
                break;
            }
            case 10010208: {
                GiftMessageParser2 giftMessageParser2 = new GiftMessageParser2(msgJson);
                giftMessageParser2.parse();
                if (listener != null) {
                    listener.onGiftMessage2(giftMessageParser2);
                }
                giftMessageParser2.clear();
                break;
            }
            case 10010238: {
                BalanceParser2 balanceParser2 = new BalanceParser2(msgJson);
                balanceParser2.parse();
                if (listener != null) {
                    listener.onBalance2(balanceParser2);
                }
                break;
            }
            // chance defaults to -1 so a missing value differs from a real 0; leftTime defaults to
            // 0.
            case 10010353: {
                int chance = msgJson.optInt("chance", -1);
                int leftTime = msgJson.optInt("leftTime");
                if (listener != null) {
                    listener.onSizeChanged(chance, leftTime);
                }
                break;
            }
            // The callback takes all first and total second, the reverse of the order they are
            // read.
            case 10010370: {
                long total = msgJson.optLong("total", 0L);
                long all = msgJson.optLong("all", 0L);
                if (listener != null) {
                    listener.onTimeRange(all, total);
                }
                break;
            }
            case 10010383: {
                GiftMessageParser giftMessageParser = new GiftMessageParser(msgJson);
                giftMessageParser.parse();
                if (listener != null) {
                    listener.onGiftMessage(giftMessageParser);
                }
                break;
            }
        }
    }

    /**
     * CLOSED makes every later onMessage return right after logging, and any other state resumes
     * dispatch. A message already past the check finishes normally.
     */
    public void setState(SocketMessageBase.ConnectionState state) {
        this.state = state;
    }

}
