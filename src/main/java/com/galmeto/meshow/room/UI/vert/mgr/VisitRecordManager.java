/*
 * Updates a per-room visit record in UserGuideDb for each new room: the last-visit time and a
 * count that is kept or reset to 0. Whether the count is kept depends on whether the room is
 * marked visited and whether a calendar day has passed. It also turns off the exit-live-room guide
 * once the room view's title contains "Room.Slide". The database singleton is closed and cleared
 * in onDestroy2.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.guide.UserGuideDb;
import com.galmeto.meshow.room.struct.TimeStat;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

import java.util.Calendar;
import java.util.Date;

public abstract class VisitRecordManager<T extends RoomViewHolder> extends SimpleRoomPanel<T> {
    private Context context;
    private RoomView room;

    public VisitRecordManager(RoomView mRoomView, Context context, View rootView, RoomCallbacks.VertTaskOwner owner) {
        super(rootView, owner);
        this.context = context;
        this.room = mRoomView;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        super.onNewRoom(roomInfo);
        if (AppSettings.getInstance().isShowExitLiveRoomGuide()) {
            if (room.getTitle() != null && room.getTitle().contains("Room.Slide")) {
                AppSettings.getInstance().setShowExitLiveRoomGuide(false);
            }
        }
        long times = System.currentTimeMillis();
        long roomId = roomInfo.getRoomId();
        boolean isVisited = AppSettings.getInstance().isRoomVisited(roomId);
        final UserGuideDb db = UserGuideDb.getInstance(context);
        db.setUserId(roomId);
        final TimeStat timeStat = db.queryGuide(roomId);
        // A room with no record is inserted with count 0.
        if (timeStat == null) {
            db.insertGuide(roomId, times, 0);
        } else {
            // A visited room keeps its count and only gets a new time.
            if (isVisited) {
                db.updateGuide(roomId, times, timeStat.count);
            } else {
                // Otherwise the count survives only within the same calendar day. For example, a
                // last visit at 23:50 and a new one at 00:10 the next day give day 1, so the count
                // is reset to 0.
                int day = daysBetween(timeStat.endTime, times);
                if (day < 1) {
                    db.updateGuide(roomId, times, timeStat.count);
                } else {
                    db.updateGuide(roomId, times, 0);
                }
            }
        }
    }

    /**
     * Counts calendar-day boundaries in the default time zone, not 24-hour spans. For example,
     * from day 365 of a 365-day year to day 2 of the next: 2 - 365 + 365 = 2.
     */
    private int daysBetween(long smdate, long bdate) {
        Date cal = new Date(smdate);
        Date cal2 = new Date(bdate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(cal);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTime(cal2);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        int year2 = calendar.get(Calendar.YEAR);
        int days = day2 - day1;
        // add the length of every whole year crossed between the two dates
        for (int year = year1; year < year2; year++) {
            // The calendar still holds the second date. Setting its year to each crossed year
            // makes getActualMaximum return that year's length, 365 or 366.
            calendar.set(Calendar.YEAR, year);
            days += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return days;
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Closing and then clearing means the next getInstance opens a fresh database.
        UserGuideDb.getInstance(context).close();
        UserGuideDb.clearInstance();
    }
}
