package com.galmeto.meshow.room.sns.listener;

import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.room.flyway.MarqueeMessageItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.parser.AudienceCountParser;
import com.galmeto.kkcommon.room.parser.BalanceParser2;
import com.galmeto.kkcommon.room.parser.BalanceParser;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.ChatMessageParser;
import com.galmeto.kkcommon.room.parser.ConfirmDialogParser;
import com.galmeto.kkcommon.room.parser.ContentMessage;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.DialogInfo;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftParser;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.parser.MsgParser;
import com.galmeto.kkcommon.room.parser.PictureListParser;
import com.galmeto.kkcommon.room.parser.PkFansInfo;
import com.galmeto.kkcommon.room.parser.PkInfoParser;
import com.galmeto.kkcommon.room.parser.PmcParser;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.room.parser.RoomOwnerParser;
import com.galmeto.kkcommon.room.parser.UserAmountParser;
import com.galmeto.kkcommon.room.parser.UserLevelParser;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.CropRegion;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.LinkTag;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.Section;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem.BreakingNewsRoomItem.BreakingNewsJsonParser;
import com.galmeto.meshow.room.chat.RoomPost;
import com.galmeto.meshow.room.sns.date.DateRoomInfoParser;
import com.galmeto.meshow.room.sns.date.DateStateParser;
import com.galmeto.meshow.room.sns.date.FollowActionParser;
import com.galmeto.meshow.room.sns.date.GuestInfo;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;
import com.galmeto.meshow.room.struct.LiveRoomInfo;
import com.galmeto.meshow.room.struct.RedPacketRecord;
import com.galmeto.meshow.room.struct.RoomUserInfo;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.GroupKey;
import com.galmeto.meshow.struct.NobilityAniBean;
import com.galmeto.meshow.struct.ScheduleSlot;
import com.galmeto.meshow.struct.UserProfile;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The room socket's listener for the messages that SnsRoomMessageListener reads. Every SocketListener2 callback goes on
 * to the room's own listener, which takes each tagged message first; of the messages it leaves, the PK ones reach the
 * room's managers through pkListener (the PK panel).
 */
public class RoomSnsMessageListener extends SnsRoomMessageListener {

    private final SocketListener2 delegate;
    private final RoomEventListener.UserListener pkListener;

    public RoomSnsMessageListener(SocketListener2 delegate, RoomEventListener.UserListener pkListener) {
        this.delegate = delegate;
        this.pkListener = pkListener;
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject jo) {
        return delegate.onJsonWithCode(tag, jo) || super.onJsonWithCode(tag, jo);
    }

