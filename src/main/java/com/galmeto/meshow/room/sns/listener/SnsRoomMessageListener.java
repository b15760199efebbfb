/*
 * Turns numbered socket messages with JSON bodies into typed callbacks for a room. onJsonWithCode
 * passes each tag and object to dispatchMessage, which switches on the tag. Most branches build a
 * parser over the object, call parse, pass the parsed fields or the parser itself to one callback,
 * and sometimes call release afterwards. Subclasses supply the behavior by implementing the
 * abstract callbacks; the few with empty bodies are optional to override. The boolean sent back to
 * the socket layer is fixed per tag rather than derived from the message, and this class keeps no
 * state between messages.
 */
package com.galmeto.meshow.room.sns.listener;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ActorParser;
import com.galmeto.kkcommon.room.parser.ActorResultParser;
import com.galmeto.kkcommon.room.parser.ChatMessageParser;
import com.galmeto.kkcommon.room.parser.CodeParser;
import com.galmeto.kkcommon.net.message.parser.CountParser;
import com.galmeto.kkcommon.net.message.parser.GiftWinningParser;
import com.galmeto.kkcommon.room.parser.FlywayParser;
import com.galmeto.kkcommon.room.parser.FuncTagParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.InviteInfo;
import com.galmeto.kkcommon.room.parser.InviteParser;
import com.galmeto.kkcommon.room.parser.InviteParser2;
import com.galmeto.kkcommon.room.parser.PictureListParser;
import com.galmeto.kkcommon.room.parser.PkFansInfo;
import com.galmeto.kkcommon.room.parser.PkIdParser;
import com.galmeto.kkcommon.room.parser.PkInfoParser;
import com.galmeto.kkcommon.room.parser.PkResultParser;
import com.galmeto.kkcommon.room.parser.PkScoreParser;
import com.galmeto.kkcommon.room.parser.PkScoreParser2;
import com.galmeto.kkcommon.room.parser.PlugParser;
import com.galmeto.kkcommon.room.parser.PropExchangeParser;
import com.galmeto.kkcommon.room.parser.PropInfo;
import com.galmeto.kkcommon.room.parser.PropListParser;
import com.galmeto.kkcommon.room.parser.PunishedActorParser;
import com.galmeto.kkcommon.room.parser.PunishmentListParser;
import com.galmeto.kkcommon.room.parser.RoomOwnerParser;
import com.galmeto.kkcommon.room.parser.RoomReasonParser;
import com.galmeto.kkcommon.room.parser.UserAmountParser;
import com.galmeto.kkcommon.room.parser.UserIdParser;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.room.flyway.MarqueeMessageItem;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.CropRegion;
import com.galmeto.kkcommon.struct.LinkTag;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.Section;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem.BreakingNewsRoomItem.BreakingNewsJsonParser;
import com.galmeto.meshow.room.chat.RoomPost;
import com.galmeto.meshow.room.sns.date.DateChatParser;
import com.galmeto.meshow.room.sns.date.DateInteractionParser;
import com.galmeto.meshow.room.sns.date.DatePropParser;
import com.galmeto.meshow.room.sns.date.DateRoomInfoParser;
import com.galmeto.meshow.room.sns.date.DateStateParser;
import com.galmeto.meshow.room.sns.date.DateUserParser;
import com.galmeto.meshow.room.sns.date.FollowActionParser;
import com.galmeto.meshow.room.sns.date.GiftBoxParser;
import com.galmeto.meshow.room.sns.date.GuardInfoParser;
import com.galmeto.meshow.room.sns.date.GuestInfo;
import com.galmeto.meshow.room.sns.date.NicknameChangeParser;
import com.galmeto.meshow.room.sns.date.ParkListParser;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.meshow.room.sns.date.RankDiffParser;
import com.galmeto.meshow.room.sns.date.RedPacketDetailsParser;
import com.galmeto.meshow.room.sns.date.RedPacketGiftParser;
import com.galmeto.meshow.room.sns.date.RedPacketListParser;
import com.galmeto.meshow.room.sns.date.RedPacketRobResultParser;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;
import com.galmeto.meshow.room.sns.date.SaleUpdateData;
import com.galmeto.meshow.room.sns.date.RoomSeatParser;
import com.galmeto.meshow.room.struct.LiveRoomInfo;
import com.galmeto.meshow.room.struct.RedPacketGift;
import com.galmeto.meshow.room.struct.RedPacketRecord;
import com.galmeto.meshow.room.struct.RoomPark;
import com.galmeto.meshow.room.struct.RoomSeat;
import com.galmeto.meshow.room.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.GroupKey;
import com.galmeto.meshow.struct.NobilityAniBean;
import com.galmeto.meshow.struct.ScheduleSlot;
import com.galmeto.meshow.struct.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A concrete subclass must implement every abstract callback below. dispatchMessage checks nothing
 * about the current room before invoking one, so each callback can run whenever its tag arrives.
 */
public abstract class SnsRoomMessageListener implements SocketListener2 {
    /**
     * Log tag for the debug and info lines in dispatchMessage. Because it uses
     * SnsRoomMessageListener.class, it is the simple name of this base class, not of the running
     * subclass.
     */
    private static final String TAG = SnsRoomMessageListener.class.getSimpleName();

