/*
 * Shows a countdown text that changes once per second on the main handler, then hides itself. A
 * formatter and a starting count must be set before start or startCountdown posts the tick
 * runnable, which keeps reposting itself until the count reaches zero. reset runs on destroy and
 * whenever the presenter is unhidden; it zeroes the count and drops the formatter.
 */
package com.galmeto.meshow.push.panel;

import android.view.View;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.MarqueeText;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.struct.RoomMember;

import java.util.Calendar;

// 倒计时跳转提示
public class CountdownToast extends BaseRoomPresenter
{
    private View jumpLayout;
    private MarqueeText jumpText;

    private CountdownFormatter formatter;

    /**
     * Value shown by the next tick; it is decremented after each display.
     */
    int countdown;
    Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // After setCountdown(10), the texts show 10 down to 1, one per second, and the
            // eleventh run hides the layout.
            if (countdown == 0)
            {
                jumpLayout.setVisibility(View.GONE);
                formatter = null;
            }
            else
            {
                jumpLayout.setVisibility(View.VISIBLE);
                jumpText.setText(formatter.format(countdown));
                --countdown;
                // Removing before reposting keeps a single chain alive even if start is called
                // while a run is already queued.
                mainHandler.removeCallbacks(this);
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownToast( View v)
    {
        jumpLayout = v.findViewById(R.id.toast_will_jump_to_other_layout);
        jumpText = (MarqueeText) v.findViewById(R.id.toast_will_jump_to_other);
    }

    @Override
    public void onNewRoom( GiftBundle room ) {
    }

    public CountdownToast setFormatter(CountdownFormatter f)
    {
        formatter = f;
        return this;
    }

    public void start()
    {
        if(formatter == null)
        {
            ImLogger.debug("pnx", "must set build first");
        }
        else
        {
            mainHandler.post(tickRunnable);
        }
    }

    // 剩余时间超过 10 秒时，安排在最后 10 秒开始倒计时
    public void startCountdown(RoomMember info, long nBeginCountdown){
        long now = Calendar.getInstance().getTimeInMillis();
        long elapsed = now - nBeginCountdown;
        long left = info.jumpCountdown - elapsed;
        if(left>10000)
        {
            // A new formatter and a count of 10 are set only when no countdown is running, so a
            // running countdown keeps its current number.
            if(countdown<=0)
            {
                setFormatter(new CountdownFormatter()
                {
                    @Override
                    public String format(int nCountdown)
                    {
                        return ResUtil.getFormattedString(R.string.kk_push_x_seconds_later_will_jump_to_self,nCountdown);
                    }
                }).setCountdown(10);
            }
            mainHandler.removeCallbacks(tickRunnable);
            // With jumpCountdown 30000 and nBeginCountdown 5000 ms ago, left is 25000 and the
            // first tick comes 15000 ms from now. When left is 10000 or less, nothing is
            // scheduled.
            mainHandler.postDelayed(tickRunnable, left - 10000);
        }
    }

    public CountdownToast setCountdown(int countdown)
    {
        this.countdown = countdown;
        return this;
    }

    public interface CountdownFormatter
    {
        String format(int countdown);
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        reset();
    }

    private void reset() {
        countdown = 0;
        if(jumpLayout != null)
        {
            jumpLayout.setVisibility(View.GONE);
            formatter = null;
        }
    }

    @Override
    public void setHidden(boolean isHidden) {
        super.setHidden(isHidden);
        if(!isHidden)
            reset();
    }
}
