/*
 * Keeps a room's audience list, its seat list and a noble top line in step with member, guest and
 * seat events, and feeds them to an audience popup and a noble list view. Member events update
 * members, totalCount and baseCount under lock. syncSeatInfo then copies profile data onto seated
 * entries, and the event is forwarded to the popup when it is showing. Seat events arrive through
 * the listener field and change onlineMembers plus the state and sortIndex2 of matching audience
 * entries. Noble entries use their own monitor and are redrawn by posting nobleRefresh to
 * mainHandler. onBeforeNewRoom and onBeforeShow empty all three lists through clearMembers.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.room.parser.AudienceCountParser;
import com.galmeto.kkcommon.room.parser.RoomMemberParser;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.NobleTopLineView;
import com.galmeto.meshow.room.poplayout.RoomAudiencePop;
import com.galmeto.meshow.room.sns.date.RoomMemberListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Audience and seat changes reach the popup only while isPopupShowing is true; once the popup is
 * gone, showPopup builds a new one from the current lists and counts.
 */
public class RoomAudienceManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener, RoomEventListener.PageListener {
    Context context;
    RoomAudiencePop popup;
    NobleTopLineView nobleListView;
    protected RoomCallbacks.NobleListCallback callback;
    /**
     * Posted to mainHandler by notifyNobleChanged; it snapshots nobleMembers under that list's
     * monitor, so the view is handed a copy rather than the live list.
     */
    private Runnable nobleRefresh;
    private ArrayList<RoomMember> nobleMembers;
    /**
     * Noble head count, taken as userCount minus guestCount from per-user events or getCount from
     * a list result, and raised to the list size whenever the list holds more entries.
     */
    private int nobleTotal;
    /**
     * Monitor for members, onlineMembers, totalCount and baseCount; nobleMembers and nobleTotal
     * use the nobleMembers list itself as their monitor instead.
     */
    private final Object lock;
    /**
     * Audience entries in the order events give them; onUserIn inserts at the event's index, so
     * that index must not exceed the current size.
     */
    private ArrayList<RoomMember> members;
    /**
     * Seat users, matched to audience entries by user id and found by position through sortIndex2;
     * moveSeat keeps them sorted by that field.
     */
    private ArrayList<RoomMember> onlineMembers;
    GiftBundle roomInfo;
    View view;
    /**
     * Last userCount from an event or list result; totalCount minus baseCount is the number of
     * listed members expected, e.g. 10 and 4 mean 6.
     */
    private int totalCount;
    private int baseCount;
    /**
     * Seat mode reported by the seat listener; mode 1 resets the seat state of all members.
     */
    int memberState;
    /**
     * Set by page shown and hidden events and passed to the popup as its mic flag only when the
     * popup is built.
     */
    boolean visible = false;

    /**
     * The view must contain the noble list view id; if it is missing, nobleListView stays null and
     * every noble method returns before touching nobleMembers.
     */
    public RoomAudienceManager(Context context, View view, RoomCallbacks.NobleListCallback callback) {
        this.context = context;
        lock = new Object();
        this.view = view;

        this.callback = callback;
        nobleMembers = new ArrayList<>();
        nobleRefresh = new Runnable() {
            @Override
            public void run() {
                ArrayList<RoomMember> data = null;
                synchronized (nobleMembers) {
                    // An empty list gives the view null data rather than an empty list, together
                    // with the current total.
                    if (nobleMembers != null && !nobleMembers.isEmpty()) {
                        data = new ArrayList<RoomMember>();
                        data.addAll(nobleMembers);
                    }
                }
                // Runs on the handler, outside the monitor, so event threads can keep changing
                // nobleMembers while the view works on the copy.
                nobleListView.setData(data, nobleTotal);
            }
        };
        members = new ArrayList<>();
        onlineMembers = new ArrayList<>();

        nobleListView = (NobleTopLineView) view.findViewById(R.id.noble_list_view);
        if (nobleListView != null) {
            // The noble view gets the same callback and the same handler that later carries
            // nobleRefresh.
            nobleListView.setup(callback, mainHandler);
        }

    }

    /**
     * Dismisses without setting popup to null; the dismiss listener installed in showPopup does
     * that and calls callback.onStop.
     */
    public void pausePopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onDestroy2() {
        // Unlike clearMembers, this empties only the audience and seat lists, without lock, and
        // leaves the noble list and pending handler posts as they are.
        super.onDestroy2();
        pausePopup();
        if (members != null) {
            members.clear();
        }
        if (onlineMembers != null) {
            onlineMembers.clear();
        }
    }

