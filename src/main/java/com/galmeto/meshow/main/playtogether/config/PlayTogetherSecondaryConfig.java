/*
 * Configures a StatisticsReporter for group 3 and action type 1, and uses the same score rule for
 * reads and writes.
 */
package com.galmeto.meshow.main.playtogether.config;

import com.galmeto.kkcommon.useraction.ScoreRule;
import com.galmeto.kkcommon.useraction.StatisticsReporter;

/**
 * isSyncEnabled is not overridden here, so the inherited value applies.
 */
public class PlayTogetherSecondaryConfig extends StatisticsReporter {
    @Override
    protected ScoreRule getReadRule() {
        return new ScoreRule(3, 1);
    }

    @Override
    protected ScoreRule getWriteRule() {
        return new ScoreRule(3, 1);
    }

    @Override
    public int getActionType() {
        return 1;
    }

    @Override
    public int getGroupId() {
        return 3;
    }
}
