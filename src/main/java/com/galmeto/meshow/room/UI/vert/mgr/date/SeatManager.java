/*
 * Keeps the room's seat list and fans every change out to registered listeners, with
 * `SeatEventListener` instances also getting the finer events. Server data reaches it along
 * several paths. `replaceSeats` loads the full list, `replaceSeat`/`removeUserFromSeat` change
 * single seats, `updateSeatStates` links seats to each other, `setMembers`/`updateUserScore` copy
 * member scores and choose a host, and `updateVolumes` copies audio levels. `pendingUserIds`
 * remembers users who left a seat, and the stored members list is applied again after the next
 * full seat load through `refreshCallback`. Entering or updating the room clears the speaking seat
 * and updates the sponsor through `DateSponsorHelper`.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.struct.TimeSlot;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.meshow.room.UI.vert.mgr.DateRoomManager;
import com.galmeto.meshow.room.util.DurationTimer;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

public class SeatManager {

    public interface SeatChangeListener {

        public void onSeatsReplaced(List<TimelineItem> seats);

        public void onSeatUpdatedAt(List<TimelineItem> seats, int position, TimelineItem newItem);

        public void onSeatsRefreshed(List<TimelineItem> seats);

        public void onSeatRemoved(List<TimelineItem> seats, int position, TimelineItem oldItem);

        void onSeatsReset(List<TimelineItem> seats);
    }

    public interface SeatEventListener extends SeatChangeListener {
        public void onSeatInfoChanged(List<TimelineItem> seats, TimelineItem updateSeat);

        void onVolumeChanged(TimelineItem seat);

        void onSeatMuteChanged(List<TimelineItem> seats, TimelineItem item);

        public void onSeatCharmChanged(TimelineItem seat);

        void onCurrentSeatChanged(TimelineItem seat);

        void onHostChanged(List<TimelineItem> seats);

        void onRoomUpdated(List<TimelineItem> seats);
    }

    /**
     * The same list instance is always handed to listeners and returned by `getSeats`; it is
     * cleared and refilled, never swapped.
     */
    private List<TimelineItem> seats = new ArrayList<>();

    private List<SeatChangeListener> listeners = new ArrayList<>();

    /**
     * User ids that were removed from a seat and have not been seated again. `updateSeatStates`
     * uses them to still give a seat a placeholder `prev` when the referenced user is off-seat.
     */
    private List<Long> pendingUserIds = new ArrayList<>();

    private DurationTimer timer;

    private DateRoomManager roomManager;

    public SeatManager(DateRoomManager roomManager) {
        this.roomManager = roomManager;
    }

    /**
     * A null list is ignored. Otherwise listeners see the new contents, and a pending `setMembers`
     * re-run, set up by an earlier `setMembers`, fires once so scores and host are applied to the
     * fresh seats.
     */
    public void replaceSeats(List<TimelineItem> newSeats) {
        if (newSeats != null) {
            seats.clear();
            seats.addAll(newSeats);
            for (SeatChangeListener listener : listeners) {
                listener.onSeatsReplaced(seats);
            }

            if (refreshCallback != null) {
                refreshCallback.run();
                refreshCallback = null;
            }
        }
    }

    public List<TimelineItem> getSeats() {
        return seats;
    }

    /**
     * Calls `reset2` on every seat but keeps the entries, then reports them through
     * `onSeatsReplaced` as if a new list had arrived.
     */
    public void refreshSeats() {
        for (TimelineItem seat : seats) {
            seat.reset2();
        }
        for (SeatChangeListener listener : listeners) {
            listener.onSeatsReplaced(seats);
        }
    }

    /**
     * For each occupied seat, every state whose `startTime` equals that seat's user links the
     * seat's `prev` to the seat of user `endTime` and copies `slot` there. For example, a state
     * (101, 202, slot 3) sets seat 101's `prev` to seat 202 and gives seat 202 slot 3. If 202 is
     * on no seat but is pending, `prev` becomes a blank `TimelineItem`; otherwise it is null.
     */
    public void updateSeatStates(List<TimeSlot> states) {
        //更新分数和麦位状态
        for (TimelineItem seat : seats) {
            if (!seat.isEmpty()) {
                for (TimeSlot slot : states) {
                    // Set inside the inner loop, so `active` only becomes true when `states` is
                    // non-empty.
                    seat.active = true;
                    if (slot.startTime == seat.getUserId()) {
                        seat.prev = findSeatByUserId(slot.endTime);
                        if (seat.prev == null) {
                            boolean find = false;
                            for (Long id : pendingUserIds) {
                                if (id == slot.endTime) {
                                    find = true;
                                    break;
                                }
                            }
                            if (find) {
                                seat.prev = new TimelineItem();
                            }
                        } else {
                            seat.prev.slot = slot.slot;
                        }
                        // When the state's `startTime` is the logged-in user, that user's profile
                        // records the linked seat as well (possibly null).
                        if (slot.startTime == CommonSettings.getInstance().getProfileC()) {
                            if (CommonSettings.getInstance().getProfile() != null) {
                                CommonSettings.getInstance().getProfile().setSelectedSeat(seat.prev);
                            }
                        }
                    }
                }
            }
        }

        for (SeatChangeListener listener : listeners) {
            listener.onSeatsRefreshed(seats);
        }
    }

    /**
     * Returns the `slot` of the seat linked from this user's seat, or 0 for a non-positive id, an
     * off-seat user or an unlinked seat.
     */
    public int getUserScore(long userId) {
        if (userId > 0) {
            for (TimelineItem seat : seats) {
                if (userId == seat.getUserId()) {
                    if (seat.prev != null) {
                        return seat.prev.slot;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Matches by `position` field, not list index; if no seat has that position the list is
     * unchanged and no listener is told. The user is removed from the pending list either way, and
     * stored members are applied again so score and host cover the new occupant.
     */
    public void replaceSeat(TimelineItem newSeat) {
        if (newSeat != null) {
            if (DateSponsorHelper.isSponsorType(newSeat.position)) {
                // Sponsor positions are always forced to type 1, whatever the server sent.
                newSeat.type = 1;
            }
            for (int i = 0; i < seats.size(); ++i) {
                if (seats.get(i).position == newSeat.position) {
                    seats.set(i, newSeat);
                    for (SeatChangeListener listener : listeners) {
                        listener.onSeatUpdatedAt(seats, i, newSeat);
                    }
                    break;
                }
            }
            pendingUserIds.remove(Long.valueOf(newSeat.getUserId()));
            if (members != null) {
                setMembers(members);
            }
        }
    }

    /**
     * Copies the seat before `reset2` so listeners receive the old contents. If the user sat on
     * several seats, all are cleared but only the last index is reported. The id is added to
     * `pendingUserIds` only when the seat list is non-empty.
     */
    public void removeUserFromSeat(long userId) {
        int savedPos = -1;
        TimelineItem savedSeat = null;
        for (int i = 0; i < seats.size(); ++i) {
            TimelineItem seat = seats.get(i);
            if (!pendingUserIds.contains(userId)) {
                pendingUserIds.add(userId);
            }
            if (seat.getUserId() == userId) {
                savedPos = i;
                savedSeat = (TimelineItem) seat.copy();
                seat.reset2();
            }
        }

        if (savedPos >= 0 && savedSeat != null) {
            for (SeatChangeListener listener : listeners) {
                listener.onSeatRemoved(seats, savedPos, savedSeat);
            }
        }
    }

    /**
     * Indexes by list position; negative positions are not checked. Only the first
     * `SeatEventListener` is told, and so are `setSeatQuality` and `updateVolumes`.
     */
    public void setSeatMuted(int position, boolean isMuted) {
        if (position < seats.size()) {
            TimelineItem seat = seats.get(position);
            seat.selected = isMuted;
            for (SeatChangeListener listener : listeners) {
                if (listener instanceof SeatEventListener) {
                    ((SeatEventListener) listener).onSeatMuteChanged(seats, seat);
                    break;
                }
            }
        }
    }

    public boolean containsUser(long userId) {
        if (userId > 0) {
            for (TimelineItem seat : seats) {
                if (seat.getUserId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSelfOnSeat() {
        return containsUser(CommonSettings.getInstance().getProfileC());
    }

    public void setCurrentUser(GiftBundle giftBundle) {
        this.currentUser = giftBundle;
    }

    public void setSeatQuality(long userId, int quality) {
        for (TimelineItem seat : seats) {
            if (seat.getUserId() == userId) {
                seat.quality = quality;
                for (SeatChangeListener listener : listeners) {
                    if (listener instanceof SeatEventListener) {
                        ((SeatEventListener) listener).onSeatInfoChanged(seats, seat);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Each occupied seat's `level3` is reset to 0 first, so seats missing from this report read as
     * silent. Agora reports the local user with uid 0, which is matched to the seat where
     * `isSelf()` is true.
     */
    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] volumes, int totalVolume) {
        for (int i = 0; i < seats.size(); ++i) {
            final TimelineItem seat = seats.get(i);
            if (!seat.isEmpty()) {
                seat.level3 = 0;
                for (int j = 0; j < volumes.length; ++j) {
                    IRtcEngineEventHandler.AudioVolumeInfo info = volumes[j];
                    if ((info.uid > 0 && seat.getUserId() == info.uid) ||
                            (info.uid == 0 && seat.isSelf())) {
                        seat.level3 = info.volume;
                        for (SeatChangeListener listener : listeners) {
                            if (listener instanceof SeatEventListener) {
                                ((SeatEventListener) listener).onVolumeChanged(seat);
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                seat.level3 = 0;
            }
        }
    }

    /**
     * Non-positive ids always return null, so a blank seat's id never matches.
     */
    public TimelineItem findSeatByUserId(long userId) {
        if (userId > 0) {
            for (TimelineItem seat : seats) {
                if (seat.getUserId() == userId) {
                    return seat;
                }
            }
        }
        return null;
    }

    public TimelineItem findSeatByPosition(final int position) {
        for (TimelineItem seat : seats) {
            if (seat.position == position) {
                return seat;
            }
        }
        return null;
    }

    public boolean addListener(SeatChangeListener listener) {
        return listener != null ? listeners.add(listener) : false;
    }

    public void removeListener(SeatChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Clears flags and members but keeps the seat entries and listeners. `refreshCallback` and
     * `hostId` are left as they are.
     */
    public void reset() {
        if (members != null) {
            members.clear();
        }
        for (TimelineItem seat : seats) {
            seat.resetFlags();
        }
        for (SeatChangeListener listener : listeners) {
            listener.onSeatsReset(seats);
        }
        pendingUserIds.clear();
    }

    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        pendingUserIds.clear();
    }

    /**
     * Last list given to `setMembers`, kept so the scores can be applied again after seat changes.
     * The list is kept by reference, so `reset` clears the caller's list too.
     */
    private List<RoomMember> members;

    /**
     * An empty or null list changes nothing. Otherwise each seated member gets its score, and the
     * first member becomes host unless it is `currentUser` and a second member exists. For
     * example, with members [A, B] and `currentUser` A, B is made host.
     */
    public void setMembers(List<RoomMember> members) {
        if (members != null && members.size() > 0) {
            for (RoomMember member : members) {
                for (TimelineItem seat : seats) {
                    if (member.getUserId() == seat.getUserId()) {
                        seat.setScore(member.getScore());
                    }
                }
            }

            RoomMember member = members.get(0);
            if (currentUser != null) {
                if (member.getUserId() == currentUser.getUserId()) {
                    if (members.size() >= 2) {
                        member = members.get(1);
                    }
                }
            }
            setHostUser(member.getUserId(), member.getScore());

            this.members = members;
            // Only one callback is kept at a time; `replaceSeats` runs it once and clears it, and
            // the next `setMembers` creates another.
            if (refreshCallback == null) {
                DebugLog.info("xlg", "进来了啊");
                refreshCallback = new DelayedTask() {
                    @Override
                    public void run() {
                        setMembers(SeatManager.this.members);
                    }
                };
            }
        }
    }

    private DelayedTask refreshCallback;

    private GiftBundle currentUser;

    /**
     * Listeners hear about a host change only when the seat's `findCurrentIndex` goes up after the
     * new score is set; a drop or no change is silent.
     */
    public void updateUserScore(long userId, long score) {
        if (userId > 0) {
            if (members != null) {
                for (RoomMember member : members) {
                    if (member.getUserId() == userId) {
                        member.setScore(score);
                        break;
                    }
                }
            }

            for (TimelineItem seat : seats) {
                if (userId == seat.getUserId()) {
                    int previousIndex = seat.findCurrentIndex();
                    seat.setScore(score);
                    int nextIndex = seat.findCurrentIndex();
                    if (nextIndex > previousIndex) {
                        notifyHostListeners();
                    }
                    break;
                }
            }
        }
    }

    private long hostId;

    /**
     * The id is stored even when it is not positive, but seats and listeners are only touched for
     * a positive id. The matching seat gets `ended` true and the score; every other seat gets
     * `ended` false.
     */
    public void setHostUser(long userId, long score) {
        hostId = userId;
        if (hostId > 0) {
            for (TimelineItem seat : this.seats) {
                if (seat.getUserId() == hostId) {
                    seat.ended = true;
                    seat.setScore(score);
                } else {
                    seat.ended = false;
                }
            }
            notifyHostListeners();
        }
    }

    private void notifyHostListeners() {
        for (SeatChangeListener listener : listeners) {
            if (listener instanceof SeatEventListener) {
                ((SeatEventListener) listener).onHostChanged(seats);
            }
        }
    }

    /**
     * Unlike the quality and mute setters, rank and charm changes reach every `SeatEventListener`,
     * not just the first.
     */
    public void setSeatRank(long userId, int rank) {
        for (TimelineItem seat : seats) {
            if (seat.getUserId() == userId) {
                seat.state2 = rank;
                for (SeatChangeListener listener : listeners) {
                    if (listener instanceof SeatEventListener) {
                        ((SeatEventListener) listener).onSeatInfoChanged(seats, seat);
                    }
                }
                break;
            }
        }
    }

    public void setSeatCharm(long userId, long charm) {
        for (TimelineItem seat : seats) {
            if (seat.getUserId() == userId) {
                seat.playTime = charm;
                for (SeatChangeListener listener : listeners) {
                    if (listener instanceof SeatEventListener) {
                        ((SeatEventListener) listener).onSeatCharmChanged(seat);
                    }
                }
                break;
            }
        }
    }

    /**
     * The first seat with `isSpecial()` set, or null if there is none.
     */
    public TimelineItem getSpeakingSeat() {
        for (TimelineItem seat : this.seats) {
            if (seat.isSpecial()) {
                return seat;
            }
        }
        return null;
    }

    /**
     * A null `info` is ignored. If the special seat is occupied and the logged-in user is the
     * sponsor, a message is sent through the state controller before the room info is applied.
     */
    public void enterRoom(TimedStats info) {
        if (info != null) {
            DateSponsorHelper.getSponsorId();
            TimelineItem speakingSeat = getSpeakingSeat();
            if (speakingSeat != null && !speakingSeat.isEmpty()) {
                if (DateSponsorHelper.isSelfSponsor()) {
                    roomManager.getDateStateController().sendCurrentUserMessage();
                }
            }
            applyRoomInfo(info);
        }
    }

    /**
     * The special seat is cleared, the sponsor is updated, then the seat is looked up again and
     * given the new sponsor info.
     */
    private void applyRoomInfo(TimedStats info) {
        leaveSeat();
        DateSponsorHelper.setSponsor(info);
        TimelineItem speaking = getSpeakingSeat();
        if (speaking != null) {
            speaking.setSponsorInfo(info.getSponsorInfo());
            for (SeatChangeListener seatListener : listeners) {
                if (seatListener instanceof SeatEventListener) {
                    ((SeatEventListener) seatListener).onCurrentSeatChanged(speaking);
                }
            }
        }
    }

    private void leaveSeat() {
        TimelineItem speakingSeat = getSpeakingSeat();
        if (speakingSeat != null) {
            speakingSeat.reset2();
        }
    }

    /**
     * Same leave-and-update order as `enterRoom`, but listeners get `onRoomUpdated` with the whole
     * list instead of the seat, and `info` is not null-checked.
     */
    public void updateRoomInfo(TimedStats info) {
        TimelineItem speakingSeat = getSpeakingSeat();
        if (speakingSeat != null && !speakingSeat.isEmpty()) {
            if (DateSponsorHelper.isSelfSponsor()) {
                roomManager.getDateStateController().sendCurrentUserMessage();
            }
        }
        leaveSeat();
        DateSponsorHelper.setSponsor(info);
        for (SeatChangeListener seatListener : listeners) {
            if (seatListener instanceof SeatEventListener) {
                ((SeatEventListener) seatListener).onRoomUpdated(seats);
            }
        }
    }
}
