/*
 * Turns date-room socket messages into abstract callbacks after the parent RoomMicMessageHandler
 * has had the first try at each tag. Each message the parent declines is logged in full and then
 * matched against a switch. Most cases build a parser from the JSON, call parse() and pass
 * selected getters to one callback. A few cases read single fields with optString, optLong or
 * optInt. Six tags carry no data that is read and only report their own tag through onSeatRefresh.
 * onJsonWithCode returns true for any tag that this class or the parent handles, and false for the
 * rest.
 */
package com.galmeto.meshow.room.sns.listener;

import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.CodeParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TimeSlot;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.sns.date.DateCharmRankParser;
import com.galmeto.meshow.room.sns.date.DateFollowParser2;
import com.galmeto.meshow.room.sns.date.DateChooseResultParser;
import com.galmeto.meshow.room.sns.date.DateGiftShowParser;
import com.galmeto.meshow.room.sns.date.DateSeatStateParser;
import com.galmeto.meshow.room.sns.date.DateRankUpdateParser;
import com.galmeto.meshow.room.sns.date.DateJoinParser;
import com.galmeto.meshow.room.sns.date.DateGuestListParser;
import com.galmeto.meshow.room.sns.date.DateSeatUserChangeParser;
import com.galmeto.meshow.room.sns.date.DateUserListParser;
import com.galmeto.meshow.room.sns.date.UserInfoParser;
import com.galmeto.meshow.room.sns.date.DateRichRankParser;

import java.util.List;

import org.json.JSONObject;

public abstract class DateSocketListener extends RoomMicMessageHandler {

