/*
 * Builds the gift recipient list for a date room from its seats and blocks sending until a
 * recipient is chosen. showGiftType resets the gift state and fetches the date room manager
 * through the callback on first use. It registers dateListener on the seat manager and rebuilds
 * the shared GiftState.items list from the current seats, then appends the member from roomInfo.
 * Seat updates and removals rebuild the list the same way. isComboBlocked reads
 * GiftState.giftInfo, which onSeatRemoved can clear.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.DateRoomManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.poplayout.SendGiftGuardPop;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;

import java.util.ArrayList;
import java.util.List;

/**
 * 包厢 送礼
 */
public class DateGiftPanel extends RoomGiftManager {
    /**
     * Fetched once from the callback in showGiftType and kept afterwards.
     */
    private DateRoomManager roomMgr;
    /**
     * Fetched again from roomMgr on every showGiftType call.
     */
    private SeatManager dateManager;
    /**
     * Kept here as well as passed to super, because showGiftType casts it to
     * RoomCallbacks.MgrHolder to reach the date room manager.
     */
    private RoomCallbacks.GiftCallback callback;
    /**
     * Working copy of the seats, reused between calls; the tyrant entry is removed from it, never
     * from the caller's list.
     */
    private List<TimelineItem> guestList;
    
    public DateGiftPanel(Context c, View parent, RoomCallbacks.GiftCallback callback,
                         RoomPopper roomPopper, Dialog progressDialog, long roomId, int roomType, RoomEventListener eventListener) {
        
        super(c, parent, callback, roomPopper, progressDialog, roomId, roomType, eventListener);
        this.callback = callback;
    }
    
    @Override
    protected VertRoomGiftPop2 createGiftPanel() {
        // Supplies the guard variant of the gift pop, anchored at popupHolder's anchor view.
        return new SendGiftGuardPop(context, popupHolder.getAnchorView());
    }
    
    /**
     * Only seat updates and removals rebuild the recipients; resets, replacements and refreshes
     * leave the list as it was.
     */
    SeatManager.SeatChangeListener dateListener = new SeatManager.SeatChangeListener() {
        
        @Override
        public void onSeatsReset(List<TimelineItem> data) {
        
        }
        
        @Override
        public void onSeatUpdatedAt(List<TimelineItem> data, int index, TimelineItem user) {
    
            updateGuestList(data);
            // After the rebuild the roomInfo member goes last, the same order showGiftType
            // produces.
            RoomMember add = new RoomMember(roomInfo.getUserId(), roomInfo.getNickName(), roomInfo.getLocation());
            GiftState.getInstance().items.add(add);
        }
        
        @Override
        public void onSeatRemoved(List<TimelineItem> data, int index, TimelineItem user) {
    
            updateGuestList(data);
            RoomMember add = new RoomMember(roomInfo.getUserId(), roomInfo.getNickName(), roomInfo.getLocation());
            GiftState.getInstance().items.add(add);
            // If the removed seat's user is the current gift target, the target id becomes 0, and
            // isComboBlocked then refuses to send until a new recipient is picked.
            if(user != null) {
    
                // Only the seat user's id is set, so whether it matches the current target depends
                // on RoomMember.equals.
                RoomMember roomMember = new  RoomMember();
                roomMember.setUserId(user.getUserId());
                if(roomMember.equals(GiftState.getInstance().giftInfo)) {
                    GiftState.getInstance().giftInfo.setUserId(0);
                }
            }
        }
        
        @Override
        public void onSeatsReplaced(List<TimelineItem> data) {
        
        }
        
        @Override
        public void onSeatsRefreshed(List<TimelineItem> data) {
        
        }
    };
    
    /**
     * The recipients are cleared first; an empty or null list then returns with no guests added.
     * Order: seated guests from the highest index down, then the tyrant seat, with the caller
     * adding the owner after.
     */
    private void updateGuestList(List<TimelineItem> data) {
        // Cleared before the null check, so with no seats only the member the caller appends
        // remains.
        GiftState.getInstance().items.clear();
        if(data == null || data.size() == 0)
            return;
        if(guestList == null ) guestList = new ArrayList<>();
        guestList.clear();
        guestList.addAll(data);
        TimelineItem tyrant = null;
        // Scans from the end and takes out the first tyrant it meets, which is the one with the
        // highest index; any others stay as numbered guests.
        for(int i = guestList.size() - 1; i >=0; i--) {
            if(guestList.get(i) != null && guestList.get(i).isTyrant()) {
                tyrant = guestList.get(i);
                guestList.remove(i);
                break;
            }
        }
        for(int i = guestList.size() - 1; i >=0; i--) {
            // The number comes from the index after the tyrant was removed: seats [A, T, B] with
            // tyrant T become [A, B], so B is added first as 2 and A as 1.
            String pos = (i+1)+context.getString(R.string.kk_pos_guest);
            // Like the tyrant check, empty (null) seats are skipped.
            if(guestList.get(i) == null) continue;
            RoomMember add = new RoomMember(guestList.get(i).getUserId(), pos);
            GiftState.getInstance().items.add(add);
        }
        if(tyrant != null) {
            String pos = context.getString(R.string.kk_tyrant_guest);
            RoomMember add = new RoomMember(tyrant.getUserId(), pos);
            GiftState.getInstance().items.add(add);
        }
    }

    @Override
    protected void showGiftType(int seat) {
        resetGiftState();
        if(callback != null) {
            // The callback must also implement RoomCallbacks.MgrHolder.
            if(roomMgr == null)
                roomMgr = ((RoomCallbacks.MgrHolder) callback).getDateRoomManager();
            dateManager = roomMgr.getDateManager();
            if(dateManager != null) {
                // Removing before adding keeps repeated opens of the panel from registering the
                // listener twice.
                dateManager.removeListener(dateListener);
                dateManager.addListener(dateListener);
                // Seeds the list from the current seats; the listener keeps it current afterwards.
                updateGuestList(dateManager.getSeats());
            }
        }
        RoomMember add = new RoomMember(roomInfo.getUserId(), roomInfo.getNickName(), roomInfo.getLocation());
        GiftState.getInstance().items.add(add);
        // The base panel is shown only after items holds every recipient.
        super.showGiftType(seat);
    }

    @Override
    protected boolean isComboBlocked() {
        // The base result is kept; the target check can only add a block.
        boolean ban = super.isComboBlocked();
        // Locks on the class, so the lock is shared by every instance.
        synchronized(DateGiftPanel.class) {

            // A target id of zero or less, such as after onSeatRemoved cleared it, blocks sending
            // and shows a toast asking who to send to.
            if(GiftState.getInstance().giftInfo.getUserId() <= 0) {
                CommonUtil.showShortToastById(context, R.string.kk_date_send_to_who);
                ban = true;
            }
            return ban;
        }
    }

    @Override
    protected void updateGiftList(RoomMember result) {
    }
}
