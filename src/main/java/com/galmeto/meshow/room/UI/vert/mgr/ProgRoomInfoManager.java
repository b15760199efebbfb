/*
 * Drives the program room's actor panel: it picks the next member from a timeline, shows that
 * member in a ProgramRoomInfoView and posts staged reminders on mainHandler. It also relays show,
 * playback and page events to the view. setActorTimeline stores the first member with status 1 and
 * a base timestamp, and scheduleActorNotice posts noticeRunnable for the first reminder still
 * ahead. noticeRunnable then re-posts itself, stepping through noticeState until the last stage.
 * actorView is assigned in createActorView, and the listener methods use it without a null check,
 * except onShowChanged.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.UI.vert.mgr.view.ProgramRoomInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;
import com.galmeto.meshow.room.struct.RoomMember;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgRoomInfoManager
        extends RoomPanelPresenter
        implements RoomEventListener.ProgressListener,
        RoomEventListener.ShowListener,
        RoomEventListener.PageListener {
    ProgramRoomInfoView actorView;
    RoomMember nextMember = null;
    private long startTime;
    /**
     * Reminder offsets before the member's start, in milliseconds: 2 minutes, 1 minute and 10
     * seconds.
     */
    final long ACTOR_NOTICE_BEFORE_MS = 2 * 60 * 1000;
    final long NOTICE_MS = 60 * 1000;
    final long SHORT_NOTICE_MS = 10 * 1000;
    /**
     * Which reminder is pending: 1 the 2-minute one, 2 the 1-minute one, 3 the 10-second one, 0
     * none.
     */
    int noticeState;
    Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {

            // A timeline with no status-1 member leaves nextMember null, so a reminder still
            // pending ends the chain here.
            if (nextMember == null) {
                return;
            }

            DebugLog.info("MeshowProgRoomInfoManager", "bug 7654 actorNoticeRun start ");
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
            try {
                Date actorStartDate = new Date(nextMember.startTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            actorView.setNextActor(nextMember);

            // Recomputed on each run from the current clock. Example: if nextMember.startTime is
            // 300000 and 60000 ms have passed since the timeline timestamp, timeLeft is 240000,
            // and a state-1 run posts again after 180000 ms.
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            long timeEclipse = currentTimeMillis - startTime;
            long timeLeft = nextMember.startTime - timeEclipse;

            // Each stage posts the next reminder and advances the state; the run in state 3 sets 0
            // and posts nothing more.
            if (noticeState == 1) {
                mainHandler.postDelayed(noticeRunnable, timeLeft - NOTICE_MS);
                noticeState = 2;
            } else if (noticeState == 2) {
                mainHandler.postDelayed(noticeRunnable, timeLeft - SHORT_NOTICE_MS);
                noticeState = 3;
            } else {
                noticeState = 0;
            }

        }
    };
    public UserInfo2 currentActor;


    public ProgRoomInfoManager(View rootView, RoomCallbacks.RoomInfoCallback owner, Context context) {
        super(rootView, owner, context);
    }

    @Override
    protected RoomInfoView createView() {
        return createActorView();
    }

    protected ProgramRoomInfoView createActorView() {
        actorView = new ProgramRoomInfoView();
        return actorView;
    }

    @Override
    public void onStateChanged(final boolean playing, final long ownerId) {
        // Events for another owner are ignored; only a match with the view's owner shows or hides
        // the follow control.
        if (actorView.getOwnerId() != ownerId) {
            return;
        }

        if (playing) {
            showFollow();
        } else {
            hideFollow();
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {

        DebugLog.info("MeshowProgRoomInfoManager", "update 1" + roomInfo.getSummary());

        super.onNewRoom(roomInfo);

        DebugLog.info("MeshowProgRoomInfoManager", "update 2" + roomInfo.getSummary());

    }

    @Override
    public void onShowChanged(final UserInfo2 actor) {
        DebugLog.info("MeshowProgRoomInfoManager", "onNewActor " + actor.getCountry());
        // currentActor is set at once on the calling thread, while the view update is posted to
        // the main thread and skipped if the view does not exist yet.
        currentActor = actor;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (actorView == null) {
                    return;
                }
                actorView.hideNextActor();
                actorView.setNextActor(actor);
            }
        });
    }

    /**
     * Takes the first member whose status is 1 as the next one; if found, timestamp becomes the
     * base for elapsed time and the reminders are rescheduled. An empty list or no match only sets
     * nextMember to null and does not cancel a posted reminder, which then stops at its null
     * check.
     */
    public void setActorTimeline(List<RoomMember> roomMember, long timestamp) {

        nextMember = null;
        for (int i = 0; i < roomMember.size(); i++) {
            RoomMember r = roomMember.get(i);
            if (r.getStatus() == 1) {
                nextMember = r;
                break;
            }
        }

        if (nextMember != null) {
            startTime = timestamp;
            scheduleActorNotice();
        }

    }

    // 分阶段提醒：开始前2分钟、1分钟、10秒
    private void scheduleActorNotice() {

        DebugLog.info("MeshowProgRoomInfoManager", "bug 7654 doPostAnimationMsg start ");

        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long timeEclipse = currentTimeMillis - startTime;
        long timeLeft = nextMember.startTime - timeEclipse;

        // Any earlier chain is cancelled first so one reminder is pending at a time. The first
        // stage is the largest offset still ahead: with timeLeft 90000 ms the 2-minute stage is
        // skipped and the 1-minute reminder is posted after 30000 ms in state 2; with 10000 ms or
        // less nothing is posted.
        mainHandler.removeCallbacks(noticeRunnable);
        if (timeLeft > ACTOR_NOTICE_BEFORE_MS) {
            mainHandler.postDelayed(noticeRunnable, timeLeft - ACTOR_NOTICE_BEFORE_MS);
            noticeState = 1;
        } else if (timeLeft > NOTICE_MS) {
            mainHandler.postDelayed(noticeRunnable, timeLeft - NOTICE_MS);
            noticeState = 2;
        } else if (timeLeft > SHORT_NOTICE_MS) {
            mainHandler.postDelayed(noticeRunnable, timeLeft - SHORT_NOTICE_MS);
            noticeState = 3;
        } else {
            noticeState = 0;
        }
    }

    @Override
    public void onPageHidden() {
        // Leaving the page suspends the view and forgets the current actor; showing it again only
        // refreshes the view.
        actorView.suspend();
        currentActor = null;
    }

    @Override
    public void onPageShown() {
        actorView.refresh();
    }


    @Override
    public void onPageChanged(int newState) {
    }

    public void pauseActorView() {
        actorView.slideIn();
    }

    public void resumeActorView() {
        actorView.slideOut();
    }

    @Override
    public void onProgress() {
        actorView.resetChannelCover();
    }
}