    /**
     * All decisions are made in dispatchMessage, including the return value, so changing which
     * tags report true or false is done there.
     */
    @Override
    public boolean onJsonWithCode(int tag, JSONObject jo) {
        return dispatchMessage(tag, jo);
    }

    /**
     * Empty default that dispatchMessage still invokes for tag 10010219, so a subclass overriding
     * it receives that message despite the deprecation marker.
     */
    @Deprecated
    public void onSnsClosed() {

    }

    /**
     * Empty default shared by tags 10010216, 10010217 and 10010218. All three build the same
     * ProgRoomChangeParser and pass it here already parsed, so the tag itself is not available to
     * this callback.
     */
    @Deprecated
    public void onMessageAck(ProgRoomChangeParser parser) {

    }

    /**
     * Empty default invoked for tag 20020120 without reading the message body.
     */
    @Deprecated
    public void onRoomReset() {

    }

    /**
     * Empty default reached from two tags, 10010202 and 50010201, both with the list returned by
     * ParkListParser.getParks after parse.
     */
    @Deprecated
    public void onRoomList(ArrayList<RoomPark> list) {

    }

    /**
     * Empty default for tag 10010239 that receives the seats from RoomSeatParser.
     */
    @Deprecated
    public void onSeatList(ArrayList<RoomSeat> list) {

    }

    /**
     * Empty default for tag 10010248. The argument is null when the expected key is absent or
     * reading it throws, so an override must accept null.
     */
    public void onNotice(String notice) {

    }

    /**
     * Empty default for tag 10010264 that receives the list built by a DateChatParser, which is
     * constructed with the application instance as well as the JSON.
     */
    public void onChatMessages(ArrayList<ChatCallback> history) {

    }

    /**
     * Empty default for tag 10010273. RedPacketGiftParser.release is called only after this
     * returns.
     */
    @Deprecated
    public void onHistoryList(ArrayList<RedPacketGift> list) {

    }