    @Override
    public void onBeforeNewRoom() {
        clearMembers();
    }

    /** Empties the audience, online and noble lists under their locks and resets the noble list view. */
    private void clearMembers() {
        synchronized (lock) {
            if (members != null) {
                members.clear();
            }
            if (onlineMembers != null) {
                onlineMembers.clear();
            }
        }
        if (mainHandler != null) {
            // Drops every pending post on the handler, including a queued nobleRefresh, so a
            // refresh built from old data cannot redraw the view after the reset below.
            mainHandler.removeCallbacksAndMessages(null);
        }
        synchronized (nobleMembers) {
            if (nobleMembers != null) {
                nobleMembers.clear();
            }
            nobleTotal = 0;
        }
        if (nobleListView != null) {
            nobleListView.reset();
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        DebugLog.info("RoomAudienceManager", ">>>onNewRoom-> roomSource = " + roomInfo.getRoomSource() + " roomMode = " + roomInfo.getRoomMode());
        if (members != null) {
            members.clear();
        }
        if (onlineMembers != null) {
            onlineMembers.clear();
        }
        // The popup is dropped only when a room was already known and the new room id differs; on
        // the first room, or the same id, it stays open.
        if (roomInfo != null && this.roomInfo != null) {
            if (this.roomInfo.getRoomId() != roomInfo.getRoomId() && isPopupShowing()) {
                popup.dismiss();
                popup = null;
            }
        }

        this.roomInfo = roomInfo;
    }

    public void updateRoomInfo(GiftBundle roomInfo) {
        DebugLog.info("RoomAudienceManager", ">>>updateRoomInfo-> roomSource = " + roomInfo.getRoomSource() + " roomMode = " + roomInfo.getRoomMode());
        this.roomInfo = roomInfo;
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();

        if (isPopupShowing()) {
            popup.dismiss();
            popup = null;
        }
        clearMembers();
    }

    public void showPopup() {
        if (roomInfo != null) {
            // An existing popup keeps what it was built with; only a new one reads memberState,
            // visible, roomInfo, both lists and the current counts.
            if (popup == null) {
                popup = new RoomAudiencePop(context, memberState, isPageTypeOne(), callback);
                popup.setMicEnabled(visible);
                popup.setRoom(roomInfo);
                popup.setMembers(members);
                popup.setOnliveMembers(onlineMembers);
                popup.setMemberCounts(totalCount, baseCount);
                popup.initView();
            }
            popup.setAnimationStyle(R.style.AnimationRightFade);
            popup.showAtBottom(view);

            // With a callback, each show empties the audience list and passes 0 and 10 to
            // onSizeChanged, so the list refills only through later member events or addMembers
            // calls.
            if (callback != null) {
                synchronized (lock) {
                    members.clear();
                }
                callback.onSizeChanged(0, 10);
                popup.showLoadingDialog(0);
            }

            // Setting popup to null on dismiss makes the next showPopup build a fresh popup from
            // the current state.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (callback != null) {
                        callback.onStop();
                    }
                    popup = null;
                }
            });

            popup.setMedalClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The clicked view's tag must be an Integer; a view with no tag is ignored.
                    if (v.getTag() != null) {
                        int address = (Integer) v.getTag();
                        callback.onStateChanged(address);
                    }
                }
            });
        }
    }

    public void onUserIn(RoomMemberParser parser) {
        // The noble list is updated first, even when the popup is paused and the audience list
        // below is left alone.
        onUserInNoble(parser);

        RoomMember roomMember = parser.getUserInfo();
        int nIdx = parser.getSortIndex();
        int mMemTotal = parser.getUserCount();
        int mBaseCount = parser.getGuestCount();
        parser.getFrom();

        // While the popup is showing and paused, the audience list and counts are not touched and
        // the popup gets no event.
        if (isPopupReady()) {
            return;
        }

        synchronized (lock) {
            DebugLog.debug("RoomAudienceManager", ">>>onUserIn->" + nIdx + ":" + roomMember.getNickName() + " " + mBaseCount + "/"
                    + mMemTotal);

            int mMemSize = members.size();
            totalCount = mMemTotal;
            baseCount = mBaseCount;

            // Valid indexes run from 0 to the current size, so an index equal to the size appends;
            // with 5 members, index 5 is accepted and 6 is logged and dropped, though the counts
            // set above stay.
            if (nIdx < 0 || nIdx > mMemSize) {
                DebugLog.error("RoomAudienceManager", "onUserIn : mMembers= " + mMemSize + " but userIn at idx:" + nIdx);
                return;
            }

            // An entry already present, as judged by contains, is logged and not inserted a second
            // time.
            if (!members.contains(roomMember)) {
                members.add(nIdx, roomMember);
                DebugLog.verbose("RoomAudienceManager", "onUserIn ==> addMembers add " + roomMember.getNickName() + " liveState = "
                        + roomMember.state);
            } else {
                DebugLog.error("RoomAudienceManager", "onUserIn but mTempMembers has contains:" + roomMember);
            }
            mMemSize = members.size();
            DebugLog.info("RoomAudienceManager", "after addUser,memSize=" + mMemSize + "  " + mBaseCount + "/" + mMemTotal);
            // Only a list longer than totalCount minus baseCount changes anything: with total 10,
            // guests 4 and 7 listed members, totalCount becomes 7 + 4 = 11.
            if (mMemSize < (mMemTotal - mBaseCount)) {

            } else if (mMemSize == (mMemTotal - mBaseCount)) {

            } else {
                totalCount = mMemSize + mBaseCount;
            }
        }

        // Runs after the monitor is released; syncSeatInfo takes lock itself and reports whether
        // any seat user is also in the audience list.
        boolean hasSeatUser = syncSeatInfo();

        if (popup != null && popup.isShowing()) {
            // The popup gets the event's own total, not a totalCount raised above.
            popup.onUserIn(roomMember, nIdx, mMemTotal, mBaseCount, hasSeatUser);
        }
    }

    public void onUserInNoble(RoomMemberParser parser) {
        if (nobleListView == null) {
            return;
        }

        RoomMember roomMember = parser.getUserInfo();
        int prevIndex = parser.getFrontSortIndex();
        // The noble count is the event's user count minus its guest count, e.g. 12 users and 5
        // guests give 7.
        int nobleTotal = parser.getUserCount() - parser.getGuestCount();
        if (roomMember == null) {
            return;
        }
        synchronized (nobleMembers) {
            DebugLog.debug("RoomAudienceManager", ">>>onUserInNoble->" + prevIndex + ":" + roomMember.getNickName() + " " + nobleTotal);
            int memberSize = nobleMembers.size();
            // An out-of-range index skips the insert; if the total is also unchanged the method
            // returns before notifying, so nothing is redrawn.
            if (prevIndex < 0 || prevIndex > memberSize) {
                DebugLog.error("RoomAudienceManager", "onUserInNoble : mMembers= " + memberSize + " but userIn at idx:" + prevIndex);
                if (this.nobleTotal == nobleTotal) {
                    return;
                }
                this.nobleTotal = nobleTotal;
            } else {
                this.nobleTotal = nobleTotal;
                if (!nobleMembers.contains(roomMember)) {
                    nobleMembers.add(prevIndex, roomMember);
                    DebugLog.verbose("RoomAudienceManager", "onUserInNoble ==> addMembers add " + roomMember.getNickName() + " liveState = "
                            + roomMember.state);
                } else {
                    DebugLog.error("RoomAudienceManager", "onUserInNoble but mTempMembers has contains:" + roomMember);
                }
            }
            memberSize = nobleMembers.size();
            DebugLog.info("RoomAudienceManager", "after addNobleUser, memSize=" + memberSize + "/" + this.nobleTotal);

            // The shown total never falls below the number of listed nobles: 8 listed with a total
            // of 6 shows 8.
            if (memberSize > this.nobleTotal) {
                this.nobleTotal = memberSize;
            }
        }
        notifyNobleChanged();
    }

    private boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    // While this is true, member and guest events are not applied to the lists.
    private boolean isPopupReady() {
        return (popup != null && popup.isShowing() && popup.paused);
    }

    public void onUserOut(RoomMemberParser parser) {
        // Noble removal runs first, before this method's null check on the user; onUserOutNoble
        // makes that check for itself.
        onUserOutNoble(parser);

        RoomMember roomMember = parser.getUserInfo();
        int memTotal = parser.getUserCount();
        int memBaseCount = parser.getGuestCount();
        if (roomMember == null) {
            return;
        }

        if (isPopupReady()) {
            return;
        }

        synchronized (lock) {
            DebugLog.debug("RoomAudienceManager", ">>>onUserOut:" + roomMember.getNickName() + " " + memBaseCount + "/" + memTotal);
            // Counts are stored even when the leaving user is not in the list.
            totalCount = memTotal;
            baseCount = memBaseCount;
            if (!members.contains(roomMember)) {
                DebugLog.error("RoomAudienceManager", "the user out is out of list->" + roomMember.getNickName());
            } else {
                members.remove(roomMember);

                int mMemSize = members.size();
                // Same correction as onUserIn: a list longer than total minus guests raises
                // totalCount to its size plus guests.
                if (mMemSize < (memTotal - memBaseCount)) {

                } else if (mMemSize == (memTotal - memBaseCount)) {

                } else {
                    DebugLog.error("RoomAudienceManager", "!!!onUserOut, gettedMemberCount=" + mMemSize + " > totalMemberCount="
                            + (memTotal - memBaseCount));
                    totalCount = mMemSize + memBaseCount;
                }

                // Unlike onUserIn, the seat sync and popup update run inside the lock here, and
                // only when the user was found and removed.
                boolean hasSeatUser = syncSeatInfo();

                if (isPopupShowing()) {
                    popup.onUserOut(roomMember, memTotal, memBaseCount, hasSeatUser);
                }
            }
        }
    }

    public void onUserOutNoble(RoomMemberParser parser) {
        if (nobleListView == null) {
            return;
        }

        RoomMember roomMember = parser.getUserInfo();
        int total = parser.getUserCount() - parser.getGuestCount();
        if (roomMember == null) {
            return;
        }
        synchronized (nobleMembers) {
            DebugLog.debug("RoomAudienceManager", ">>>onUserOutNoble:" + roomMember.getNickName() + " " + total);
            // A user missing from the list still updates the total and triggers a redraw, unless
            // the total is unchanged.
            if (!nobleMembers.contains(roomMember)) {
                DebugLog.error("RoomAudienceManager", "onUserOutNoble the user out is out of list->" + roomMember.getNickName());
                if (nobleTotal == total) {
                    return;
                }
                nobleTotal = total;
            } else {
                nobleTotal = total;
                nobleMembers.remove(roomMember);

                int mMemSize = nobleMembers.size();
                if (mMemSize > nobleTotal) {
                    DebugLog.error("RoomAudienceManager", "!!!onUserOutNoble, gettedMemberCount=" + mMemSize + " > mNobleMemTotal="
                            + nobleTotal);
                    nobleTotal = mMemSize;
                }
            }

        }
        notifyNobleChanged();
    }

    public void onGuestIn(AudienceCountParser audienceCount) {
        int memGuestTotal = audienceCount.getUserCount();
        int memGuestBase = audienceCount.getGuestCount();

        if (isPopupReady()) {
            return;
        }

        synchronized (lock) {
            // Guest events carry only counts; members is never changed, and a list longer than the
            // new total is only logged, not folded into totalCount as onUserIn does.
            totalCount = memGuestTotal;
            baseCount = memGuestBase;
            int mMemSize = members.size();
            DebugLog.debug("RoomAudienceManager", ">>>onGuestIn:nowMemSize = " + mMemSize + "  " + memGuestBase + "/" + memGuestTotal);
            if (mMemSize < (memGuestTotal - memGuestBase)) {

            } else if (mMemSize == (memGuestTotal - memGuestBase)) {
                DebugLog.verbose("RoomAudienceManager", "all members is loaded:" + mMemSize);
            } else {
                DebugLog.error("RoomAudienceManager", "!!!onGuestIn, gettedMemberCount=" + mMemSize + " > totalMemberCount="
                        + (memGuestTotal - memGuestBase));
            }

            // The seat sync and popup update still run, so seated entries get fresh profile data
            // on every guest event.
            boolean hasSeatUser = syncSeatInfo();

            if (isPopupShowing()) {
                popup.onGuestIn(memGuestTotal, memGuestBase, hasSeatUser);
            }

        }

    }

    public void onGuestOut(AudienceCountParser audienceCount) {
        int memGuestTotal = audienceCount.getUserCount();
        int memGuestBase = audienceCount.getGuestCount();

        if (isPopupReady()) {
            return;
        }

        synchronized (lock) {
            // Mirrors onGuestIn step for step, ending with the popup's guest-out update.
            totalCount = memGuestTotal;
            baseCount = memGuestBase;
            int mMemSize = members.size();
            DebugLog.debug("RoomAudienceManager", ">>>onGuestOut:nowMemSize = " + mMemSize + "  " + memGuestBase + "/" + memGuestTotal);
            if (mMemSize < (memGuestTotal - memGuestBase)) {

            } else if (mMemSize == (memGuestTotal - memGuestBase)) {
                DebugLog.verbose("RoomAudienceManager", "all members is loaded:" + mMemSize);
            } else {
                DebugLog.error("RoomAudienceManager", "!!!onGuestOut, gettedMemberCount=" + mMemSize + " > totalMemberCount="
                        + (memGuestTotal - memGuestBase));
            }

            boolean hasSeatUser = syncSeatInfo();

            if (isPopupShowing()) {
                popup.onGuestOut(memGuestTotal, memGuestBase, hasSeatUser);
            }

        }

    }

    public void addNobleMembers(RoomMemberListParser parser) {
        if (nobleListView == null || parser == null) {
            return;
        }

        ArrayList<RoomMember> members = parser.getMembers();
        // The total here comes from getCount, not from user minus guest counts as in the per-user
        // noble events.
        int total = parser.getCount();

        synchronized (nobleMembers) {
            // An empty result changes only the total, and returns without a redraw when that total
            // is unchanged.
            if (members == null || members.size() == 0) {
                DebugLog.error("RoomAudienceManager", "nima,no noble mems data");
                if (nobleTotal == total) {
                    return;
                }
                nobleTotal = total;
            } else {
                DebugLog.debug("RoomAudienceManager", ">>>addNobleMembers:" + members.size() + "  " + total);
                DebugLog.info("RoomAudienceManager", "begin add noble member:" + (nobleMembers == null ? 0 : nobleMembers.size()));
                this.nobleTotal = total;
                Iterator<RoomMember> iter = members.iterator();
                RoomMember member;
                // New nobles are appended after the existing ones in the result's order; entries
                // already present are skipped.
                while (iter.hasNext()) {
                    member = iter.next();
                    if (!nobleMembers.contains(member)) {
                        nobleMembers.add(member);
                        DebugLog.verbose("RoomAudienceManager", "nodeinfo==> addMembers add " + member.getNickName());
                    } else {
                        DebugLog.error("RoomAudienceManager", "addMembers,but duplicate RoomMember:" + member);
                    }
                }
            }
        }

        notifyNobleChanged();
    }

    private void notifyNobleChanged() {
        if (nobleListView != null && mainHandler != null) {
            // Removing a queued refresh before posting collapses a burst of events into one
            // redraw, which reads the list as it stands when it runs.
            mainHandler.removeCallbacks(nobleRefresh);
            mainHandler.post(nobleRefresh);
        }
    }

    public void onNobleMembersResult(RoomMemberListParser parser) {
        int total = parser.getUserCount();
        int baseCount = parser.getGuestCount();

        // The parser's members go into the audience list through addMembers, with its user and
        // guest counts, not into the noble list.
        addMembers(parser.getMembers(), total, baseCount);
    }

    public void addMembers(ArrayList<RoomMember> members, int total, int baseCount) {
        DebugLog.verbose("RoomAudienceManager", "nodeinfo==> addMembers");
        synchronized (lock) {
            if (members != null) {
                DebugLog.debug("RoomAudienceManager", ">>>addMembers:" + members.size() + "  " + baseCount + "/" + total);
            }
            // An empty or null result returns early only when both counts match the stored ones;
            // otherwise the counts are stored and the popup is still called.
            if (members == null || members.size() == 0) {
                DebugLog.error("RoomAudienceManager", "nima,no mems data");
                if (this.totalCount == total && this.baseCount == baseCount) {
                    return;
                }
            }

            this.totalCount = total;
            this.baseCount = baseCount;

            DebugLog.info("RoomAudienceManager", "begin add member:" + this.members.size() + " + " + (members == null ? 0 : members.size()));
            if (members != null && members.size() > 0) {
                // The loop walks a copy of the incoming list, so that list is only read here.
                Iterator<RoomMember> iter = new ArrayList<RoomMember>(members).iterator();
                RoomMember member;
                while (iter.hasNext()) {
                    member = iter.next();
                    if (!this.members.contains(member)) {
                        // The new entry takes state and sortIndex2 from a seat entry with the same
                        // user id, and that seat entry takes the new entry's profile, before the
                        // append.
                        mergeSeatInfo(member);
                        this.members.add(member);
                        DebugLog.verbose("RoomAudienceManager", "nodeinfo==> addMembers add " + member.getNickName() + " liveState = "
                                + member.state);
                    } else {
                        DebugLog.error("RoomAudienceManager", "addMembers,but duplicate RoomMember:" + member);
                    }
                }
            }

            if (isPopupShowing()) {
                // The popup receives the full incoming list with the event counts, including
                // entries skipped here as duplicates.
                popup.addMembers(members, total, baseCount);
            }
        }
    }

    /**
     * Only the first seat entry with the member's user id is used; callers in this class hold
     * lock.
     */
    private void mergeSeatInfo(RoomMember member) {
        for (RoomMember m : onlineMembers) {
            if (m.getUserId() == member.getUserId()) {
                copyLiveState(member, m);
                mergeMemberInfo(member, m);
                return;
            }
        }
    }

    /**
     * Seat positions are matched through sortIndex2: a lookup by position returns the first seat
     * entry whose sortIndex2 equals it, or null.
     */
    RoomCallbacks.SeatListListener listener = new RoomCallbacks.SeatListListener() {
        @Override
        public RoomMember getSeat(int position) {
            return findMemberBySeat(position);
        }

        @Override
        public void swapSeats(int mode, int count) {
            // Both mode callbacks store the mode, reset all seats on mode 1 and push the mode to a
            // showing popup; the count argument is not read.
            memberState = mode;
            if (memberState == 1) {
                // rebuildSeats empties onlineMembers and marks every seated audience entry as
                // unseated, so mode 1 starts with no seats.
                rebuildSeats();
            }
            if (isPopupShowing()) {
                popup.setMode(memberState);
            }
        }

        @Override
        public void onSeatRemove(int mode) {
            memberState = mode;
            if (memberState == 1) {
                rebuildSeats();
            }
            if (isPopupShowing()) {
                popup.setMode(memberState);
            }
        }

        @Override
        public void setSeats(List<RoomMember> seatUsers) {

            synchronized (lock) {
                // An empty or null seat list is ignored, so it never clears the current seats.
                // Seats are cleared only by rebuildSeats or clearSeats.
                if (seatUsers == null || seatUsers.size() == 0) {
                    return;
                }

                // The given list replaces the seat list wholesale; seat users missing from the
                // audience list are reported to the callback with their user id and state.
                onlineMembers.clear();
                onlineMembers.addAll(seatUsers);

                for (RoomMember m : seatUsers) {
                    RoomMember member = findMemberById(m.getUserId());
                    if (member != null) {
                        copyLiveState(member, m);
                        mergeMemberInfo(member, m);
                    } else {
                        if (callback != null) {
                            callback.onUserEvent(m.getUserId(), m.state);
                        }
                    }
                }

            }

            if (isPopupShowing()) {
                popup.refreshOnliveList();
            }
        }

        @Override
        public void addSeat(RoomMember m) {
            synchronized (lock) {
                if (m == null) {

                    return;
                }

                boolean updated = false;
                // A user already seated keeps their position and profile; only the state is taken
                // from the event, and the audience entry is not touched.
                Iterator<RoomMember> it = onlineMembers.iterator();
                while (it.hasNext()) {
                    RoomMember online = it.next();
                    if (online.getUserId() == m.getUserId()) {
                        online.state = m.state;
                        updated = true;
                        break;
                    }
                }

                if (updated) {
                    if (isPopupShowing()) {
                        popup.refreshOnliveList();
                    }
                    return;
                }

                // A new seat user is added at the end. Seat order is only re-sorted by moveSeat.
                onlineMembers.add(m);

                // A newly seated user found in the audience list gets the seat's state and
                // sortIndex2, and the seat entry gets the audience profile; otherwise the callback
                // is told the user id and state.
                RoomMember member = findMemberById(m.getUserId());
                if (member != null) {
                    copyLiveState(member, m);
                    mergeMemberInfo(member, m);
                } else {
                    if (callback != null) {
                        callback.onUserEvent(m.getUserId(), m.state);
                    }
                }
            }
            if (isPopupShowing()) {
                popup.refreshOnliveList();
                // When the seated user is the current account, the popup is also told through
                // showOnliveEnd.
                if (AppSettings.getInstance().isCurrentUser(m.getUserId())) {
                    popup.showOnliveEnd();
                }
            }

        }

        @Override
        public void onSeatClose(int position) {
            synchronized (lock) {
                // removeSeatMember does nothing when no seat entry has this position.
                RoomMember member = findMemberBySeat(position);
                removeSeatMember(member);
            }

        }

        @Override
        public void onSeatOpen(int position) {
            synchronized (lock) {
                RoomMember m = findMemberBySeat(position);
                if (m != null) {
                    // State 1 is written to both the seat entry and the same user's audience
                    // entry; onSeatUnlock does the same, and onSeatLock writes 2.
                    m.state = 1;

                    RoomMember member = findMemberById(m.getUserId());
                    if (member != null) {
                        member.state = 1;
                    }
                }

                if (popup != null && popup.isShowing()) {
                    popup.refreshOnliveList();
                }
            }
        }

        @Override
        public void onSeatLock(int position) {
            synchronized (lock) {
                RoomMember m = findMemberBySeat(position);
                if (m != null) {
                    m.state = 2;

                    RoomMember member = findMemberById(m.getUserId());
                    if (member != null) {
                        member.state = 2;
                    }
                }

                if (popup != null && popup.isShowing()) {
                    popup.refreshOnliveList();
                }
            }
        }

        @Override
        public void onSeatUnlock(int position) {
            synchronized (lock) {
                RoomMember m = findMemberBySeat(position);
                if (m != null) {
                    m.state = 1;

                    RoomMember member = findMemberById(m.getUserId());
                    if (member != null) {
                        member.state = 1;
                    }

                    // Unlike onSeatOpen and onSeatLock, the popup is refreshed here only when a
                    // seat entry was found.
                    if (popup != null && popup.isShowing()) {
                        popup.refreshOnliveList();
                    }
                }
            }
        }

        @Override
        public void moveSeat(int position, int fromIndex, int toIndex) {
            synchronized (lock) {
                // The two seat entries swap sortIndex2 and the seat list is re-sorted ascending by
                // it; if either position is empty there is no swap, but the list is still sorted.
                RoomMember from = findMemberBySeat(fromIndex);
                RoomMember to = findMemberBySeat(toIndex);
                if (from != null && to != null) {
                    from.sortIndex2 = toIndex;
                    to.sortIndex2 = fromIndex;
                }

                Collections.sort(onlineMembers, new Comparator<RoomMember>() {

                    @Override
                    public int compare(RoomMember lhs, RoomMember rhs) {
                        return lhs.sortIndex2 > rhs.sortIndex2 ? 1 : -1;
                    }
                });

                if (popup != null && popup.isShowing()) {
                    popup.refreshOnliveList();
                }
            }
        }

        @Override
        public void clearSeats() {
            if (lock != null) {
                if (popup != null) {
                    // Only the popup's loading dialog is closed here. The seat list kept by this class is left
                    // unchanged.
                    popup.dismissLoadingDialog();
                }
            }

        }
    };

    /**
     * The seat source must be given this listener, because every seat change reaches onlineMembers
     * through it.
     */
    public RoomCallbacks.SeatListListener getListener() {
        return listener;
    }

    /**
     * Copies only seat state and seat position, leaving the profile alone; mergeMemberInfo handles
     * the profile.
     */
    private void copyLiveState(RoomMember dst, RoomMember src) {
        dst.state = src.state;
        dst.sortIndex2 = src.sortIndex2;
    }

    private void rebuildSeats() {

        synchronized (lock) {

            onlineMembers.clear();
            for (RoomMember member : members) {
                // Entries already at -1 are skipped; clearSeat sets state to -1 and sortIndex2 to
                // 0.
                if (member.state != -1) {
                    clearSeat(member);
                }
            }
        }
    }

    /**
     * Searches seat members only.
     */
    private RoomMember findMemberBySeat(int position) {
        for (RoomMember it : onlineMembers) {
            if (it.sortIndex2 == position) {
                return it;
            }
        }

        return null;
    }

    /**
     * Searches seat members only.
     */
    protected RoomMember findOnlineMemberById(long memberId) {
        for (RoomMember it : onlineMembers) {
            if (it.getUserId() == memberId) {
                return it;
            }
        }
        return null;
    }

    /**
     * Linear search of the audience list by user id; every caller in this class holds lock while
     * it runs.
     */
    protected RoomMember findMemberById(long memberId) {
        for (RoomMember it : members) {
            if (it.getUserId() == memberId) {
                return it;
            }
        }
        return null;
    }

    /**
     * Touches both lists without taking lock, so it relies on the caller holding it, as
     * onSeatClose does.
     */
    protected void removeSeatMember(RoomMember member) {
        if (member != null) {
            onlineMembers.remove(member);
            // The same user's audience entry is found by id and reset to state -1 and sortIndex2
            // 0; when none exists, null is passed and clearSeat ignores it.
            clearSeat(findMemberById(member.getUserId()));
            if (isPopupShowing()) {
                popup.refreshOnliveList();
                if (AppSettings.getInstance().isCurrentUser(member.getUserId())) {
                    // When the removed seat user is the current account, the popup's mic request
                    // is reset as well.
                    popup.resetRequestMic();
                }
            }
        }
    }

    /**
     * Writes state 2 to the seat entry and the matching audience entry, like onSeatLock but found
     * by user id rather than by position.
     */
    protected void markOfflineById(long memberId) {
        synchronized (lock) {

            RoomMember online = findOnlineMemberById(memberId);
            if (online != null) {
                online.state = 2;
                RoomMember member = findMemberById(online.getUserId());
                if (member != null) {
                    member.state = 2;
                }
            }

            if (popup != null && popup.isShowing()) {
                popup.refreshOnliveList();
            }
        }
    }

    private void clearSeat(RoomMember member) {
        if (member != null) {
            member.state = -1;
            member.sortIndex2 = 0;
        }
    }

    protected boolean syncSeatInfo() {
        synchronized (lock) {
            // The loops read copies, while writes go to onlineMembers at the same index i; holding
            // lock keeps both lists the same size during the loop.
            ArrayList<RoomMember> clonedMembers = new ArrayList<>(members);
            ArrayList<RoomMember> clonedSeats = new ArrayList<>(onlineMembers);

            boolean hasSeatUser = false;
            for (int i = 0; i < clonedSeats.size(); i++) {
                for (int j = 0; j < clonedMembers.size(); j++) {
                    if (clonedSeats.get(i) != null && clonedMembers.get(j) != null) {
                        if (clonedSeats.get(i).getUserId() == clonedMembers.get(j).getUserId()) {
                            // mergeMemberInfo returns the seat entry it updated, so the remove and
                            // add put that same object back at index i.
                            RoomMember newOnlineMember = mergeMemberInfo(clonedMembers.get(j), clonedSeats.get(i));
                            onlineMembers.remove(i);
                            onlineMembers.add(i, newOnlineMember);
                            // True once any seat user also appears in the audience list; seats A
                            // and B with only B listed give true, and no seats give false.
                            hasSeatUser = true;
                        }
                    }
                }
            }

            return hasSeatUser;
        }
    }

    /**
     * Copies the profile fields of {@code in} into {@code out} when both are the same user.
     */
    private RoomMember mergeMemberInfo(RoomMember in, RoomMember out) {
        // Different user ids leave out unchanged and return it, so a mismatched pair is harmless.
        if (in.getUserId() == out.getUserId()) {
            out.setNickName(in.getNickName());
            out.setPortrait(in.getPortrait());
            out.setRichLevel(in.getRichLevel());
            out.luckyId = in.luckyId;
            out.setActorLevel(in.getActorLevel());
            out.setVipLevel(in.getVipLevel());
            out.setSex(in.getSex());
            out.mysType = in.mysType;
            out.update(in.getMedals());
            out.nobleInfo = in.nobleInfo;
            out.badgeInfo = in.badgeInfo;
            out.frameInfo = in.frameInfo;
            out.bubbleInfo = in.bubbleInfo;
            out.nameCardInfo = in.nameCardInfo;
            out.update(in.getProps());
            return out;
        } else {
            return out;
        }
    }

    public void updateMember(RoomMember m) {
        synchronized (lock) {
            boolean hasSeatUser = false;
            // The seat entry and the audience entry are updated independently; each is found by
            // the same user id.
            RoomMember online = findOnlineMemberById(m.getUserId());
            if (online != null) {
                mergeMemberInfo(m, online);
                hasSeatUser = true;
            }
            // The popup is asked to refresh when either entry was found, and skipped only when the
            // user is in neither list.
            boolean changed = true;
            RoomMember member = findMemberById(m.getUserId());
            if (member != null) {
                mergeMemberInfo(m, member);
            } else {
                changed = hasSeatUser;
            }
            if (changed) {
                if (isPopupShowing()) {
                    popup.requestListRefresh();
                }
            }

        }
    }

    @Override
    public void onShow() {
        // Forwards to any popup that still exists, showing or not.
        if (popup != null) {
            popup.onShow();
        }
    }

    @Override
    public void onHide() {
        if (popup != null) {
            popup.onHide();
        }
    }

    public void onMemberSelected(long memberId) {
        // An id of 0 is ignored; any other id reaches the callback with state -1.
        if (memberId != 0l) {
            if (callback != null) {
                callback.onUserEvent(memberId, -1);
            }
        }
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onPageHidden() {
        // Only visible changes here; a popup already built keeps the mic flag it was created with.
        visible = false;
    }

    @Override
    public void onPageShown() {
        visible = true;
    }

}
