/*
 * Configures a StatisticsReporter for group 1 and action type 1, with sync on and different score
 * rules for reads and writes.
 */
package com.galmeto.meshow.main.playtogether.config;

import com.galmeto.kkcommon.useraction.ScoreRule;
import com.galmeto.kkcommon.useraction.StatisticsReporter;

public class PlayTogetherConfig extends StatisticsReporter {
    @Override
    protected ScoreRule getReadRule() {
        // Reads differ from writes only in the second argument, which is 7 here and 1 for writes.
        return new ScoreRule(3, 7);
    }

    @Override
    protected ScoreRule getWriteRule() {
        return new ScoreRule(3, 1);
    }

    @Override
    public boolean isSyncEnabled() {
        return true;
    }

    @Override
    public int getActionType() {
        return 1;
    }

    @Override
    public int getGroupId() {
        return 1;
    }
}