    @Override
    public void onPause3() {
        delegate.onPause3();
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
    public void onRefresh() {
        delegate.onRefresh();
    }

    @Override
    public void onSizeChanged(int i, int j) {
        delegate.onSizeChanged(i, j);
    }

    @Override
    public void onReconnecting() {
        delegate.onReconnecting();
    }

    @Override
    public void onConnected() {
        delegate.onConnected();
    }

    @Override
    public void onDisconnected() {
        delegate.onDisconnected();
    }

    @Override
    public void onError(Exception e) {
        delegate.onError(e);
    }

    @Override
    public void onText(String msg) {
        delegate.onText(msg);
    }

    @Override
    public void onList(ArrayList<UserCard> list) {
        delegate.onList(list);
    }

    @Override
    public void onJson(JSONObject msg) {
        delegate.onJson(msg);
    }

    @Override
    public void onFlagged(boolean deleted, long expireTime) {
        delegate.onFlagged(deleted, expireTime);
    }

    @Override
    public void onStatusCode(int statusCode) {
        delegate.onStatusCode(statusCode);
    }

    @Override
    public void onCount(int usersCount) {
        delegate.onCount(usersCount);
    }

    @Override
    public void onIntPair(int usersCount, int newRand) {
        delegate.onIntPair(usersCount, newRand);
    }

    @Override
    public void onTimestamp(long timestamp) {
        delegate.onTimestamp(timestamp);
    }

    @Override
    public void onTimeRange(long beginTS, long endTS) {
        delegate.onTimeRange(beginTS, endTS);
    }

    @Override
    public void onIntRange(int min, int max) {
        delegate.onIntRange(min, max);
    }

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
    @Deprecated
    public void onRoomOwner(RoomOwnerParser parser) {
        delegate.onRoomOwner(parser);
    }

    @Override
    public void onAudienceCount(AudienceCountParser parser) {
        delegate.onAudienceCount(parser);
    }

    @Override
    public void onAudienceCountUpdate(AudienceCountParser parser) {
        delegate.onAudienceCountUpdate(parser);
    }

    @Override
    public void onChatMessage(ChatMessageParser2 parser) {
        delegate.onChatMessage(parser);
    }

    @Override
    public void onChatMessageUpdate(ChatMessageParser2 parser) {
        delegate.onChatMessageUpdate(parser);
    }

    @Override
    public void onChatMessageRemove(ChatMessageParser2 parser) {
        delegate.onChatMessageRemove(parser);
    }

    @Override
    public void onGiftMessage(GiftMessageParser parser) {
        delegate.onGiftMessage(parser);
    }

    @Override
    public void onGiftMessage2(GiftMessageParser2 parser) {
        delegate.onGiftMessage2(parser);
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
    public void onContentMessage(ContentMessage parser) {
        delegate.onContentMessage(parser);
    }

    @Override
    public void onContentMessageUpdate(ContentMessage message) {
        delegate.onContentMessageUpdate(message);
    }

    @Override
    public void onContentParser(ContentParser parser) {
        delegate.onContentParser(parser);
    }

    @Override
    public void onContentMessageRemove(ContentMessage message) {
        delegate.onContentMessageRemove(message);
    }

    @Override
    public void onConfirmDialog(ConfirmDialogParser parser) {
        delegate.onConfirmDialog(parser);
    }

    @Override
    public void onDialogInfo(DialogInfo dialogInfo) {
        delegate.onDialogInfo(dialogInfo);
    }

    @Override
    public void onGiftWithCount(Gift gift, int count) {
        delegate.onGiftWithCount(gift, count);
    }

    @Override
    public void onGiftHit(GiftHitMessage giftHitMessage) {
        delegate.onGiftHit(giftHitMessage);
    }

    @Override
    public void onGiftSend(GiftSendParser parser) {
        delegate.onGiftSend(parser);
    }

    @Override
    public void onBalance(BalanceParser parser) {
        delegate.onBalance(parser);
    }

    @Override
    public void onBalance2(BalanceParser2 parser) {
        delegate.onBalance2(parser);
    }

    @Override
    public void onMsg(MsgParser parser) {
        delegate.onMsg(parser);
    }

    @Override
    public void onPmc(PmcParser parser) {
        delegate.onPmc(parser);
    }

    @Override
    public void onRoomConfig(RoomConfig roomConfig) {
        delegate.onRoomConfig(roomConfig);
    }

    @Override
    public void onRoomConfigUpdate(RoomConfig roomConfig) {
        delegate.onRoomConfigUpdate(roomConfig);
    }

    @Override
    public void onRedPacket(RedPacketDetail redPacketDetail) {
        delegate.onRedPacket(redPacketDetail);
    }

    @Override
    public void onProgRoomChange(ProgRoomChangeParser parser) {
        delegate.onProgRoomChange(parser);
    }

    @Override
    public void onRoomMemberInfo(RoomMember roomMember) {
        delegate.onRoomMemberInfo(roomMember);
    }

    @Override
    public void onInfoUpdate(int first, int second, int third) {
    }

    @Override
    public void onInfoUpdate(int first, int second, String text) {
    }

    @Override
    public void onPairData(int count, ArrayList<RoomPost> posts) {
    }

    @Override
    public void onUserLevelChanged(long userId, int level) {
    }

    @Override
    public void onPairUpdate(long user1, long user2, String user1Name, String user1Portrait) {
    }

    @Override
    public void onPairData(long userId, String text) {
    }

    @Override
    public void onUserAwardUpdate(long userId, String userName, long richLevel, long flowerNum) {
    }

    @Override
    public void onInfoUpdate(long userId, String first, String second) {
    }

    @Override
    public void onUserAmount(UserAmountParser parser) {
    }

    @Override
    public void onGiftMessage(GiftMessageParser2 m, int count) {
    }

    @Override
    public void onChatMessage(ChatMessageParser m) {
    }

    @Override
    public void onPictureList(PictureListParser m) {
    }

    /** A PK of the room starts or changes: its sides, times and scores. */
    @Override
    public void onPkInfo(PkInfoParser info) {
        pkListener.onScheduleChanged(info.pkInfo);
    }

    /** A fan of a PK side. */
    @Override
    public void onPkFans(PkFansInfo fans) {
        pkListener.onPkFansChanged(fans);
    }

    @Override
    public void onGiftHit(GiftHitMessage m, boolean flyway) {
    }

    @Override
    public void onFlywayItem(MarqueeMessageItem priorityItem) {
    }

    @Override
    public void onPairData(Section first, Section second) {
    }

    @Override
    public void onRoomData(ScheduleEntry data) {
    }

    /** The PK sides' rank results. */
    @Override
    public void onRoomData(CropRegion data) {
        pkListener.onCropChanged(data);
    }

    @Override
    public void onMemberPair(RoomMember user1, RoomMember user2, String text) {
    }

    @Override
    public void onMemberPairWithCount(RoomMember user1, RoomMember user2, String text, int count) {
    }

    @Override
    public void onRoomData(GiftBundle data) {
    }

    @Override
    public void onPairData(ActivityInfo first, ActivityInfo second) {
    }

    @Override
    public void onBreakingNews(BreakingNewsJsonParser data) {
    }

    @Override
    public void onFollowAction(FollowActionParser parser) {
    }

    @Override
    public void onRoomMemberList(RoomMemberListParser list) {
    }

    @Override
    public void onDateStatus(DateStateParser data) {
    }

    @Override
    public void onGuestInfo(GuestInfo data) {
    }

    @Override
    public void onDateRoomInfo(DateRoomInfoParser parser) {
    }

    @Override
    public void onSaleUpdate(RoomUserInfo item, int type) {
    }

    @Override
    public void onRoomData(LiveRoomInfo data) {
    }

    @Override
    public void onRedPacket(RedPacketRecord data) {
    }

    @Override
    public void onExpressionRain(ExpressionRainBean data) {
    }

    @Override
    protected void onNobilityAnimation(NobilityAniBean data) {
    }

    @Override
    public void onRoomData(UserProfile data) {
    }

    @Override
    public void onImageInfo(GroupKey data) {
    }

    @Override
    public void onSaleUpdate(ScheduleSlot slot, int type) {
    }

    @Override
    public void onPairData(String first, String second) {
    }

    @Override
    public void onNicknameChanged(String pairNick, String nickname, long userId) {
    }

    @Override
    public void onPrizeInfo(String pairImg, String giftImg, String prizeRate) {
    }

    @Override
    public void onSaleUpdate(ArrayList<RoomUserInfo> items, int type) {
    }

    @Override
    public void onRedPacketDetails(ArrayList<RedPacketRecord> list, String message) {
    }

    @Override
    public void onUnhandledMessage(int tag, JSONObject jo) {
    }

    @Override
    public void onUserIdMessage(long userId) {
    }

    @Override
    public void onUserPositionChanged(long userId, int posId) {
    }

    @Override
    public void onUserPairMessage(long user1, long user2) {
    }

    @Override
    public void onInvited(long user1, long user2, String user1Name, String user1Portrait) {
    }

    @Override
    public void onUserPunished(long userId, String prop, String times) {
    }

    @Override
    public void onRoomMemberListChanged(RoomMemberListParser list) {
    }

    @Override
    public void onRedPacketRobbed(RedPacketRecord data) {
    }

    @Override
    public void onUrlMessage(String url) {
    }

    @Override
    public void onValueMessage(int value) {
    }

    @Override
    public void onValueMessage(long value) {
    }

    @Override
    public void onActorResult(long userId, int result) {
    }

    @Override
    public void onInviteRevoked(long user1, long user2) {
    }

    @Override
    public void onUserProfileMessage(long userId, String userName, String userPortrait) {
    }

    @Override
    public void onValueMessage(ArrayList<SectionEntry> sections) {
    }

    @Override
    public void onStateValue(int value) {
    }

    @Override
    public void onFunctionLevelChanged(int functionLevel, int title) {
    }

    @Override
    public void onUserUpdate(long userId) {
    }

    @Override
    public void onUserFlagChanged(boolean flag, long userId) {
    }

    @Override
    public void onGiftIdMessage(int giftId) {
    }

    /** The third host of a PK goes offline (2) or online (1). */
    @Override
    public void onUserStateChanged(long id, int state) {
        pkListener.onUserAdded(id, state);
    }

    @Override
    public void onSectionList(ArrayList<SectionEntry> sectionEntries) {
    }

    @Override
    public void onResultCode(int code) {
    }

    @Override
    public void onActorMessage(long userId) {
    }

    @Override
    public void onLinkTags(ArrayList<LinkTag> tags) {
    }

    @Override
    public void onRoomModeChanged(int roomMode) {
    }

    @Override
    public void onPkId(long id) {
    }

    @Override
    public void onFlywayList(ArrayList<MarqueeItem> items) {
    }

    @Override
    public void onSimpleMessage(int msgTag) {
    }

    @Override
    public void onInviteId(long inviteId) {
    }

    @Override
    public void onRedPacketList(ArrayList<RedPacketRecord> list) {
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onCountChanged(long count) {
    }

    @Override
    public void onTag10010427() {
    }

    @Override
    public void onTag10010506() {
    }

    @Override
    public void onTag10010507() {
    }

    @Override
    public void onErrorCode50002012() {
    }

    @Override
    public void onTag10010308() {
    }

    @Override
    public void onTag29() {
    }

    @Override
    public void onTag10010807() {
    }
}