    // 按消息号解析 JSON 并回调对应方法
    private boolean dispatchMessage(int tag, JSONObject jo) {
        // Every incoming tag is logged here before the switch, including tags that fall through to
        // default.
        DebugLog.debug(TAG, "msgTag = " + tag);
        // One try wraps the whole switch, so a failure in any parser or callback ends this message
        // with false instead of propagating into the socket layer.
        try {
            switch (tag) {
                // These five tags carry no body that is read here. The tag is forwarded so one
                // callback can tell them apart.
                case 5:
                case 8:
                case 9:
                case 10:
                case 11: {
                    onSimpleMessage(tag);
                    return true;
                }
                // These tags are forwarded with their JSON untouched and reported as handled; any
                // parsing is up to the subclass in onUnhandledMessage.
                case 12:
                case 13:
                case 16:
                case 18:
                case 19:
                case 20:
                case 22:
                case 10010251:
                case 10010252:
                case 10010253:
                case 10010254:
                case 10010257:
                case 10010258:
                case 10010259:
                case 10010260:
                case 10010262:
                case 10010293:
                case 10010294: {
                    onUnhandledMessage(tag, jo);
                    return true;
                }
                // The body is ignored; only the dedicated hook runs.
                case 29: {
                    onTag29();
                    return true;
                }
                // Same handling as tag 50010201; both tags end in onRoomList.
                case 10010202: {
                    ParkListParser parser = new ParkListParser(jo);
                    parser.parse();
                    onRoomList(parser.getParks());
                    return true;
                }
                // The parser object itself is handed over, so the callback reads whatever parse()
                // filled in. Tag 10010212 below uses the same parser type but reports through
                // onRoomMemberListChanged.
                case 10010206: {
                    RoomMemberListParser parser = new RoomMemberListParser(jo);
                    parser.parse();
                    onRoomMemberList(parser);
                    return true;
                }
                case 10010212: {
                    RoomMemberListParser parser = new RoomMemberListParser(jo);
                    parser.parse();
                    onRoomMemberListChanged(parser);
                    return true;
                }
                // Three tags share one parser and one callback. Nothing about which of the three
                // arrived reaches onMessageAck.
                case 10010216:
                case 10010217:
                case 10010218: {
                    ProgRoomChangeParser parser = new ProgRoomChangeParser(jo);
                    parser.parse();
                    onMessageAck(parser);
                    return true;
                }
                case 10010219: {
                    if (jo.has("")) {
                        try {
                            jo.getString("");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    onSnsClosed();
                    return true;
                }
                // Both tags share DateInteractionParser. Only 10010223 forwards getInterval,
                // through onMemberPairWithCount. For 10010224 the interval is parsed but dropped,
                // and onMemberPair gets just sender, receiver and content.
                case 10010223:
                case 10010224: {
                    DateInteractionParser parser = new DateInteractionParser(jo);
                    parser.parse();
                    if (tag == 10010223) {
                        onMemberPairWithCount(parser.getSender(), parser.getReceiver(),
                                parser.getContent(), parser.getInterval());
                    } else {
                        onMemberPair(parser.getSender(), parser.getReceiver(), parser.getContent());
                    }
                    return true;
                }
                // Both strings start as null and stay null when their key is missing. Example:
                // {"noticeContent":"hi"} gives onPairData("hi", null). If reading noticeHref
                // throws, the content already read is kept. onPairData runs in every case.
                case 10010229: {
                    String noticecontent = null;
                    String noticehref = null;
                    try {
                        noticecontent = jo.has("noticeContent") ? jo.getString("noticeContent") : null;
                        if (jo.has("noticeHref")) {
                            noticehref = jo.getString("noticeHref");
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    onPairData(noticecontent, noticehref);
                    return true;
                }
                // Tag 10010812 uses the same DateStateParser but calls onRoomStateMessage instead
                // of onDateStatus.
                case 10010233: {
                    DateStateParser parser = new DateStateParser(jo);
                    parser.parse();
                    onDateStatus(parser);
                    return true;
                }
                // The flag is true only for 10010234. Example: tag 10010235 with {"userId":7}
                // calls onUserFlagChanged(false, 7). optLong yields 0 when userId is missing.
                case 10010234:
                case 10010235: {
                    onUserFlagChanged(tag == 10010234, jo.optLong("userId"));
                    return true;
                }
                case 10010239: {
                    RoomSeatParser parser = new RoomSeatParser(jo);
                    parser.parse();
                    onSeatList(parser.getSeats());
                    return true;
                }
                // GuestInfo acts as its own parser: it is constructed over the JSON, parsed, then
                // passed whole to the callback.
                case 10010240: {
                    GuestInfo parser = new GuestInfo(jo);
                    parser.parse();
                    onGuestInfo(parser);
                    return true;
                }
                // notice stays null unless the key is present and readable. A JSONException is
                // printed and does not stop onNotice.
                case 10010248: {
                    String notice = null;
                    if (jo.has("")) {
                        try {
                            notice = jo.getString("");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    onNotice(notice);
                    return true;
                }
                // Accepted and reported as handled without reading the body or calling any
                // callback.
                case 10010263: {
                    return true;
                }
                // The full JSON body is written to the debug log before it is parsed.
                case 10010264: {
                    DebugLog.debug(TAG, "llll ON_ROOM_PUBLIC_HISTORY_MSG jo: " + jo.toString());
                    DateChatParser parser = new DateChatParser(KKCommonApplication.getInstance(), jo);
                    parser.parse();
                    onChatMessages(parser.getChatList());
                    return true;
                }
                // In this and the branches that follow, release runs only after the callback
                // returns. If parse or the callback throws, release is skipped because control
                // jumps to the outer catch.
                case 10010273: {
                    RedPacketGiftParser parser = new RedPacketGiftParser(jo);
                    parser.parse();
                    onHistoryList(parser.getGifts());
                    parser.release();
                    return true;
                }
                // Unlike the branches that use parser classes, this one fills a RedPacketRecord
                // directly and logs the raw body at info level first.
                case 10010274: {
                    DebugLog.info(TAG, "RedPacket newGiftRed jo= " + jo);

                    // A JSONException from a wrongly typed field or malformed sPropList text
                    // abandons the record before onRedPacket. The tag still returns true below.
                    try {
                        RedPacketRecord redPackGame = new RedPacketRecord();
                        // Each field is copied only when its key is present; otherwise the record
                        // keeps the default value RedPacketRecord gives it.
                        if (jo.has("redPaperId")) {
                            redPackGame.redPaperId = jo.getString("redPaperId");
                        }
                        if (jo.has("")) {
                            redPackGame.senderUserId = jo.getLong("");
                        }
                        if (jo.has("sNickname")) {
                            redPackGame.senderNickname = jo.getString("sNickname");
                        }
                        // The stored portrait is the received string followed by !60. For example,
                        // sPortrait "a.jpg" is stored as "a.jpg!60".
                        if (jo.has("sPortrait")) {
                            if (jo.getString("sPortrait") != null) {
                                redPackGame.senderPortrait = "" + jo.getString("sPortrait")
                                        + "!60";
                            }
                        }
                        if (jo.has("sRichLevel")) {
                            redPackGame.senderRichLevel = jo.getInt("sRichLevel");
                        }
                        // sPropList holds JSON array text inside a string, so it is parsed a
                        // second time before CommonUtil.getCodeFromArray reads it. An empty string
                        // only logs an error and leaves propList unset.
                        if (jo.has("sPropList")) {
                            String propList = jo.getString("sPropList");
                            if (!TextUtils.isEmpty(propList)) {
                                JSONArray array = new JSONArray(propList);
                                redPackGame.propList = CommonUtil.getCodeFromArray(array);
                            } else {
                                DebugLog.error(TAG, "no propList value");
                            }
                        }
                        if (jo.has("giveTime")) {
                            redPackGame.giveTime = jo.getLong("giveTime");
                        }
                        if (jo.has("moneyCount")) {
                            redPackGame.moneyCount = jo.getLong("moneyCount");
                        }
                        if (jo.has("redCount")) {
                            redPackGame.redCount = jo.getInt("redCount");
                        }

                        // This is reached only when every present field was read without an
                        // exception.
                        onRedPacket(redPackGame);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    return true;
                }
                case 10010275: {
                    RedPacketRobResultParser parser = new RedPacketRobResultParser(jo);
                    parser.parse();
                    onRedPacketRobbed(parser.getResult());
                    parser.release();
                    return true;
                }
                case 10010276: {
                    RedPacketListParser parser = new RedPacketListParser(jo);
                    parser.parse();
                    onRedPacketList(parser.getRedPackets());
                    parser.release();
                    return true;
                }
                // Two values are passed: the list of red packet users and a portrait string, both
                // taken from the same parser before release.
                case 10010277: {
                    RedPacketDetailsParser parser = new RedPacketDetailsParser(jo);
                    parser.parse();
                    onRedPacketDetails(parser.getRedUsers(), parser.getPortrait());
                    parser.release();
                    return true;
                }
                // The body is ignored; only the dedicated hook runs.
                case 10010308: {
                    onTag10010308();
                    return true;
                }
                // onRoomData is overloaded. The overload that runs is chosen by the declared type
                // of what getProp returns, not by the tag.
                case 10010314: {
                    DatePropParser parser = new DatePropParser(jo);
                    parser.parse();
                    onRoomData(parser.getProp());
                    parser.release();
                    return true;
                }
                // Arguments go in this order: old nickname, new nickname, user id. This matches
                // onNicknameChanged(pairNick, nickname, userId).
                case 10010317: {
                    NicknameChangeParser parser = new NicknameChangeParser(jo);
                    parser.parse();
                    onNicknameChanged(parser.getOldNickname(), parser.getNewNickname(), parser.getUserId());
                    return true;
                }
                case 10010321: {
                    FollowActionParser parser = new FollowActionParser(jo);
                    parser.parse();
                    onFollowAction(parser);
                    return true;
                }
                case 10010322: {
                    RankDiffParser parser = new RankDiffParser(jo);
                    parser.parse();
                    parser.release();
                    return true;
                }
                // onUrlMessage runs only when a url key exists. Without one, no callback runs but
                // the tag still returns true.
                case 10010323: {
                    if (jo.has("url")) {
                        try {
                            onUrlMessage(jo.getString("url"));
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    return true;
                }
                // The three strings from GiftWinningParser go in this order: pair image, gift
                // image, prize rate.
                case 10010324: {
                    GiftWinningParser parser = new GiftWinningParser(jo);
                    parser.parse();
                    onPrizeInfo(parser.getPairImage(), parser.getGiftImage(), parser.getPrizeRate());
                    return true;
                }
                case 10010366: {
                    DateRoomInfoParser parser = new DateRoomInfoParser(jo);
                    parser.parse();
                    onDateRoomInfo(parser);
                    return true;
                }
                case 10010367: {
                    GuardInfoParser parser = new GuardInfoParser(jo);
                    parser.parse();
                    onRoomData(parser.getGuardInfo());
                    parser.release();
                    return true;
                }
                case 10010368: {
                    DateUserParser parser = new DateUserParser(jo);
                    parser.parse();
                    onPairData(parser.getUserId(), parser.getNickname());
                    return true;
                }
                case 10010374: {
                    PictureListParser parser = new PictureListParser(jo);
                    parser.parse();
                    onPictureList(parser);
                    return true;
                }
                // Here onRoomData receives the public scoreInfo field rather than a getter result;
                // the overload is chosen by that field's type.
                case 10010399: {
                    PkScoreParser parser = new PkScoreParser(jo);
                    parser.parse();
                    onRoomData(parser.scoreInfo);
                    parser.release();
                    return true;
                }
                // From this tag on, many branches return false even after a callback ran, so the
                // result does not tell whether a callback was made.
                case 10010400: {
                    PkFansInfo parser = new PkFansInfo(jo);
                    parser.parse();
                    onPkFans(parser);
                    parser.release();
                    return false;
                }
                case 10010401: {
                    UserIdParser parser = new UserIdParser(jo);
                    parser.parse();
                    onUserIdMessage(parser.userId);
                    parser.release();
                    return false;
                }
                case 10010405: {
                    PkInfoParser parser = new PkInfoParser(jo);
                    parser.parse();
                    onPkInfo(parser);
                    parser.release();
                    return false;
                }
                case 10010406: {
                    PropListParser parser = new PropListParser(jo);
                    parser.parse();
                    onValueMessage(parser.propList);
                    parser.release();
                    return false;
                }
                // Same parser type as tags 10010530 and 10010534, but here the portrait is passed
                // exactly as parsed, without the !60 suffix those branches add.
                case 10010411: {
                    InviteParser2 parser = new InviteParser2(jo);
                    parser.parse();
                    onPairUpdate(parser.userId, parser.inviteId, parser.nickname, parser.portrait);
                    parser.release();
                    return false;
                }
                // Tags 10010412, 10010413 and 10010414 share InviteParser. 10010412 forwards only
                // inviteId; 10010413 and 10010414 also forward code, as a level and as a position
                // respectively.
                case 10010412: {
                    InviteParser parser = new InviteParser(jo);
                    parser.parse();
                    onUserUpdate(parser.inviteId);
                    parser.release();
                    return false;
                }
                case 10010413: {
                    InviteParser parser = new InviteParser(jo);
                    parser.parse();
                    onUserLevelChanged(parser.inviteId, parser.code);
                    parser.release();
                    return false;
                }
                case 10010414: {
                    InviteParser parser = new InviteParser(jo);
                    parser.parse();
                    onUserPositionChanged(parser.inviteId, parser.code);
                    parser.release();
                    return false;
                }
                case 10010415: {
                    ActorResultParser parser = new ActorResultParser(jo);
                    parser.parse();
                    onActorResult(parser.actorId, parser.code);
                    parser.release();
                    return false;
                }
                case 10010416: {
                    ActorParser parser = new ActorParser(jo);
                    parser.parse();
                    onActorMessage(parser.actorId);
                    parser.release();
                    return false;
                }
                // Same parser type as tag 10010405, but only its pkInfo field goes to onRoomData,
                // and no release follows.
                case 10010417: {
                    PkIdParser parser = new PkIdParser(jo);
                    parser.parse();
                    onPkId(parser.pkId);
                    parser.release();
                    return false;
                }
                case 10010423: {
                    RoomReasonParser parser = new RoomReasonParser(jo);
                    parser.parse();
                    onInfoUpdate(parser.reason, parser.roomSource, parser.desc);
                    parser.release();
                    return false;
                }
                case 10010424: {
                    PlugParser parser = new PlugParser(jo);
                    parser.parse();
                    onFunctionLevelChanged(parser.currentPlug, parser.shouldPlug);
                    parser.release();
                    return false;
                }
                // Only this branch checks jo for null. getInt throws on a non-numeric roomMode,
                // which the outer catch turns into false.
                case 10010425: {
                    if (jo != null && jo.has("roomMode")) {
                        onRoomModeChanged(jo.getInt("roomMode"));
                    }
                    return false;
                }
                case 10010427: {
                    onTag10010427();
                    return false;
                }
                case 10010428: {
                    CodeParser parser = new CodeParser(jo);
                    parser.parse();
                    onValueMessage(parser.code);
                    parser.release();
                    return false;
                }
                // Same parser type as tag 10010406, which delivers the list through
                // onValueMessage; here it goes to onSectionList.
                case 10010429: {
                    PropListParser parser = new PropListParser(jo);
                    parser.parse();
                    onSectionList(parser.propList);
                    parser.release();
                    return false;
                }
                case 10010431: {
                    PropInfo parser = new PropInfo(jo);
                    parser.parse();
                    onUserAwardUpdate(parser.userId, parser.nickname, parser.propId, parser.actorId);
                    parser.release();
                    return false;
                }
                case 10010432: {
                    PropExchangeParser parser = new PropExchangeParser(jo);
                    parser.parse();
                    onPairData(parser.sourceExchange, parser.targetExchange);
                    parser.release();
                    return false;
                }
                case 10010433: {
                    PunishmentListParser parser = new PunishmentListParser(jo);
                    parser.parse();
                    onLinkTags(parser.punishmentList);
                    parser.release();
                    return false;
                }
                // Tags 10010434 and 10010435 parse identically. 10010434 reports through
                // onInfoUpdate and 10010435 through onUserPunished, with the same three fields.
                case 10010434: {
                    PunishedActorParser parser = new PunishedActorParser(jo);
                    parser.parse();
                    onInfoUpdate(parser.actorId, parser.nickname, parser.punishmentContent);
                    parser.release();
                    return false;
                }
                case 10010435: {
                    PunishedActorParser parser = new PunishedActorParser(jo);
                    parser.parse();
                    onUserPunished(parser.actorId, parser.nickname, parser.punishmentContent);
                    parser.release();
                    return false;
                }
                // Handled exactly like tag 10010417; both end in onPkId with the parsed pkId.
                case 10010436: {
                    PkIdParser parser = new PkIdParser(jo);
                    parser.parse();
                    onPkId(parser.pkId);
                    parser.release();
                    return false;
                }
                // A missing giftId key arrives as -1, not 0, so callers can tell it apart from a
                // real id of 0.
                case 10010437: {
                    onGiftIdMessage(jo.optInt("giftId", -1));
                    return false;
                }
                // This branch and the next few parse without calling release afterwards.
                case 10010505: {
                    FuncTagParser parser = new FuncTagParser(jo);
                    parser.parse();
                    onValueMessage(parser.funcTag);
                    return false;
                }
                case 10010506: {
                    onTag10010506();
                    return false;
                }
                case 10010507: {
                    onTag10010507();
                    return false;
                }
                case 10010509: {
                    PkInfoParser parser = new PkInfoParser(jo);
                    parser.parse();
                    onRoomData(parser.pkInfo);
                    return false;
                }
                case 10010510: {
                    PkScoreParser2 parser = new PkScoreParser2(jo);
                    parser.parse();
                    onInfoUpdate(parser.pkId, parser.sourcePkTotal, parser.targetPkTotal);
                    return false;
                }
                case 10010511: {
                    onStateValue(jo != null && jo.has("") ? jo.optInt("") : 0);
                    return false;
                }
                case 10010518: {
                    PkResultParser resultParser = new PkResultParser(jo);
                    resultParser.parse();
                    onPairData(resultParser.getSourceResult(), resultParser.getTargetResult());
                    return false;
                }
                case 10010519: {
                    RoomOwnerParser parser = new RoomOwnerParser(jo);
                    parser.parse();
                    onRoomData(parser.getRoomOwner());
                    parser.release();
                    return false;
                }
                case 10010520: {
                    GiftBoxParser parser = new GiftBoxParser(jo);
                    parser.parse();
                    onSaleUpdate(parser.giftBox, parser.count);
                    parser.release();
                    return false;
                }
                // The parser goes to the callback whole, together with its gift count read through
                // getGiftCount.
                case 10010521: {
                    GiftMessageParser2 parser = new GiftMessageParser2(jo);
                    parser.parse();
                    onGiftMessage(parser, parser.getGiftCount());
                    parser.release();
                    return false;
                }
                // A missing code key gives 0. Example: {} calls onResultCode(0), and {"code":3}
                // calls onResultCode(3).
                case 10010522: {
                    onResultCode(jo.has("code") ? jo.optInt("code") : 0);
                    return false;
                }
                // The portrait gets the !60 suffix through string concatenation. For example,
                // "p.png" becomes "p.png!60". By Java concatenation rules, a null portrait becomes
                // the text "null!60".
                case 10010530: {
                    InviteParser2 parser = new InviteParser2(jo);
                    parser.parse();
                    onInvited(parser.userId, parser.inviteId, parser.nickname, "" + parser.portrait + "!60");
                    parser.release();
                    return false;
                }
                case 10010531: {
                    InviteInfo parser = new InviteInfo(jo);
                    parser.parse();
                    onUserPairMessage(parser.userId, parser.inviteId);
                    parser.release();
                    return false;
                }
                // optLong gives 0 when inviteId is missing.
                case 10010532: {
                    onInviteId(jo.optLong("inviteId"));
                    return false;
                }
                case 10010534: {
                    InviteParser2 parser = new InviteParser2(jo);
                    parser.parse();
                    onUserProfileMessage(parser.userId, parser.nickname, "" + parser.portrait + "!60");
                    parser.release();
                    return false;
                }
                case 10010536: {
                    InviteInfo parser = new InviteInfo(jo);
                    parser.parse();
                    onInviteRevoked(parser.userId, parser.inviteId);
                    parser.release();
                    return false;
                }
                case 10010538: {
                    onUserStateChanged(jo.optLong(""), jo.optInt("state"));
                    return false;
                }
                // Unlike the other parser branches, parse() is not called here before the parser
                // is handed to onBreakingNews.
                case 10010802: {
                    onBreakingNews(new BreakingNewsJsonParser(jo));
                    return false;
                }
                // From here to the end of the switch, most branches return true again.
                case 10010807: {
                    onTag10010807();
                    return true;
                }
                case 10010812: {
                    DateStateParser parser = new DateStateParser(jo);
                    parser.parse();
                    onRoomStateMessage(parser);
                    return true;
                }
                // Tags 10010814 to 10010817 pass the same type number, 1 or 2, to both the
                // SaleUpdateData constructor and the callback. 10010814 and 10010815 deliver a
                // list through getUsers; 10010816 and 10010817 deliver the single result of
                // getUser.
                case 10010814: {
                    SaleUpdateData saleUpdateData = new SaleUpdateData(jo, 1);
                    saleUpdateData.parse();
                    onSaleUpdate(saleUpdateData.getUsers(), 1);
                    return true;
                }
                case 10010815: {
                    SaleUpdateData saleUpdateData = new SaleUpdateData(jo, 2);
                    saleUpdateData.parse();
                    onSaleUpdate(saleUpdateData.getUsers(), 2);
                    return true;
                }
                case 10010816: {
                    SaleUpdateData saleUpdateData = new SaleUpdateData(jo, 1);
                    saleUpdateData.parse();
                    onSaleUpdate(saleUpdateData.getUser(), 1);
                    return true;
                }
                case 10010817: {
                    SaleUpdateData saleUpdateData = new SaleUpdateData(jo, 2);
                    saleUpdateData.parse();
                    onSaleUpdate(saleUpdateData.getUser(), 2);
                    return true;
                }
                case 10010820: {
                    ChatMessageParser parser = new ChatMessageParser(jo);
                    parser.parse();
                    onChatMessage(parser);
                    return true;
                }
                // Only code 50002012 triggers a callback and returns true. Any other code,
                // including a missing one, gives no callback and returns false.
                case 10010821: {
                    CodeParser parser = new CodeParser(jo);
                    parser.parse();
                    if (parser.code == 50002012) {
                        onErrorCode50002012();
                        return true;
                    }
                    return false;
                }
                case 10010822: {
                    UserAmountParser parser = new UserAmountParser(jo);
                    parser.parse();
                    onUserAmount(parser);
                    return false;
                }
                // The GroupKey is filled directly from the JSON. Missing width, height or roomId
                // become 0, and a missing url becomes the default optString returns.
                case 10010826: {
                    GroupKey imageInfo = new GroupKey();
                    imageInfo.width = jo.optInt("width");
                    imageInfo.height = jo.optInt("height");
                    imageInfo.url = jo.optString("url");
                    imageInfo.roomId = jo.optLong("roomId");
                    onImageInfo(imageInfo);
                    return true;
                }
                // onCountChanged has int and long overloads; the declared type of
                // CountParser.count picks which one runs.
                case 10010828: {
                    CountParser parser = new CountParser(jo);
                    parser.parse();
                    onCountChanged(parser.count);
                    return false;
                }
                // Gson maps the object's string form onto the bean and ignores JSON fields the
                // bean does not declare. Tag 10010871 below does the same but returns false.
                case 10010829: {
                    onExpressionRain(GsonUtil.fromJson(jo.toString(), ExpressionRainBean.class));
                    return true;
                }
                case 10010871: {
                    onNobilityAnimation(GsonUtil.fromJson(jo.toString(), NobilityAniBean.class));
                    return false;
                }
                case 20020120: {
                    onRoomReset();
                    return true;
                }
                case 50010102: {
                    FlywayParser parser = new FlywayParser(KKCommonApplication.getInstance(), jo);
                    parser.parse();
                    ArrayList<MarqueeItem> items = parser.getFlywayMessages();
                    // Items with priority above 0 go one at a time to onFlywayItem, in list order,
                    // before the whole list is delivered. Example: priorities 0, 2, 1 give two
                    // onFlywayItem calls, then onFlywayList with all three items. The cast
                    // requires every such item to be a MarqueeMessageItem; otherwise the outer
                    // catch ends the message with false before onFlywayList runs.
                    for (int i = 0; i < items.size(); i++) {
                        MarqueeItem item = items.get(i);
                        if (item.priority > 0) {
                            onFlywayItem((MarqueeMessageItem) item);
                        }
                    }
                    onFlywayList(items);
                    // Marquee messages are delivered only when the list is non-null and non-empty,
                    // each one through onGiftHit with flyway set to true.
                    if (parser.getMarqueeMessages() != null && parser.getMarqueeMessages().size() > 0) {
                        for (int i = 0; i < parser.getMarqueeMessages().size(); i++) {
                            onGiftHit(parser.getMarqueeMessages().get(i), true);
                        }
                    }
                    return true;
                }
                case 50010201: {
                    ParkListParser parser = new ParkListParser(jo);
                    parser.parse();
                    onRoomList(parser.getParks());
                    return true;
                }
                case 50010202: {
                    onUserPositionChanged(tag, -1);
                    return true;
                }
                // Unknown tags get no callback and report false.
                default:
                    return false;
            }
        } catch (Exception e) {
            // 任一分支解析出错时打印并返回 false
            DebugLog.error("", "810==== " + e.getStackTrace().toString());
            // This catch also receives RuntimeExceptions thrown by subclass callbacks, not only
            // parse failures. The message then reports false even if some callbacks in the same
            // branch already ran.
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Empty default for tag 10010812, which receives an already parsed DateStateParser.
     */
    public void onRoomStateMessage(DateStateParser parser) {
    }

    /**
     * Three onInfoUpdate overloads exist. dispatchMessage calls this name for tags 10010423,
     * 10010434 and 10010510, and Java picks the overload from the declared field types of each
     * parser.
     */
    public abstract void onInfoUpdate(int first, int second, int third);

    public abstract void onInfoUpdate(int first, int second, String text);

    /**
     * onPairData has several overloads. Tags 10010229, 10010368, 10010432 and 10010518 call it,
     * and the argument types chosen in each branch decide which overload runs.
     */
    public abstract void onPairData(int count, ArrayList<RoomPost> posts);

    public abstract void onUserLevelChanged(long userId, int level);

    public abstract void onPairUpdate(long user1, long user2, String user1Name, String user1Portrait);

    public abstract void onPairData(long userId, String text);

    public abstract void onUserAwardUpdate(long userId, String userName, long richLevel, long flowerNum);

    public abstract void onInfoUpdate(long userId, String first, String second);

    public abstract void onUserAmount(UserAmountParser parser);

    /**
     * Called for tag 10010521 with the parser and its gift count; release runs on that parser
     * after this returns.
     */
    public abstract void onGiftMessage(GiftMessageParser2 m, int count);

    /**
     * Called for tag 10010820. The parser is not released afterwards, so it stays as parse() left
     * it.
     */
    public abstract void onChatMessage(ChatMessageParser m);

    public abstract void onPictureList(PictureListParser m);

    /**
     * Reached only from tag 10010405. Tag 10010509 uses the same parser type but calls onRoomData
     * with its pkInfo instead.
     */
    public abstract void onPkInfo(PkInfoParser info);

    /**
     * Called for tag 10010400, which returns false. The PkFansInfo is released after this returns.
     */
    public abstract void onPkFans(PkFansInfo fans);

    /**
     * In this class, the only caller is the tag 50010102 branch, and it always passes flyway as
     * true.
     */
    public abstract void onGiftHit(GiftHitMessage m, boolean flyway);

    /**
     * Receives only marquee items with priority above 0, each before onFlywayList gets the full
     * list.
     */
    public abstract void onFlywayItem(MarqueeMessageItem priorityItem);

    public abstract void onPairData(Section first, Section second);

    /**
     * onRoomData has several overloads, called from tags 10010314, 10010367, 10010399, 10010509
     * and 10010519; each branch's argument type selects the overload.
     */
    public abstract void onRoomData(ScheduleEntry data);

    public abstract void onRoomData(CropRegion data);

    /**
     * Tag 10010224 path; the interval the parser read is not passed.
     */
    public abstract void onMemberPair(RoomMember user1, RoomMember user2, String text);

    /**
     * Tag 10010223 path; the last argument is the parser's interval.
     */
    public abstract void onMemberPairWithCount(RoomMember user1, RoomMember user2, String text, int count);

    public abstract void onRoomData(GiftBundle data);

    public abstract void onPairData(ActivityInfo first, ActivityInfo second);

    /**
     * The parser arrives without parse() having been called by dispatchMessage.
     */
    public abstract void onBreakingNews(BreakingNewsJsonParser data);

    public abstract void onFollowAction(FollowActionParser parser);

    public abstract void onRoomMemberList(RoomMemberListParser list);

    public abstract void onDateStatus(DateStateParser data);

    public abstract void onGuestInfo(GuestInfo data);

    public abstract void onDateRoomInfo(DateRoomInfoParser parser);

    /**
     * onSaleUpdate has several overloads, reached from tag 10010520 (gift box plus count) and tags
     * 10010814 to 10010817 (users plus type 1 or 2).
     */
    public abstract void onSaleUpdate(RoomUserInfo item, int type);

    public abstract void onRoomData(LiveRoomInfo data);

    /**
     * Receives a record assembled field by field in dispatchMessage. It is called only when no
     * JSONException occurred while reading the body.
     */
    public abstract void onRedPacket(RedPacketRecord data);

    public abstract void onExpressionRain(ExpressionRainBean data);

    protected abstract void onNobilityAnimation(NobilityAniBean data);

    public abstract void onRoomData(UserProfile data);

    public abstract void onImageInfo(GroupKey data);

    public abstract void onSaleUpdate(ScheduleSlot slot, int type);

    public abstract void onPairData(String first, String second);

    public abstract void onNicknameChanged(String pairNick, String nickname, long userId);

    public abstract void onPrizeInfo(String pairImg, String giftImg, String prizeRate);

    public abstract void onSaleUpdate(ArrayList<RoomUserInfo> items, int type);

    public abstract void onRedPacketDetails(ArrayList<RedPacketRecord> list, String message);

    /**
     * Receives the raw JSON for every tag in the forwarded group, so implementations must branch
     * on tag themselves.
     */
    public abstract void onUnhandledMessage(int tag, JSONObject jo);

    public abstract void onUserIdMessage(long userId);

    /**
     * Called for tag 10010414 with the parsed inviteId and code, and also from the tag 50010202
     * branch.
     */
    public abstract void onUserPositionChanged(long userId, int posId);

    public abstract void onUserPairMessage(long user1, long user2);

    public abstract void onInvited(long user1, long user2, String user1Name, String user1Portrait);

    public abstract void onUserPunished(long userId, String prop, String times);

    public abstract void onRoomMemberListChanged(RoomMemberListParser list);

    public abstract void onRedPacketRobbed(RedPacketRecord data);

    public abstract void onUrlMessage(String url);

    /**
     * onValueMessage has overloads. Tags 10010406, 10010428 and 10010505 use it, and the declared
     * type of each parser field picks the overload.
     */
    public abstract void onValueMessage(int value);

    public abstract void onValueMessage(long value);

    public abstract void onActorResult(long userId, int result);

    public abstract void onInviteRevoked(long user1, long user2);

    public abstract void onUserProfileMessage(long userId, String userName, String userPortrait);

    public abstract void onValueMessage(ArrayList<SectionEntry> sections);

    public abstract void onStateValue(int value);

    public abstract void onFunctionLevelChanged(int functionLevel, int title);

    public abstract void onUserUpdate(long userId);

    /**
     * flag is true for tag 10010234 and false for tag 10010235. userId is 0 when the key was
     * missing.
     */
    public abstract void onUserFlagChanged(boolean flag, long userId);

    /**
     * giftId is -1 when the message had no giftId key.
     */
    public abstract void onGiftIdMessage(int giftId);

    public abstract void onUserStateChanged(long id, int state);

    public abstract void onSectionList(ArrayList<SectionEntry> sectionEntries);

    /**
     * code is 0 when the message had no code key.
     */
    public abstract void onResultCode(int code);

    public abstract void onActorMessage(long userId);

    public abstract void onLinkTags(ArrayList<LinkTag> tags);

    public abstract void onRoomModeChanged(int roomMode);

    public abstract void onPkId(long id);

    /**
     * Receives every flyway item, including those already delivered one by one through
     * onFlywayItem.
     */
    public abstract void onFlywayList(ArrayList<MarqueeItem> items);

    /**
     * Shared by tags 5, 8, 9, 10 and 11; msgTag is the only data passed.
     */
    public abstract void onSimpleMessage(int msgTag);

    public abstract void onInviteId(long inviteId);

    public abstract void onRedPacketList(ArrayList<RedPacketRecord> list);

    public abstract void onCountChanged(int count);

    public abstract void onCountChanged(long count);

    /**
     * Hook for tag 10010427; the body is ignored and the tag returns false.
     */
    public abstract void onTag10010427();

    /**
     * Hook for tag 10010506; the body is ignored and the tag returns false.
     */
    public abstract void onTag10010506();

    /**
     * Hook for tag 10010507; the body is ignored and the tag returns false.
     */
    public abstract void onTag10010507();

    /**
     * Runs only when a tag 10010821 message parses to code 50002012; that is the only case where
     * the tag returns true.
     */
    public abstract void onErrorCode50002012();

    /**
     * Hook for tag 10010308; the body is ignored and the tag returns true.
     */
    public abstract void onTag10010308();

    /**
     * Hook for tag 29; the body is ignored and the tag returns true.
     */
    public abstract void onTag29();

    /**
     * Hook for tag 10010807; the body is ignored and the tag returns true.
     */
    public abstract void onTag10010807();

}
