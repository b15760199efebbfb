package com.galmeto.meshow.room;

import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.statistics.IdleChecker;

/**
 * Lets the statistics upload wait until the app's own requests are done: idle means that the
 * sns request queue holds no task.
 */
public class SnsEmptyChecker implements IdleChecker {

    @Override
    public boolean isIdle() {
        return HttpManager.getInstance().isQueueEmpty();
    }
}
