/*
 * Finds the first member with status 1, then uses a Handler to fire at fixed points before that
 * member's time runs out, showing the member's nickname on each fire. room.startTime is treated as
 * a duration measured from the startTime given to updateRoom. scheduleNext picks the first
 * threshold still ahead, and each handled message schedules the next one down. updateCount
 * forwards a count to the same info presenter.
 */
package com.galmeto.meshow.push.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmeto.meshow.push.panel.presenter.BasePresenter;
import com.galmeto.meshow.push.panel.presenter.InfoPresenter;
import com.galmeto.meshow.room.struct.RoomMember;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RoomTimerPanel extends PresenterPanel
{
    RoomMember room;
    /**
     * Set by createInfoPresenter during the PresenterPanel constructor; because it has no
     * initializer, it keeps that value once this constructor runs.
     */
    InfoPresenter infoPresenter;
    @Override
    protected BasePresenter createPresenter() {
        return createInfoPresenter();
    }

    public RoomTimerPanel(View panel , PanelContracts.NameClickListener listener,  Context context)
    {
        super(panel, listener, context);
        room = null;
        // Handler() binds to the calling thread's Looper, so the panel must be built on a thread
        // that has one.
        timer = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(room != null){
                    Date e = null;
                    try {
                        e = new Date(room.startTime);
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                    SimpleDateFormat sd = new SimpleDateFormat("HH:mm", Locale.US);
                    infoPresenter.updateInfo(room.getNickname());
                    long now = Calendar.getInstance().getTimeInMillis();
                    long elapsed = now - startTime;
                    long left = room.startTime - elapsed;
                    timer.removeMessages(1);
                    // Phases step 1 to 2 to 3 to 0: with room.startTime 300000, messages fire at
                    // 2 minutes, 1 minute and 10 seconds left, then stop.
                    if(phase == 1){
                        timer.sendEmptyMessageDelayed(1, left - secondThreshold);
                        phase = 2;
                    }
                    else if(phase == 2){
                        timer.sendEmptyMessageDelayed(1,  left - thirdThreshold);
                        phase = 3;
                    }
                    else{
                        phase = 0;
                    }
                }

            }
        };
    }

    /**
     * Thresholds in milliseconds: 120000, 60000 and 10000 before the remaining time runs out.
     */
    final long firstThreshold = 2 * 60 * 1000;
    final long secondThreshold = 1 * 60 * 1000;
    final long thirdThreshold = 10 * 1000;
    Handler timer;
    private long startTime;
    /**
     * 1, 2 or 3 names the threshold the queued message aims at; 0 means none is queued.
     */
    int phase;

    protected InfoPresenter createInfoPresenter() {
        infoPresenter = new InfoPresenter();
        return infoPresenter;
    }

    public void updateRoom(List<RoomMember> rooms, long startTime){
        // With no status-1 member, room stays null, nothing is rescheduled, and queued messages do
        // nothing when handled.
        room = null;
        for(int i=0; i<rooms.size(); i++){
            if(rooms.get(i).getStatus() == 1){
                room = rooms.get(i);
                break;
            }
        }
        if(room != null){
            this.startTime = startTime;
            scheduleNext();
        }
    }

    /** Shows the program sale's remaining stock on the info line, on the main thread. */
    public void updateCount(final long count){
        postToMain(new Runnable() {
            @Override
            public void run() {
                infoPresenter.updateCount(count);
            }
        });
    }

    private void scheduleNext(){
        long now = Calendar.getInstance().getTimeInMillis();
        long elapsed = now - startTime;
        long left = room.startTime - elapsed;
        timer.removeMessages(1);
        // With room.startTime 90000 and 0 ms elapsed, left is 90000. The first branch is skipped,
        // and a message goes out after 30000 ms with phase 2.
        if(left > firstThreshold) {
            timer.sendEmptyMessageDelayed(1, left - firstThreshold);
            phase = 1;
        }
        else if (left > secondThreshold){
            timer.sendEmptyMessageDelayed(1, left - secondThreshold);
            phase = 2;
        }
        else if(left > thirdThreshold) {
            timer.sendEmptyMessageDelayed(1, left - thirdThreshold);
            phase = 3;
        }
        else{
            // Ten seconds or less remain, so nothing is scheduled.
            phase = 0;
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if(timer != null){
            timer.removeCallbacksAndMessages(null);
        }
    }
}