    public DateSocketListener(SocketListener2 delegate) {
        super(delegate);
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject json) {
        if(super.onJsonWithCode(tag, json))
            return true;

        // This runs only after the parent has declined the tag, so messages the parent handles
        // never show up in this log.
        DebugLog.info("date_socket", json.toString());

        switch (tag) {
            case 61100000: {
                DateGuestListParser parser = new DateGuestListParser(json);
                parser.parse();
                // The raw List cast drops the generic type of getGuests(), so the compiler does
                // not check its elements against TimelineItem.
                onSeatList((List) parser.getGuests());
                return true;
            }
            case 61100001: {
                DateJoinParser parser = new DateJoinParser(json);
                parser.parse();
                // getSeat() is dereferenced here and twice more below, so a parse that leaves it
                // null throws before any callback runs.
                DebugLog.info("wmv", "\u52a0\u5165\u5ea7\u4f4d\u6210\u529f\uff1a" + parser.getSeat().getUserId());
                // The position is taken from the seat object's own field, so it always matches the
                // seat passed with it.
                onSeatJoined(parser.getSeat().position, parser.getSeat());
                return true;
            }
            case 61100002: {
                DateSeatUserChangeParser parser = new DateSeatUserChangeParser(json);
                parser.parse();
                onSeatUserChanged(parser.getUserId(), parser.getPosition());
                return true;
            }
            // Nothing is read from the JSON for these six tags; only the tag reaches
            // onSeatRefresh, so the subclass tells them apart by its value.
            case 39:
            case 40:
            case 43:
            case 46:
            case 47:
            case 20020111:
                onSeatRefresh(tag);
                return true;
            case 61100007: {
                DateChooseResultParser parser = new DateChooseResultParser(json);
                parser.parse();
                onFriendList(parser.getChoices());
                return true;
            }
            case 61100019: {
                DateFollowParser2 parser = new DateFollowParser2(json);
                parser.parse();
                // The value from getUserId() is passed as the fansCount argument of
                // onFanCountChanged.
                onFanCountChanged(parser.getToUserId(), parser.getUserId());
                return true;
            }
            case 61100017: {
                DateFollowParser2 parser = new DateFollowParser2(json);
                parser.parse();
                // The arguments go in the order toUserId, userId, attention, which matches the
                // declared parameters.
                onFanStateChanged(parser.getToUserId(), parser.getUserId(), parser.getAttention());
                return true;
            }
            case 61100013: {
                DateRichRankParser parser = new DateRichRankParser(json);
                parser.parse();
                onRankList(parser.getRankList());
                return true;
            }
            case 61100014: {
                DateCharmRankParser parser = new DateCharmRankParser(json);
                parser.parse();
                // The output of the charm rank parser goes to onFollowList, while the rich rank
                // output above goes to onRankList.
                onFollowList(parser.getRanks());
                return true;
            }
            case 61100018: {
                DateGiftShowParser parser = new DateGiftShowParser(json);
                parser.parse();
                onGiftReceived(parser.getReceiverId(), parser.getGiftId(), parser.getCount());
                return true;
            }
            case 10010823: {
                onRoomThemeChanged(json.optString("roomTheme"));
                return true;
            }
            case 61100015: {
                DateRankUpdateParser parser = new DateRankUpdateParser(json);
                parser.parse();
                onRankUpdate(parser.getSenderId(), parser.getReceiverRank(), parser.getSenderRank());
                return true;
            }
            // The code picks the callback. For example, code 50001101 calls onDateStarted and
            // 50001104 calls onDateEnded. Any other value, such as 0, falls through to
            // onRoomThemeChanged with roomTheme read from the same JSON, or optString's default
            // when that key is absent. Each path returns true.
            case 10010821: {
                CodeParser parser = new CodeParser(json);
                parser.parse();
                int code = parser.code;
                if (code == 50001101) {
                    onDateStarted();
                    return true;
                }
                if (code == 50001104) {
                    onDateEnded();
                    return true;
                }
                // 其他状态码按房间主题处理
                onRoomThemeChanged(json.optString("roomTheme"));
                return true;
            }
            case 61100004: {
                DateSeatStateParser parser = new DateSeatStateParser(json);
                parser.parse();
                // The boolean second argument selects the onMicStateChanged(int, boolean) overload
                // declared below, not the inherited (long, int) one.
                onMicStateChanged(parser.getPosition(), parser.isLocked());
                return true;
            }
            case 61100005:
                onDateRoomClosed();
                return true;
            case 61100020:
                onDateFinished();
                return true;
            case 61100022:
                onSeatClosed(json.optInt("position"));
                return true;
            // These two cases have no braces, so response and giftMessage are scoped to the whole
            // switch block, and declaring either name again in another case would not compile.
            case 10010208:
                GiftMessageParser2 response = new GiftMessageParser2(json);
                response.parse();
                onGiftMessage2(response);
                return true;
            case 10010383:
                GiftMessageParser giftMessage = new GiftMessageParser(json);
                giftMessage.parse();
                onGiftMessage(giftMessage);
                return true;
            case 61100003: {
                long userId = json.optLong("userId");
                int liveState = json.optInt("liveState");
                DebugLog.info("Date", "userId = " + userId + ", liveState = " + liveState);
                onUserLiveStateChanged(userId, liveState);
                return true;
            }
            case 61100025: {
                // Unlike 61100026, this result goes out with no null check and no prepare() call.
                onSnsInfoReceived(UserInfoParser.parseAuctionUser(json));
                return true;
            }
            case 61100024: {
                onWeekRichValueChanged(json.optLong("userId"), json.optLong("weekRichValue"));
                return true;
            }

            case 61100026: {
                TimedStats timedStats = UserInfoParser.parseAuctionUser(json);
                // prepare() runs only on a non-null result, but onRoomInfoUpdated is called in
                // both cases, so a subclass can receive null.
                if (timedStats != null)
                    timedStats.prepare();
                onRoomInfoUpdated(timedStats);
                return true;
            }
            case 61100021: {
                DateUserListParser parser = new DateUserListParser(json);
                parser.parse();
                onSeatUsersList(parser.getUsers());
                return true;
            }
        }
        return false;
    }

    public abstract void onSeatList(List<TimelineItem> seats);

    public abstract void onSeatJoined(int position, TimelineItem seat);

    public abstract void onSeatUserChanged(long userId, int position);

    public abstract void onSeatRefresh(int tag);

    public abstract void onFriendList(List<TimeSlot> friendList);

    public abstract void onFanCountChanged(long toUserId, long fansCount);

    public abstract void onFanStateChanged(long toUserId, long userId, int attention);

    public abstract void onFollowList(List<RoomMember> followList);

    public abstract void onRankList(List<RoomMember> rankList);

    public abstract void onGiftReceived(long receiverId, long giftId, int count);

    public abstract void onRankUpdate(long senderId, int rcvRank, int sndRank);

    public abstract void onDateStarted();

    public abstract void onDateEnded();

    public abstract void onDateRoomClosed();

    public abstract void onDateFinished();

    public abstract void onSeatClosed(int position);

    public abstract void onSnsInfoReceived(TimedStats auctionUserInfo);

    public abstract void onUserLiveStateChanged(long userId, int liveState);

    /**
     * Overloads the inherited onMicStateChanged(long, int); here the first argument is the seat
     * position from DateSeatStateParser.
     */
    public abstract void onMicStateChanged(int seat, boolean isMute);

    public abstract void onWeekRichValueChanged(long userId, long value);

    public abstract void onRoomInfoUpdated(TimedStats stats);

    public abstract void onRoomThemeChanged(String roomTheme);

    public abstract void onSeatUsersList(List<TimelineItem> seatUsers);
}
